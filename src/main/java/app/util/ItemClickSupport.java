/*
 * Routes taps on a RecyclerView's item views to one OnItemClickListener, passing the tapped item's
 * adapter position. attach reuses the instance kept in the RecyclerView's tag, so each
 * RecyclerView gets at most one. The constructor stores that tag and registers a child attach
 * listener, which gives each newly attached item view the shared click listener.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import melvibex.soccer_gen.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickSupport.OnItemClickListener itemClickListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;

    /**
     * A new instance is built only when the tag is empty. Its constructor stores itself under the
     * tag, so repeated calls on one RecyclerView return the same object.
     */
    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport)recyclerView.getTag(R.id.item_click_support);
        if(support == null) {
            support = new ItemClickSupport(recyclerView);
        }

        return support;
    }

    /**
     * The listener is read at tap time, so swapping it redirects views that already have the click
     * listener. Views attached while it was null got no click listener and stay without one until
     * they are attached again.
     */
    public ItemClickSupport setItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    private ItemClickSupport(RecyclerView recyclerView) {
        this.clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if(ItemClickSupport.this.itemClickListener != null) {
                    // view holder of the clicked item view
                    RecyclerView.ViewHolder holder = ItemClickSupport.this.recyclerView.getChildViewHolder(v);
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder's
                    // position isn't known, such as while an adapter change awaits layout; that
                    // value is passed on unchanged.
                    ItemClickSupport.this.itemClickListener.onItemClick(ItemClickSupport.this.recyclerView, holder.getAdapterPosition(), v);
                }

            }
        };
        this.longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // no long click handler is ever set, so the click is not consumed
                return false;
            }
        };
        this.attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if(ItemClickSupport.this.itemClickListener != null) {
                    view.setOnClickListener(ItemClickSupport.this.clickListener);
                }

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        // hook the child attach state listener into the recycler view
        this.recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface LongClickHandler {
    }
}
