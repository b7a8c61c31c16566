/*
 * Renders one titled section of contact rows inside a sectioned RecyclerView, turning each Contact
 * into a title, an optional masked subtitle, a channel icon and a status dot. The constructor
 * keeps the caller's list by reference, so the row count and each bind read whatever that list
 * holds at the time. Row taps go to OnItemClickListener, and the delete button shows a
 * confirmation dialog before calling OnItemDeleteListener. Each swipe layout that opens is
 * reported to the SwipeTracker passed in, which closes the other rows it has been told about.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.ui.adapter.Section;
import com.caltavik.notifiui.ui.adapter.SectionParameters;
import com.caltavik.notifiui.util.Log;
import com.caltavik.notifiui.util.StringMaskingUtil;
import com.caltavik.sdkcore.ui.DialogUtil;
import com.caltavik.sdkcore.ui.listener.OnClickListenerThrottled;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class ContactsStatelessSection extends Section {

    /**
     * Section header text, shown only by onBindHeaderViewHolder; the binding method uses a local
     * of the same name for the row title.
     */
    private String title;
    /**
     * Compared case-insensitively with each contact value to pick out this device's own entry.
     */
    private String thisDeviceToken;
    private List<Contact> sectionContactList;
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;
    private Context context;
    /**
     * Passed in by the caller, so one tracker can serve every section built with it.
     */
    private SwipeTracker tracker;

    public ContactsStatelessSection(int headerResourceId,
                                    int itemResourceId,
                                    String title,
                                    String thisDeviceToken,
                                    List<Contact> list,
                                    OnItemClickListener onItemClickListener,
                                    OnItemDeleteListener onItemDeleteListener,
                                    Context context,
                                    SwipeTracker tracker) {
        // The header and row layout ids go into the base Section's parameters, which inflate the
        // views later handed to getHeaderViewHolder and getItemViewHolder.
        super(SectionParameters.builder()
                .headerResourceId(headerResourceId)
                .itemResourceId(itemResourceId)
                .build());
        this.title = title;
        this.thisDeviceToken = thisDeviceToken;
        this.sectionContactList = list;
        this.onItemClickListener = onItemClickListener;
        this.onItemDeleteListener = onItemDeleteListener;
        this.context = context;
        this.tracker = tracker;
    }

    @Override
    public int getContentItemsTotal() {
        return sectionContactList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ContactsViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The row title is the nickname when one is set. Otherwise title stays null and is filled from
     * the channel-specific subtitle further down. The dot, the listeners and the divider are then
     * set again on every bind because holders are recycled.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContactsViewHolder viewHolder = (ContactsViewHolder) holder;
        final Contact contact = sectionContactList.get(position);

        String title = null;
        String subTitle = null;

        String contactNumber = contact.getContact();

        if (!StringUtils.isEmpty(contact.getPreferences().getNickname())) {
            title = contact.getPreferences().getNickname();
        } else {
            // subTitle is still null at this point, so title stays null here and is replaced by
            // the subtitle after the switch.
            if (!StringUtils.isEmpty(contact.getContact()))
                title = subTitle;
            else {
                // A contact with neither a nickname nor a contact value is logged and left
                // unbound.
                Log.e(this.getClass().getName() + "#TAG", "Contact doesn't have the contact field");
                return;
            }
        }

     // True only when the contact value is non-empty and matches this device's token ignoring
     // case; it picks the GCM subtitle and the dot.
     boolean isMyPhone=   !StringUtils.isEmpty(contact.getContact()) && contact.getContact().equalsIgnoreCase(thisDeviceToken);

      switch (contact.getChannelType()) {
            case "GCM":
                if (isMyPhone)
                    subTitle = context.getString(R.string.this_device_prompt);
                else subTitle = context.getString(R.string.android_device_prompt);
                viewHolder.icon.setImageResource(R.drawable.ic_smartphone);
                break;
            case "APN":
                subTitle = context.getString(R.string.ios_device_prompt);
                viewHolder.icon.setImageResource(R.drawable.ic_smartphone);
                break;
            case "E_MAIL":
                // Email and phone-based channels show a masked form of the contact value rather
                // than the raw value.
                subTitle = StringMaskingUtil.MaskEmail(contactNumber);
                viewHolder.icon.setImageResource(R.drawable.ic_email);
                break;
            case "IVR":
                subTitle = StringMaskingUtil.MaskPhoneNumber(contactNumber);
                viewHolder.icon.setImageResource(R.drawable.ic_phone);
                break;
            case "SMS":
                subTitle = StringMaskingUtil.MaskPhoneNumber(contactNumber);

                viewHolder.icon.setImageResource(R.drawable.ic_sms);
                break;
            default:
                // Unknown channel types get no subtitle and the generic smartphone icon.
                subTitle = null;
                viewHolder.icon.setImageResource(R.drawable.ic_smartphone);
                break;
        }

        // Promotes the subtitle to the title when there is no nickname. For example, an SMS
        // contact without a nickname ends up with the masked number as its title and no subtitle.
        // With the nickname "Work", it shows "Work" above the masked number.
        if (title == null) {
            title = subTitle;
            subTitle = null;
        }

        viewHolder.title.setText(title);
        viewHolder.subtitle.setText(subTitle);
        // A null text hides its view, so a one-line row takes no space for the missing line.
        viewHolder.subtitle.setVisibility(subTitle != null ? View.VISIBLE : View.GONE);
        viewHolder.title.setVisibility(title != null ? View.VISIBLE : View.GONE);

        viewHolder.contactContainer.setOnClickListener(new OnClickListenerThrottled() {
            @Override
            public void onClicked(View view) {
                onItemClickListener.onItemClick(contact);
            }
        });

        // A value of 0 means no end drawable: enabled contacts that are not this device show no
        // dot, and disabled ones show the unverified dot.
        int drawableIdForDot;
        if (isMyPhone){
            drawableIdForDot=R.drawable.ic_thisdevicedot;
        }
        else {
            if (contact.getEnabled())
               drawableIdForDot=0;
            else drawableIdForDot=R.drawable.ic_unverifieddot;
        }

        // The dot goes on the lower visible line, which is the subtitle when there is one and the
        // title otherwise. The other view is cleared so a recycled holder does not keep a dot from
        // an earlier row.
        if (subTitle != null) {

            viewHolder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableIdForDot, 0);

            viewHolder.title.setCompoundDrawables(null, null, null, null);

        } else {

            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableIdForDot, 0);

            viewHolder.subtitle.setCompoundDrawables(null, null, null, null);

        }

        // Detaches the listener from the previous bind before attaching a new one, so a recycled
        // layout does not build up listeners. Without this, several trackers' callbacks would fire
        // on one open.
        viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
        viewHolder.swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Reporting the open layout makes the tracker close every other layout it knows
                // of.
                tracker.track(layout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        };
        viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);

        // An effectively final copy of the computed title, so the click listener below can read
        // it.
        final String rowTitle = title;
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                // Fills the ${contactNickName} placeholder with the nickname, or the row title
                // when the nickname is empty, or an empty string when both are null.
                params.put("contactNickName", StringUtils.defaultString(StringUtils.defaultIfEmpty(contact.getPreferences().getNickname(), rowTitle)));
                String message = context.getString(R.string.contact_delete_msg);
                message = new StrSubstitutor(params).replace(message);
                DialogUtil.createDeleteDialog(context, null, message, new DialogUtil.PositiveActionCallback() {
                    @Override
                    public void onPositiveActionClicked() {
                        // The position argument is always 0 here; the contact itself identifies
                        // the row.
                        onItemDeleteListener.onItemDelete(contact, 0);
                    }
                });
            }
        });
        // Hides the divider under the last row. For example, with 3 contacts, position 2 gives 3
        // >= 3, so the divider is GONE.
        viewHolder.divider.setVisibility(position + 1 >= sectionContactList.size() ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.headerTitle.setText(title);
    }

    public interface OnItemClickListener {
        void onItemClick(Contact contact);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(Contact contact, int position);
    }

    private static class ContactsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public LinearLayout contactContainer;
        public LinearLayout deleteButton;
        public SwipeLayout swipeLayout;
        /**
         * Holds the listener attached during the last bind, so the next bind can remove it.
         */
        public SwipeLayout.SwipeListener swipeListener;
        public View divider;

        public ContactsViewHolder(View contactContainer) {
            super(contactContainer);
            this.contactContainer = (LinearLayout) contactContainer.findViewById(R.id.contact_container_view);
            this.title = (TextView) contactContainer.findViewById(R.id.title);
            this.subtitle = (TextView) contactContainer.findViewById(R.id.subtitle);
            this.icon = (ImageView) contactContainer.findViewById(R.id.ic_left);
            this.deleteButton = (LinearLayout) contactContainer.findViewById(R.id.delete);
            this.divider = contactContainer.findViewById(R.id.divider);
            swipeLayout = (SwipeLayout) contactContainer.findViewById(R.id.recyclerview_swipe);
        }
    }


    /**
     * Keeps the swipe layouts reported as opened. After each track call, the list holds only
     * entries equal to the newly opened layout.
     */
    public static class SwipeTracker {

        private List<SwipeLayout> layouts = new ArrayList<>();

        public void track(SwipeLayout layout) {
            layouts.add(layout);
            closeAllBut(layout);
        }

        /**
         * Closes and removes every tracked layout not equal to the given one. The iterator's
         * remove is used because removing from the list inside a for-each loop would throw
         * ConcurrentModificationException.
         */
        public void closeAllBut(SwipeLayout layout) {
            Iterator<SwipeLayout> it = layouts.iterator();

            while (it.hasNext()) {
                SwipeLayout curr = it.next();

                if (!curr.equals(layout)) {
                    curr.close();
                    it.remove();
                }
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerTitle;

        public HeaderViewHolder(View view) {
            super(view);
            headerTitle = (TextView) view.findViewById(R.id.contacts_header_title);

        }
    }
}
