// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what the app calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * A quick adapter whose rows can be dragged to new places in the list. The drag is run by an
 * ItemTouchHelper built on an ItemDragAndSwipeCallback, which reports to the onItemDrag methods.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private boolean itemDragEnabled;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Turns on dragging by long press. The helper must be the one attached to the list; its
     * callback starts the drag.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        itemDragEnabled = true;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        onItemDragListener = listener;
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null)
            onItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
    }

    /**
     * Moves the dragged item to the target's place in the data and in the list.
     */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < to) {
            for (int i = from; i < to; i++)
                Collections.swap(mData, i, i + 1);
        } else {
            for (int i = from; i > to; i--)
                Collections.swap(mData, i, i - 1);
        }
        notifyItemMoved(from, to);
        if (onItemDragListener != null)
            onItemDragListener.onItemDragMoving(source, from, target, to);
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null)
            onItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
    }
}
