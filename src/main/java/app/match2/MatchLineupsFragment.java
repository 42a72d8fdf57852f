/*
 * Fills the match lineup screen from a MatchInfo when onMatchLoaded is called. It sets the
 * MatchLineups view, then reads substitutions and bench players from the commentaries JSON, then
 * fills in the coaches. Each section runs in its own try and logs its error, so one bad section
 * does not stop the rest. At the end the progress bar is hidden and the scroller is shown.
 * Substitutions of both teams are merged into one list sorted by minute, and that list also goes
 * to the substitutes view; onPause and onDestroy release the lineup view's state.
 */
package app.match2;

import app.fixtures.MatchInfo;
import app.fixtures.PlayerInfo;
import app.fixtures.VoteWindow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvibex.match.view.MatchCoach;
import com.melvibex.match.view.MatchLineups;
import com.melvibex.match.view.MatchSubstitutes;
import com.melvibex.match.view.MatchSubstitutions;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.football.fragments.BaseFragment;
import callbacks.MatchFragmentListener;

@SuppressLint({"ValidFragment"})
public class MatchLineupsFragment extends BaseFragment implements MatchFragmentListener {
   // Held from onMatchLoaded until onPause, which clears its views and drops the reference.
   // onDestroy clears its state only if it is still set.
   MatchLineups lineupsView;
   ArrayList substitutions = new ArrayList();
   private String TAG = "LineupsFragment";
   String matchKey = null;

   @Override
   public void onDestroy() {
      super.onDestroy();
      MatchLineups lineups = this.lineupsView;
      if(lineups != null) {
         lineups.clearState();
      }

   }

   @Override
   public void onMatchLoaded(MatchInfo match) {

      // A null match restarts the activity with the intent it was started with.
      if(match == null) {
         this.getActivity().finish();
         this.getActivity().startActivity(this.getActivity().getIntent());
      } else {
         // The call can come after the view is destroyed, and every step below looks up views from
         // it.
         if(this.getView() == null) {
            return;
         }

         if(!match.flagD) {
            this.getView().findViewById(R.id.predictedLineupText).setVisibility(View.GONE);
         }

         this.lineupsView = (MatchLineups)this.getView().findViewById(R.id.match_lineups);

         try {
            this.lineupsView.setLineups(match);
         } catch (Exception e) {
            Log.e("app", "error in match line up " + e.getMessage());
         }

         ArrayList substitutionList = new ArrayList();

         VoteWindow substitution;
         JSONArray teamArray;

         try {
            // Substitutions are read only when commentaries has a "substitutions" key; without it
            // the substitutions view is left as it is.
            if(match.commentaries.has("substitutions")) {
               JSONObject substitutionsJson = match.commentaries.getJSONObject("substitutions");
               if(substitutionsJson.has("localteam")) {
                  teamArray = substitutionsJson.getJSONArray("localteam");

                  for(int i = 0; i < teamArray.length(); ++i) {
                     substitution = new VoteWindow();
                     substitution.loadFromJson(teamArray.getJSONObject(i));
                     // active records the side: true for localteam entries and false for
                     // visitorteam entries.
                     substitution.active = true;
                     substitutionList.add(substitution);
                  }
               }

               if(substitutionsJson.has("visitorteam")) {
                  teamArray = substitutionsJson.getJSONArray("visitorteam");

                  for(int i = 0; i < teamArray.length(); ++i) {
                     substitution = new VoteWindow();
                     substitution.loadFromJson(teamArray.getJSONObject(i));
                     substitution.active = false;
                     substitutionList.add(substitution);
                  }
               }

               if(substitutionList.size() > 0) {
                  // Sorts by minute: apostrophes are removed and the rest is parsed as an integer,
                  // so "12'" comes before "67'". A minute such as "90+2'" is not a plain integer,
                  // so parseInt throws, the catch below logs it and the substitutions view is not
                  // filled.
                  Collections.sort(substitutionList, new Comparator() {

                     public int compareWindows(VoteWindow first, VoteWindow second) {
                        long time = Integer.parseInt(first.minute.replace("'", ""));
                        long time2 = Integer.parseInt(second.minute.replace("'", ""));
                        return (int)(time - time2);
                     }

                     @Override
                     public int compare(Object first, Object second) {
                        return this.compareWindows((VoteWindow)first, (VoteWindow)second);
                     }
                  });
                  ((MatchSubstitutions)this.getView().findViewById(R.id.match_substitutions)).setSubstitutions(substitutionList);
               } else {
                  this.getView().findViewById(R.id.match_substitutions).setVisibility(View.GONE);
               }
            }
         } catch (Exception e) {
            Log.e(this.TAG, "error in subst", e);
         }
         try {
            // Bench players follow the same pattern, with loaded carrying the side: true for
            // localteam and false for visitorteam.
            if(match.commentaries.has("substitutes")) {
               ArrayList substitutes = new ArrayList();
               JSONObject substitutesJson = match.commentaries.getJSONObject("substitutes");
               if(substitutesJson.has("localteam")) {
                  teamArray = substitutesJson.getJSONArray("localteam");

                  for(int i = 0; i < teamArray.length(); ++i) {
                     PlayerInfo player = new PlayerInfo();
                     player.loadFromJson(teamArray.getJSONObject(i));
                     player.loaded = true;
                     substitutes.add(player);
                  }
               }

               if(substitutesJson.has("visitorteam")) {
                  teamArray = substitutesJson.getJSONArray("visitorteam");

                  for(int i = 0; i < teamArray.length(); ++i) {
                     PlayerInfo player = new PlayerInfo();
                     player.loadFromJson(teamArray.getJSONObject(i));
                     player.loaded = false;
                     substitutes.add(player);
                  }
               }

               // substitutionList may be empty or partial here if the substitutions section was
               // missing or failed, and the substitutes view still receives it.
               if(substitutes.size() > 0) {
                  ((MatchSubstitutes)this.getView().findViewById(R.id.match_substitutes)).showSubstitutes(substitutes, substitutionList);
               } else {
                  this.getView().findViewById(R.id.match_substitutes).setVisibility(View.GONE);
               }
            }
         } catch (Exception e) {
            Log.e(this.TAG, "error in subst", e);
         }
         try {
            // The coach view is shown only when both coaches are known.
            if(match.coachHome != null && match.coachAway != null) {
               ((MatchCoach)this.getView().findViewById(R.id.match_coach)).setCoaches(match.coachHome, match.coachAway);
            } else {
               this.getView().findViewById(R.id.match_coach).setVisibility(View.GONE);
            }
         } catch (Exception e) {
            Log.e(this.TAG, "error in coach", e);
         }
         try {
            // Runs last, so the content appears only after every section above has been tried.
            this.getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            this.getView().findViewById(R.id.scroller_baba).setVisibility(View.VISIBLE);
         } catch (Exception e) {
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_match_lineup, container, false);
      return view;
   }

   @Override
   public void onPause() {
      super.onPause();
      MatchLineups lineups = this.lineupsView;
      if(lineups != null) {
         // Lineup views are cleared when the fragment pauses; the next onMatchLoaded looks the
         // view up again and sets the lineups anew.
         lineups.clearLineupViews();
         this.lineupsView = null;
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The progress bar is hidden as soon as the view exists; 8 is View.GONE.
      this.getView().findViewById(R.id.progressbar).setVisibility(8);
   }
}
