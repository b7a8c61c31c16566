/*
 * Swipe callback for the messages list: it allows left and right swipes and passes the swiped
 * row's adapter position to the listener set with setOnSwipeItemListener. Row moving is
 * effectively off, because onMove returns false and long-press drag is disabled, even though up
 * and down are given as drag directions.
 */
package com.caltavik.notifiui.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesItemTouchHelper extends ItemTouchHelper.SimpleCallback{
    private MessagesRecyclerAdapter messagesRecyclerAdapter;
    OnSwipeItemListener onSwipeItemListener;

    public MessagesItemTouchHelper(MessagesRecyclerAdapter messagesRecyclerAdapter) {
        super(ItemTouchHelper.DOWN|ItemTouchHelper.UP , ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.messagesRecyclerAdapter = messagesRecyclerAdapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Requires setOnSwipeItemListener to have been called before the first swipe; a null
        // listener throws here.
        onSwipeItemListener.onItemSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public void setOnSwipeItemListener(OnSwipeItemListener listener){
        onSwipeItemListener = listener;
    }

    public interface OnSwipeItemListener{
        void onItemSwipe(int position);
    }
}
