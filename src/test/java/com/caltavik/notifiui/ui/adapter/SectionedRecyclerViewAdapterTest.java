/*
 * Checks under Robolectric that SectionedRecyclerViewAdapter lays its sections out one after
 * another, each header followed by its items, and maps between positions in the whole adapter and
 * positions within a section. Channel is a small Section whose title and contact strings are bound
 * to TextViews. bind() creates and binds a holder for one position and reads back the text it
 * shows.
 */
package com.caltavik.notifiui.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionedRecyclerViewAdapterTest {

    @Test
    public void sectionsFollowEachOtherEachWithItsHeaderAndItems() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        Channel text = new Channel("Text Messages", "5551230000", "5551239999");
        Channel email = new Channel("Email", "jo@example.com");
        adapter.addSection(text);
        adapter.addSection(email);

        // Two headers plus three items: 1 + 2 + 1 + 1 = 5 rows.
        assertEquals(5, adapter.getItemCount());
        assertEquals(List.of("Text Messages", "5551230000", "5551239999", "Email", "jo@example.com"),
                List.of(bind(adapter, 0), bind(adapter, 1), bind(adapter, 2), bind(adapter, 3), bind(adapter, 4)));
        // The email section starts after the text section's header and two items, so its header is
        // at 3 and its first item at 4.
        assertEquals(3, adapter.getAdapterForSection(email).getHeaderPosition());
        assertEquals(4, adapter.getAdapterForSection(email).getPositionInAdapter(0));
        // Overall position 2 is the text section's second item, which is index 1 within the
        // section.
        assertEquals(1, adapter.getAdapterForSection(text).getPositionInSection(2));
    }

    private static String bind(SectionedRecyclerViewAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each position gets a fresh holder of its own view type, so headers and items are bound
        // on the view made for them.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        // Both binders write into a TextView, so the cast holds only while the inflated layout's
        // root is a TextView.
        return ((TextView) holder.itemView).getText().toString();
    }

    private static class Channel extends Section {
        private final String title;
        private final String[] contacts;

        Channel(String title, String... contacts) {
            // Headers and items inflate the same layout, and both binders cast its root to
            // TextView.
            super(SectionParameters.builder().headerResourceId(R.layout.contacts_list_header_title)
                    .itemResourceId(R.layout.contacts_list_header_title).build());
            this.title = title;
            this.contacts = contacts;
        }

        @Override
        public int getContentItemsTotal() {
            // Number of content rows; the expected count of 5 is these rows plus one header for
            // each section.
            return contacts.length;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to
            // create one.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * position is the index within this section, not the adapter position, as
         * contacts[position] shows.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(contacts[position]);
        }

        /**
         * A header is bound with no position, so the section's own title is all it can show.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            ((TextView) holder.itemView).setText(title);
        }
    }
}
