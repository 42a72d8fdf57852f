/*
 * Shows match commentary entries in a RecyclerView with one concrete row type. getItemViewType
 * returns 0 for MatchStatus items and -1 for anything else. onCreateViewHolder inflates the
 * commentary row for type 0 and returns null otherwise, so only MatchStatus entries get a holder.
 * Binding goes through the abstract CommentaryBaseHolder.bind, which casts the item and fills the
 * row.
 */
package app.match.ui;

import app.fixtures.MatchStatus;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;

public class MatchCommentaryAdapter extends RecyclerView.Adapter {

    private final FootballActivity application;
    /**
     * Kept as the caller's list, so the item count and every bind read it as it stands at that
     * moment.
     */
    private ArrayList items;

    public MatchCommentaryAdapter(FootballActivity application, ArrayList data) {
        items = data;
        this.application = application;
    }

    /**
     * Delegates to the holder's own bind, so each holder subclass decides how to read its item.
     */
    public void bindItem(CommentaryBaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CommentaryBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemrender_matchinfo_commentary, parent, false);
            return new CommentaryViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (this.items.get(position) instanceof MatchStatus) {
            return 0;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates is a CommentaryBaseHolder.
        bindItem((CommentaryBaseHolder) holder, position);
    }

    public class CommentaryViewHolder extends CommentaryBaseHolder {
        public TextView comment;
        public TextView minute;
        public ImageView type;

        public CommentaryViewHolder(View view) {
            super(view);
            comment = (TextView) view.findViewById(R.id.comment);
            minute = (TextView) view.findViewById(R.id.minute);
            type = (ImageView) view.findViewById(R.id.type);
        }

        /**
         * Icon visibility and comment typeface are set in both branches, so a recycled holder
         * never keeps the previous item's state. Live entries show the football icon, and finished
         * entries use bold comment text.
         */
        @Override
        public void bind(Object item) {
            MatchStatus status = (MatchStatus) item;
            comment.setText(status.title);
            minute.setText(status.subtitle);
            if (status.live) {
                type.setBackgroundResource(R.drawable.football);
                type.setVisibility(View.VISIBLE);
            } else {
                type.setVisibility(View.GONE);
            }

            if (status.finished) {
                comment.setTypeface(null, Typeface.BOLD);
            } else {
                comment.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Declared as an inner class, so each holder belongs to an adapter instance.
     */
    public abstract class CommentaryBaseHolder extends RecyclerView.ViewHolder {
        public CommentaryBaseHolder(View view) {
            super(view);
        }

        public abstract void bind(Object item);
    }

}
