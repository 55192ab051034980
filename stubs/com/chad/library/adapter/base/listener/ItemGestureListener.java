// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what the app calls.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Watches the touches of a RecyclerView with a GestureDetector and reports taps and long presses
 * on the rows of its BaseQuickAdapter (not on the empty-view row). The touches are never consumed.
 */
abstract class ItemGestureListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    void onRowTap(BaseQuickAdapter adapter, View view, int position) {
    }

    void onRowLongPress(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (rv != recyclerView) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return onRowGesture(rv, e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    onRowGesture(rv, e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private boolean onRowGesture(RecyclerView rv, MotionEvent e, boolean longPress) {
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null)
            return false;
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || holder.getItemViewType() == BaseQuickAdapter.EMPTY_VIEW)
            return false;
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        if (longPress)
            onRowLongPress(adapter, row, position);
        else
            onRowTap(adapter, row, position);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
