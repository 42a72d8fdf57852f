/*
 * Builds the list of substitution rows for a match view. The constructor inflates
 * match_substitutions into this layout, and setSubstitutions later fills that layout's container
 * with one match_substitutions_detail row per VoteWindow. Each row shows the minute, the incoming
 * and outgoing names and two round player images loaded with Glide, on either the home or the away
 * half depending on the entry's active flag. The half chosen also sets the mirrored flag of the
 * row's SubstitutionItem so its drawn background matches that side, with right-to-left locales
 * taken into account.
 */
package com.melvibex.match.view;

import app.fixtures.VoteWindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

public class MatchSubstitutions extends LinearLayout {

    public MatchSubstitutions(Context context, AttributeSet attrs) {
        super(context, attrs);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);

        // Attaching to this with attachToRoot true makes the inflated layout a child of this
        // LinearLayout, which is where setSubstitutions later looks up
        // match_substitutions_container.
        inflater.inflate(R.layout.match_substitutions, this, true);
    }

    /**
     * Replaces all rows with one per element of votes, in list order. The work is posted to the
     * container, so it runs later on the UI thread's message queue. The list is only read when
     * that runnable runs, so changes made to it before then are shown.
     */
    public void setSubstitutions(final ArrayList<VoteWindow> votes){
        try
        {
            final LinearLayout container = (LinearLayout) this.findViewById(R.id.match_substitutions_container);

            container.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing first makes repeated calls replace rows rather than append
                        // them; an empty list leaves the container empty.
                        container.removeAllViews();

                        LayoutInflater inflater = (LayoutInflater) MatchSubstitutions.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        for (int i = 0; i < votes.size(); i++) {
                            VoteWindow voteWindow = votes.get(i);
                            // Inflating with a null parent means the row root's own layout
                            // attributes are not turned into LayoutParams, so addView at the end
                            // of the loop gives the row the container's default parameters.
                            View view = inflater.inflate(R.layout.match_substitutions_detail, null);

                            TextView minute = (TextView) view.findViewById(R.id.minute);
                            // The minute gets an apostrophe appended, so a minute of 67 shows as
                            // 67'.
                            minute.setText(voteWindow.minute + "'");

                            SubstitutionItem substitutionItem = (SubstitutionItem) view.findViewById(R.id.subitem);

                            String onPlayer = "";
                            String offPlayer = "";

                            View on = null;
                            View off = null;

                            // An active entry fills the home half and hides the away half;
                            // otherwise the reverse. INVISIBLE keeps the hidden half's space, so
                            // both kinds of row keep the same layout.
                            if (voteWindow.active == true) {

                                // In a left-to-right default locale home rows are mirrored and
                                // away rows are not; a right-to-left default locale inverts the
                                // flag in both branches.
                                if (FootballApplication.isDefaultLocaleRtl()) {
                                    substitutionItem.mirrored = false;
                                } else {
                                    substitutionItem.mirrored = true;
                                }

                                String onText = voteWindow.onText;
                                String offText = voteWindow.offText;

                                // A null or empty id becomes the marker noplayer. The image
                                // request is still made with that value, and the marker later
                                // decides whether a click listener is attached.
                                onPlayer = TextUtils.isEmpty(voteWindow.onId) ? "noplayer" : voteWindow.onId;
                                offPlayer = TextUtils.isEmpty(voteWindow.offId) ? "noplayer" : voteWindow.offId;

                                view.findViewById(R.id.away).setVisibility(View.INVISIBLE);

                                TextView playerHomeOn = (TextView) view.findViewById(R.id.player_home_on);
                                playerHomeOn.setText(onText);

                                TextView playerHomeOff = (TextView) view.findViewById(R.id.player_home_off);
                                playerHomeOff.setText(offText);

                                // Center-crop, a small player placeholder while loading and high
                                // priority; the same options object serves both images of the row.
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions = requestOptions.centerCrop();
                                requestOptions = requestOptions.placeholder(melvibex.soccer_gen.R.drawable.placeholder_player_small);
                                requestOptions = requestOptions.priority(Priority.HIGH);

                                // The URL joins imageHost, the fixed player image path,
                                // imagePreFolder, the id and the _small_rnd.png suffix, with
                                // imageVersion as the v query value; for id 123 it ends in
                                // 123_small_rnd.png?v= followed by the version.
                                Glide.with(MatchSubstitutions.this.getContext()).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + "" + onPlayer + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.image_home_on));
                                Glide.with(MatchSubstitutions.this.getContext()).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + "" + offPlayer + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.image_home_off));

                                // on and off keep the containers of the side that was filled, for
                                // the listener step after the branch.
                                on = view.findViewById(R.id.home_on);
                                off = view.findViewById(R.id.home_off);
                            } else {
                                if (FootballApplication.isDefaultLocaleRtl()) {
                                    substitutionItem.mirrored = true;
                                } else {
                                    substitutionItem.mirrored = false;
                                }
                                String onText = voteWindow.onText;
                                String offText = voteWindow.offText;

                                onPlayer = TextUtils.isEmpty(voteWindow.onId) ? "noplayer" : voteWindow.onId;
                                offPlayer = TextUtils.isEmpty(voteWindow.offId) ? "noplayer" : voteWindow.offId;

                                // Mirror of the active branch: the home half is hidden, and the
                                // away texts and away image targets are filled instead.
                                view.findViewById(R.id.home).setVisibility(View.INVISIBLE);

                                TextView playerAwayOn = (TextView) view.findViewById(R.id.player_away_on);
                                playerAwayOn.setText(onText);

                                TextView playerAwayOff = (TextView) view.findViewById(R.id.player_away_off);
                                playerAwayOff.setText(offText);

                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions = requestOptions.centerCrop();
                                requestOptions = requestOptions.placeholder(melvibex.soccer_gen.R.drawable.placeholder_player_small);
                                requestOptions = requestOptions.priority(Priority.HIGH);

                                Glide.with(MatchSubstitutions.this.getContext()).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + "" + onPlayer + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.image_away_on));
                                Glide.with(MatchSubstitutions.this.getContext()).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + "" + offPlayer + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.image_away_off));

                                on = view.findViewById(R.id.away_on);
                                off = view.findViewById(R.id.away_off);
                            }

                            // Listeners are attached only for players with a real id, so rows for
                            // an unknown player get no click handler.
                            if (!onPlayer.equals("noplayer")) {
                                on.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FootballActivity footballActivity = (FootballActivity) MatchSubstitutions.this.getContext();
                                    }
                                });
                            }
                            if (!offPlayer.equals("noplayer")) {
                                off.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FootballActivity footballActivity = (FootballActivity) MatchSubstitutions.this.getContext();
                                    }
                                });
                            }
                            container.addView(view);
                        }
                    } catch (Exception e) {
                        // Any exception inside the loop ends the rebuild. Rows added before it
                        // stay in the container, and the remaining entries are not shown.
                        Log.e("substitutions","error match substitutions "+e.getMessage());
                        e.printStackTrace();
                    }
                }

            });
        }catch (Exception e) {
        }
    }
}
