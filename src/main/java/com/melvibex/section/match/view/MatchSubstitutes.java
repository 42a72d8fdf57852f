/*
 * Lists the substitute players of both teams, one inflated row per player, placed in either a home
 * or an away container. The constructor inflates the outer layout into this view.
 * populateSubstitutes looks up the two containers and posts the rebuild to the view's queue, where
 * both containers are cleared and refilled from the player list. A player's row shows a marker
 * when some substitution brought that player on.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.g_2;
import com.melvibex.common.resources.AppResources;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.model.SubstitutePlayer;
import com.melvibex.football.base.model.Substitution;
import com.melvibex.ui.AppIds;

import java.util.ArrayList;

public class MatchSubstitutes extends LinearLayout {
    
    public MatchSubstitutes(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(AppIds.LayoutIds.match_substitutes, this, true);
    }

    /**
     * Both lists are captured by the posted Runnable and read only when it runs; substitutions may
     * be null, in which case no markers are set.
     */
    public void populateSubstitutes( final ArrayList<SubstitutePlayer> substitutionPlayers , final ArrayList<Substitution> substitutions ){
        try{
            final ViewGroup homeContainer = (ViewGroup) findViewById(AppIds.ViewIds.match_substitutes_container_home);
            final ViewGroup awayContainer = (ViewGroup) findViewById(AppIds.ViewIds.match_substitutes_container_away);

            // The rebuild runs later on the UI thread through the view's message queue rather than
            // inside this call.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing first makes repeated calls replace the rows instead of
                        // appending to them.
                        homeContainer.removeAllViews();
                        awayContainer.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        for (int x = 0; x < substitutionPlayers.size(); x++) {
                            final SubstitutePlayer p = substitutionPlayers.get(x);
                            View view = inflater.inflate(AppIds.LayoutIds.match_substitutes_detail, null);
                            ((TextView) view.findViewById(AppIds.ViewIds.playernumber)).setText("#" + p.number);
                            ((TextView) view.findViewById(AppIds.ViewIds.playername)).setText(p.name);
                            /*RequestOptions*/
                            com.b.a.g.e requestOptions = new com.b.a.g.e().e().a(AppResources.DrawableIds.placeholder_player_small).a(g_2.HIGH);
                            // With no player id the placeholder drawable itself is loaded;
                            // otherwise the image address is built around the id from
                            // FootballActivity's host, folder and version fields.
                            if ( p.playerId == null ){
                                com.b.a.c_2.b(getContext()).a(AppResources.DrawableIds.placeholder_player_small).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.playerimage)));
                            }else{
                                // The v query parameter carries FootballActivity.imageVersion.
                                com.b.a.c_2.b(getContext()).a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + p.playerId + "_small_rnd.png?v=" + FootballActivity.imageVersion).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.playerimage)));
                            }
                            // The home flag alone decides which container gets the row.
                            if (p.home) {
                                homeContainer.addView(view);
                            } else {

                                awayContainer.addView(view);
                            }


                            // Only players with an id get a click handler.
                            if ( p.playerId != null ) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FootballActivity fa = (FootballActivity) getContext();
                                    }
                                });
                            }

                            // Shows the arrow2 marker when any substitution's playerOnId equals
                            // this player's id. Each comparison has its own try, so a substitution
                            // with a null playerOnId is skipped and the loop continues.
                            if ( substitutions != null ) {
                                for (int i = 0; i < substitutions.size(); i++) {
                                    Substitution s = substitutions.get(i);
                                    try {
                                        if (s.playerOnId.equals(p.playerId) ) {
                                            view.findViewById(AppIds.ViewIds.arrow2).setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }catch( Exception e ){
                        // Any failure ends the rebuild, keeping the rows added so far, and is only
                        // logged.
                        Log.e("app" , "error substitutes " + e.getMessage() );
                    }
                }
            });
        }catch( Exception e ){
        }
    }


}
