/*
 * Adds item click and long-click callbacks to a RecyclerView by putting view listeners on each
 * child as it is attached to the window. The constructor stores the instance in the RecyclerView's
 * tag and registers the attach listener, and obtain returns that tagged instance, so repeated
 * calls share one helper. The callback fields are read both at attach time and at click time.
 * Setting a callback therefore only reaches children attached afterward, while clearing it makes
 * existing handlers do nothing.
 */
package app.ui.clicks;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.daily.abrajmgf.R;

public class ItemClickSupport {
    public final RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read from the holder at click time, so it reflects moves since
                // binding; it can be NO_POSITION while an adapter update is pending.
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                itemClickListener.onItemClick(recyclerView, viewHolder.getAdapterPosition(), view);
            }
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(itemLongClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // The listener's result tells Android whether the long press was consumed; with no
                // listener, false leaves it unconsumed.
                return itemLongClickListener.onItemLongClick(recyclerView, viewHolder.getAdapterPosition(), view);
            }
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Handlers are set only when a callback exists, and they replace any click listener
            // the item view already had.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }
        // Nothing is removed on detach, so recycled views keep the shared handlers, which recheck
        // the callbacks on each click.
        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {}
    };

    public ItemClickSupport(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag under this id is how obtain finds the existing instance instead of registering a
        // second attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    // Reuses the instance already attached to the RecyclerView's tag, if any.
    public static ItemClickSupport obtain(@NonNull RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }
}
