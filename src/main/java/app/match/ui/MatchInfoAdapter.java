/*
 * Lists a team's form and its match results in a RecyclerView with two row types. getItemViewType
 * maps MatchInfo to 0 and PlayerProfile to 1, and onCreateViewHolder inflates either the match row
 * or the form header, returning null for any other type. Each holder extends MatchInfoBaseHolder
 * and fills itself in bind. The form header turns a string of result letters into five shape
 * views. The match row shows the teams, score, date and league, plus a status line whose color and
 * size depend on the match state.
 */
package app.match.ui;

import app.fixtures.MatchInfo;
import app.fixtures.PlayerProfile;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.match.view.MatchShapeItem;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatchInfoAdapter extends RecyclerView.Adapter {

    private final FootballActivity application;
    private ArrayList items;
    /**
     * Log tag used by the form header when binding the shapes fails.
     */
    public static String TAG = "MatchInfoTeamShapeMatchesAdapterRecycler";

    public MatchInfoAdapter(FootballActivity application, ArrayList data) {
        items = data;
        this.application = application;
    }

    /**
     * Delegates to the holder's own bind, so each row type reads its item in its own way.
     */
    public void bindItem(MatchInfoBaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MatchInfoBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemrender_matchinfo_matchinfodialogitem, parent, false);
            return new MatchInfoViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_form_matches, parent, false);
            return new FormMatchesViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (this.items.get(position) instanceof MatchInfo) {
            return 0;
        } else if (items.get(position) instanceof PlayerProfile) {
            return 1;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MatchInfoBaseHolder) holder, position);
    }

    public class FormMatchesViewHolder extends MatchInfoBaseHolder {
        public TextView teamName;
        /**
         * Keys 1 to 5 map to the five shape views in layout order. The bind loop uses each
         * character's 1-based position as the key.
         */
        Map shapes = new HashMap();

        public FormMatchesViewHolder(View view) {
            super(view);


            teamName = (TextView) view.findViewById(R.id.title_teamname);
            shapes.put(1, (MatchShapeItem) view.findViewById(R.id.shape_home1));
            shapes.put(2, (MatchShapeItem) view.findViewById(R.id.shape_home2));
            shapes.put(3, (MatchShapeItem) view.findViewById(R.id.shape_home3));
            shapes.put(4, (MatchShapeItem) view.findViewById(R.id.shape_home4));
            shapes.put(5, (MatchShapeItem) view.findViewById(R.id.shape_home5));
        }

        @Override
        public void bind(Object itemData) {
            PlayerProfile profile = (PlayerProfile) itemData;

            teamName.setText(profile.name);

            // Each character of description sets the shape at the same 1-based index: 'W', 'D' and
            // 'L' choose win, draw and lose, and any other character leaves that shape unchanged.
            // For example, "WDL" sets shapes 1 to 3. Any exception, such as one from a null
            // description, is logged, and the shapes already set stay as they are.
            try {
                int index = 1;
                for (char c : profile.description.toCharArray()) {

                    MatchShapeItem item = (MatchShapeItem) shapes.get(index);
                    String string = String.valueOf(c);

                    if (string.equals("D")) {
                        item.setType(MatchShapeItem.MatchResult.DRAW);
                    } else if (string.equals("W")) {
                        item.setType(MatchShapeItem.MatchResult.WIN);
                    } else if (string.equals("L")) {
                        item.setType(MatchShapeItem.MatchResult.LOSE);
                    }
                    index += 1;
                }
            } catch (Exception ex) {
                Log.e(TAG, "error bind shape " + ex.getMessage());
            }

        }
    }

    public class MatchInfoViewHolder extends MatchInfoBaseHolder {
        public TextView home;
        public TextView away;
        public TextView scoreTime;
        public TextView status;
        public TextView fixtureDate;
        public TextView fixtureLeague;

        public MatchInfoViewHolder(View view) {
            super(view);
            scoreTime = (TextView) view.findViewById(R.id.scoretime);
            away = (TextView) view.findViewById(R.id.away);
            home = (TextView) view.findViewById(R.id.home);
            status = (TextView) view.findViewById(R.id.statusgreen2);
            fixtureDate = (TextView) view.findViewById(R.id.fixture_date);
            fixtureLeague = (TextView) view.findViewById(R.id.fixture_league);
        }


        /**
         * Team names and score are set directly. Date and league sit in a try block, so a failure
         * while formatting the date silently leaves those fields as they were.
         */
        @Override
        public void bind(Object item) {
            MatchInfo matchInfo = (MatchInfo) item;
            home.setText(matchInfo.homeTeam);
            scoreTime.setText(matchInfo.getDisplayScore());
            away.setText(matchInfo.awayTeam);

            try {
                fixtureDate.setText(matchInfo.formatLocalDate(matchInfo.date, matchInfo.time));
                fixtureLeague.setText(matchInfo.leagueName);
            } catch (Exception ex) {
            }


            // Color and size are reset to the default green at 15sp first, because only some
            // branches override them and a recycled holder would otherwise keep an earlier match's
            // style.
            status.setTextColor(Color.parseColor("#009933"));
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // Branches are tested in order, so a penalty result takes precedence over in-play and
            // every later state. Penalty result and penalties both show the score text in
            // parentheses at 11sp. Postponed uses its own color at 12sp, and interrupted and
            // abandoned share another color at 12sp. In-play and half-time keep the default style
            // with the short status text. In every other case the status is hidden and cleared.
            if (matchInfo.isPenaltyResult()) {
                status.setVisibility(View.VISIBLE);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                status.setText("(" + matchInfo.getScoreText() + ")");
            } else if (matchInfo.isInPlay()) {
                status.setVisibility(View.VISIBLE);
                status.setText(matchInfo.getShortStatusText(application));
            } else if (matchInfo.isHalfTime()) {
                status.setVisibility(View.VISIBLE);
                status.setText(matchInfo.getShortStatusText(application));
            } else if (matchInfo.isPostponed()) {
                status.setVisibility(View.VISIBLE);
                status.setTextColor(Color.parseColor("#F58282"));
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                status.setText(matchInfo.getShortStatusText(application));
            } else if (matchInfo.isInterrupted()) {
                status.setVisibility(View.VISIBLE);
                status.setTextColor(Color.parseColor("#F5D682"));
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                status.setText(matchInfo.getShortStatusText(application));
            } else if (matchInfo.isAbandoned()) {
                status.setVisibility(View.VISIBLE);
                status.setTextColor(Color.parseColor("#F5D682"));
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                status.setText(matchInfo.getShortStatusText(application));
            } else if (matchInfo.isPenalties()) {
                status.setVisibility(View.VISIBLE);
                status.setTextColor(Color.parseColor("#356565"));
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                status.setText("(" + matchInfo.getScoreText() + ")");
            } else {
                status.setVisibility(View.GONE);
                status.setText("");
            }
        }
    }

    /**
     * Common base type, so onBindViewHolder can call bind without knowing which row type it holds.
     */
    public abstract class MatchInfoBaseHolder extends RecyclerView.ViewHolder {
        public MatchInfoBaseHolder(View view) {
            super(view);
        }

        public abstract void bind(Object item);
    }


}
