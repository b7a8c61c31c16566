/*
 * Adapter for a swipeable message list that also has a delete mode, in which each row shows a
 * checkbox and swiping is disabled. Checked rows are kept as adapter positions in
 * positionsToDelete; setInDeleteMode clears that list and setMessageIdsToDelete rebuilds it from
 * message ids. Callers read the positions through getPositionsForDelete and can pass them to
 * removeItems, which rebuilds the message list without those rows. A row's delete button only
 * reports its position through OnItemDeleteListener and removes nothing itself.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.R;
import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.stitchclientandroid.dto.notifi.model.Message;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class MessagesRecyclerAdapter extends RecyclerView.Adapter<MessagesRecyclerAdapter.MessagesViewHolder> {

    private Context context;
    private List<Message> messages;
    private OnItemDeleteListener deleteListener;
    private List<Integer> positionsToDelete;
    /**
     * Starts true, so rows show checkboxes and cannot be swiped until setInDeleteMode(false) is
     * called.
     */
    private boolean isInDeleteMode = true;


    public static class MessagesViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout root;
        public TextView message;
        public TextView date;
        public TextView account;
        public View deleteButton;
        public CompoundButton deleteCheckmark;

        public MessagesViewHolder(View view) {
            super(view);
            root = (SwipeLayout) view.findViewById(R.id.recyclerview_swipe);
            message = (TextView) view.findViewById(R.id.message);
            date = (TextView) view.findViewById(R.id.date);
            account = (TextView) view.findViewById(R.id.account);
            deleteButton = view.findViewById(R.id.delete);
            deleteCheckmark = (CompoundButton) view.findViewById(R.id.checkmark);
        }
    }

    public MessagesRecyclerAdapter(List<Message> messages, OnItemDeleteListener deleteListener) {
        this.messages = messages;
        this.deleteListener = deleteListener;
        this.positionsToDelete =new ArrayList<>();
    }

    @Override
    public MessagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        context = viewGroup.getContext();

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_message_swipeable, viewGroup, false);

        return new MessagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessagesViewHolder holder, int i) {
        final Message item = messages.get(i);

        holder.message.setText(item.getMessage());
        holder.date.setText(DateTimeUtil.convertDateTimeString(item.getCreatedAt(), DateTimeUtil.getDateFormatterFull()));
        holder.root.setSwipeEnabled(!isInDeleteMode);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than using the bind index, since inserts
                // and removals can shift rows after binding.
                if (deleteListener!=null) deleteListener.OnItemDelete(holder.getAdapterPosition());
            }
        });

        holder.deleteCheckmark.setVisibility(isInDeleteMode?View.VISIBLE:View.GONE);
        // The new listener is attached before setChecked below, so restoring this row's state runs
        // against this row's position and not a listener left over from a previous bind.
        holder.deleteCheckmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Integer position = holder.getAdapterPosition();
                    // The contains check stops a position from being stored twice when
                    // setChecked(true) re-fires the listener during a bind.
                    if (!positionsToDelete.contains(position)) {
                        positionsToDelete.add(position);
                    }
                } else {
                    // Boxing the position makes this List.remove(Object), which removes the value;
                    // a plain int would remove by index instead.
                    positionsToDelete.remove(Integer.valueOf(holder.getAdapterPosition()));
                }
            }
        });
        holder.deleteCheckmark.setChecked(positionsToDelete.contains(i));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void add(Message object) {
        insert(object, messages.size());
    }

    public void insert(Message object, int index) {
        messages.add(index, object);
        notifyItemInserted(index);
    }

    public void remove(int location) {
        messages.remove(location);
        notifyItemRemoved(location);
    }

    /**
     * Inserts at the front and notifies that range. For example, [a, b] with [x, y] added becomes
     * [x, y, a, b], with inserts at positions 0 and 1.
     */
    public void addAll(List<Message> objects) {
        messages.addAll(0, objects);
        notifyItemRangeInserted(0, objects.size());
    }

    /**
     * Unlike insert, this sends no change notification.
     */
    public void add(Message object, int position) {
        messages.add(position, object);
    }

    public Message getItemAtPosition(int position) {
        return messages.get(position);
    }

    /**
     * Linear scan that returns the first message with the id, or null when none matches.
     */
    public Message getItemWithId(String id) {
        for (Message message: messages) {
            if (message.getId().equals(id)) return message;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an item's id changes whenever rows before it are added
        // or removed.
        return i;
    }

    public void setInDeleteMode(boolean inDeleteMode){
        this.isInDeleteMode = inDeleteMode;
        this.positionsToDelete.clear();
        notifyDataSetChanged();
    }

    /**
     * Each id maps to the first position with that id, and ids not found add nothing. For example,
     * ids [m3, zz] over [m1, m2, m3] give positions [2].
     */
    public void setMessageIdsToDelete(final ArrayList<String> ids){
        positionsToDelete=new ArrayList<>();
        for (String id: ids){
            for (int i=0; i<messages.size(); i++){
                if (messages.get(i).getId().equals(id)){
                    positionsToDelete.add(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the messages whose index is not in positions and returns how many were dropped. For
     * example, 5 messages with positions [1, 3] keep indexes 0, 2 and 4 and return 2; out-of-range
     * positions remove nothing.
     */
    public int removeItems(final List<Integer> positions){
        final List<Message> temp=new ArrayList<>();
        int originalSize=messages.size();
        for (int i=0; i<messages.size(); i++){
            final Message item = messages.get(i);
            if (!positions.contains(i)) temp.add(item);
        }
        messages=temp;
        notifyDataSetChanged();
        return originalSize-messages.size();
    }

    /**
     * Returns the live list, so changes the caller makes to it affect later checkbox state.
     */
    public List<Integer> getPositionsForDelete(){
        return this.positionsToDelete;
    }

    public boolean isInDeleteMode(){
        return this.isInDeleteMode;
    }

    public interface OnItemDeleteListener {
        void OnItemDelete(int position);
    }

}
