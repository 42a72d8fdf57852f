/*
 * Inflates a two-column substitutes layout and fills it with one row per player: shirt number,
 * name, a Glide-loaded image and an arrow when a vote entry names that player. showSubstitutes
 * looks up both containers right away, then posts the rebuild to run later on the UI thread.
 * Players whose loaded flag is true go to the home column and the rest to the away column. Errors
 * inside the posted work are logged; errors before the post are dropped silently.
 */
package com.melvibex.match.view;

import app.fixtures.PlayerInfo;
import app.fixtures.VoteWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

public class MatchSubstitutes extends LinearLayout {

    public MatchSubstitutes(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated containers become children of this view and
        // findViewById can find them later.
        inflater.inflate(R.layout.match_substitutes, this, true);
    }

    /**
     * The lists are raw, and their elements are cast to PlayerInfo and VoteWindow. An element of
     * another type throws inside the runnable and is logged, leaving the rows added before it in
     * place.
     */
    public void showSubstitutes(final ArrayList players, final ArrayList votes) {
        try{
            final ViewGroup homeContainer = (ViewGroup)findViewById(R.id.match_substitutes_container_home);
            final ViewGroup awayContainer = (ViewGroup)findViewById(R.id.match_substitutes_container_away);
            // The lists are read only when the runnable runs, so changes made to them before then
            // are what get shown.
            post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Clearing both columns makes a repeated call replace the rows rather than
                        // append to them.
                        homeContainer.removeAllViews();
                        awayContainer.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for(int i=0;i<players.size();i++){
                            final PlayerInfo player = (PlayerInfo)players.get(i);
                            // Inflating with a null parent means the row's root layout_*
                            // attributes are not applied when it is added to a container.
                            View view = inflater.inflate(R.layout.match_substitutes_detail, null);
                            TextView numberView = (TextView) view.findViewById(R.id.playernumber);
                            numberView.setText("#"+player.number);
                            TextView nameView = (TextView) view.findViewById(R.id.playername);
                            nameView.setText(player.name);
                            RequestOptions requestOptions = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(melvibex.soccer_gen.R.drawable.placeholder_player_small)
                                    .priority(Priority.HIGH);
                            // A player without an id gets the placeholder drawable. Otherwise the
                            // image is loaded from a URL built from FootballActivity's host,
                            // folder and version fields and the player id.
                            if (player.playerId==null){
                                Glide.with(getContext()).load(melvibex.soccer_gen.R.drawable.placeholder_player_small).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.playerimage));
                            }else{
                                Glide.with(getContext()).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + player.playerId + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into((ImageView) view.findViewById(R.id.playerimage));
                            }
                            // The loaded flag alone decides which column the row goes into.
                            if(player.loaded){
                                homeContainer.addView(view);
                            }else{
                                awayContainer.addView(view);
                            }
                            if (player.playerId!=null) {
                                view.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        FootballActivity activity = (FootballActivity) getContext();
                                    }
                                });
                            }
                            // votes may be null. Each vote whose onId equals the player's id makes
                            // arrow2 visible. The inner catch skips a vote whose onId is null or
                            // whose check throws, and the loop moves on to the next vote.
                            if (votes!=null){
                                for (int k=0;k<votes.size();k++){
                                    VoteWindow voteWindow = (VoteWindow) votes.get(k);
                                    try{
                                        if (voteWindow.onId.equals(player.playerId)){
                                            view.findViewById(R.id.arrow2).setVisibility(VISIBLE);
                                        }
                                    }catch(Exception e){
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        Log.e("app","error substitutes "+e.getMessage());
                    }
                }
            });

        }catch(Exception e){
        }
    }

}
