/*
 * Shows a match's substitutions as a list of rows, each with the minute and the player coming on
 * and going off for one team. setSubstitutions posts the rebuild onto the container's queue, where
 * the container is cleared and one detail row is inflated per Substitution. Each row fills only
 * the home or the away half, hides the other half and sets the flipped flag on its
 * SubstitutionItem from the side and the layout direction. It then loads both player images and
 * attaches click handlers to the on and off groups when the player id is known.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.g_2;
import com.melvibex.common.resources.AppResources;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.model.Substitution;
import com.melvibex.ui.AppIds;

import java.util.ArrayList;

public class MatchSubstitutions extends LinearLayout {
    
    public MatchSubstitutions(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(AppIds.LayoutIds.match_substitutions, this, true);
    }

    /**
     * The list is read only when the posted Runnable runs; a null list throws there and is caught
     * and logged.
     */
    public void setSubstitutions( final ArrayList<Substitution> substitutions ){
        try {
            final LinearLayout container = (LinearLayout) findViewById(AppIds.ViewIds.match_substitutions_container);
            // Posted on the container, so the work runs on the UI thread after this call returns.
            container.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing keeps repeated calls from adding rows on top of earlier ones.
                        container.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int x = 0; x < substitutions.size(); x++) {
                            Substitution s = substitutions.get(x);
                            View view = inflater.inflate(AppIds.LayoutIds.match_substitutions_detail, null);
                            ((TextView) view.findViewById(AppIds.ViewIds.minute)).setText(s.minute + "'");
                            SubstitutionItem si = ((SubstitutionItem) view.findViewById(AppIds.ViewIds.subitem));
                            // The HomeOn and HomeOff variables hold the on and off values for
                            // whichever side this row belongs to, not only the home side.
                            String playerNameHomeOn;
                            String playerNameHomeOff;
                            View view1;
                            final View view2;
                            String playerIdHomeOn;
                            String playerIdHomeOff;
                            // flipped is true for home rows in a left-to-right locale and for away
                            // rows in a right-to-left one, and false otherwise.
                            if (s.home) {
                                if ( FootballApplication.isDefaultLocaleRtl() ){
                                    si.flipped = false;
                                }else{
                                    si.flipped = true;
                                }
                                playerNameHomeOn = s.playerOnName;
                                playerNameHomeOff = s.playerOffName;
                                // An empty or null id becomes the literal noplayer, which goes
                                // into the image address and later keeps the click handlers off.
                                if ( TextUtils.isEmpty(s.playerOnId) )  playerIdHomeOn = "noplayer"; else playerIdHomeOn = s.playerOnId;
                                if ( TextUtils.isEmpty(s.playerOffId) ) playerIdHomeOff = "noplayer"; else playerIdHomeOff = s.playerOffId;
                                // INVISIBLE rather than GONE keeps the away half's space, so the
                                // home half stays in its place.
                                view.findViewById(AppIds.ViewIds.away).setVisibility(View.INVISIBLE);
                                ((TextView) view.findViewById(AppIds.ViewIds.player_home_on)).setText(playerNameHomeOn);
                                ((TextView) view.findViewById(AppIds.ViewIds.player_home_off)).setText(playerNameHomeOff);
                                /*RequestOptions*/
                                com.b.a.g.e requestOptions = new com.b.a.g.e().e().a(AppResources.DrawableIds.placeholder_player_small).a(g_2.HIGH);
                                // The image address joins the host, the folder, the id or
                                // noplayer, a fixed suffix and the version as a query value; the
                                // same options object serves both images.
                                com.b.a.c_2.b(getContext()).a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerIdHomeOn + "_small_rnd.png?v=" + FootballActivity.imageVersion).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.image_home_on)));
                                com.b.a.c_2.b(getContext()).a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerIdHomeOff + "_small_rnd.png?v=" + FootballActivity.imageVersion).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.image_home_off)));
                                // view1 and view2 are the tappable on and off groups of the
                                // visible half, used by the click handlers below.
                                view1 = view.findViewById(AppIds.ViewIds.home_on);
                                view2 = view.findViewById(AppIds.ViewIds.home_off);
                            } else {
                                if ( FootballApplication.isDefaultLocaleRtl() ){
                                    si.flipped = true;
                                }else{
                                    si.flipped = false;
                                }
                                playerNameHomeOn = s.playerOnName;
                                playerNameHomeOff = s.playerOffName;
                                if ( TextUtils.isEmpty(s.playerOnId) )  playerIdHomeOn = "noplayer"; else playerIdHomeOn = s.playerOnId;
                                if ( TextUtils.isEmpty(s.playerOffId) ) playerIdHomeOff = "noplayer"; else playerIdHomeOff = s.playerOffId;
                                // Mirror of the home branch: the home half is hidden and the away
                                // fields are filled instead.
                                view.findViewById(AppIds.ViewIds.home).setVisibility(View.INVISIBLE);
                                ((TextView) view.findViewById(AppIds.ViewIds.player_away_on)).setText(playerNameHomeOn);
                                ((TextView) view.findViewById(AppIds.ViewIds.player_away_off)).setText(playerNameHomeOff);
                                /*RequestOptions*/
                                com.b.a.g.e requestOptions = new com.b.a.g.e().e().a(AppResources.DrawableIds.placeholder_player_small).a(g_2.HIGH);
                                com.b.a.c_2.b(getContext()).a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerIdHomeOn + "_small_rnd.png?v=" + FootballActivity.imageVersion).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.image_away_on)));
                                com.b.a.c_2.b(getContext()).a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerIdHomeOff + "_small_rnd.png?v=" + FootballActivity.imageVersion).a(requestOptions).a(new com.b.a.c.d.c.c_2().c()).a(((ImageView) view.findViewById(AppIds.ViewIds.image_away_off)));
                                view1 = view.findViewById(AppIds.ViewIds.away_on);
                                view2 = view.findViewById(AppIds.ViewIds.away_off);
                            }
                            // Handlers are attached only for real ids, so a noplayer group stays
                            // without one.
                            if ( !playerIdHomeOn.equals("noplayer") ) {
                                view1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FootballActivity fa = (FootballActivity) getContext();
                                    }
                                });
                            }
                            if ( !playerIdHomeOff.equals("noplayer") ){
                                view2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FootballActivity fa = (FootballActivity) getContext();
                                    }
                                });
                            }
                            // The row is added only after it is fully filled; a failure before
                            // this point leaves it out along with every later substitution.
                            container.addView(view);
                        }
                    }catch( Exception e ){
                        // The error is logged and the exception is then passed to
                        // com.google.b.a.a.a.a.a_2.a.
                        Log.e("substitutions" , "error match substitutions " + e.getMessage());
                        com.google.b.a.a.a.a.a_2.a(e);
                    }
                }
            });
        }catch( Exception e ){
        }
    }

}
