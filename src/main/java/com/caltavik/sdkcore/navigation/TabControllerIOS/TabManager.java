/*
 * Tracks, for each tab position, a stack of screen titles whose top is the title of the screen
 * currently shown in that tab, plus the selected index and tab tag. tabTransition switches tabs
 * and creates a one-title stack on a tab's first visit. The within-tab methods push and pop on the
 * current tab's stack. The whole state round-trips through a Parcel, with each stack written as a
 * Serializable.
 */
package com.caltavik.sdkcore.navigation.TabControllerIOS;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class TabManager implements Parcelable {
    /**
     * Keyed by tab position; the bottom entry of each stack is the title passed on that tab's
     * first visit.
     */
    private Map<Integer, Stack<String>> screenTitles;
    private int currentIndex;
    private int initialIndex;
    private String initialTitle;
    private String currentTab;
    private String initialTab;

    /**
     * Calling tabTransition gives the starting tab its one-entry stack and creates the map.
     */
    public TabManager(int startingIndex, String startingTitle, String startingTab) {
        initialIndex = startingIndex;
        currentIndex = startingIndex;
        initialTitle = startingTitle;
        currentTab = startingTab;
        initialTab = startingTab;

        tabTransition(startingIndex, startingTab, startingTitle);
    }

    /**
     * Pops even the root entry; after that, getCurrentScreenTitle throws EmptyStackException on
     * the empty stack.
     */
    public void transitionBackWithinTab() {
        Stack<String> titles = screenTitles.get(currentIndex);
        if (titles != null) {
            titles.pop();
        }
    }

    /**
     * The current tab must already have a stack. After removeFlow, push needs a tabTransition to
     * that position first, or it throws NullPointerException.
     */
    public void transitionWithinTab(String title) {
        Stack<String> titles = screenTitles.get(currentIndex);

        titles.push(title);
    }

    /**
     * At the root this swaps the root title itself.
     */
    public void replaceWithinTab(String title) {
        transitionBackWithinTab();
        transitionWithinTab(title);
    }

    /**
     * A revisited tab keeps its existing stack and the title argument is ignored. For example,
     * tabTransition(2, "b", "B"), transitionWithinTab("C"), then tabTransition(0, ...) and
     * tabTransition(2, "b", "X") leave "C" on top of tab 2. The map is created lazily because the
     * Parcel constructor leaves it null when no entries were written.
     */
    public void tabTransition(int position, String tag, String title) {
        setCurrentTab(tag);
        if (screenTitles == null) {
            screenTitles = new HashMap<>();
        }
        Stack<String> titles = screenTitles.get(position);

        if (titles == null) {
            titles = new Stack<>();
            titles.push(title);
            screenTitles.put(position, titles);
        }

        currentIndex = position;
    }

    /**
     * Pops down to one entry, keeping the root title.
     */
    public void resetTab() {
        Stack<String> titles = screenTitles.get(currentIndex);
        if (titles != null) {
            while (titles.size() > 1) {
                titles.pop();
            }
        }
    }

    public boolean isSelectedTabAtRoot() {
        Stack<String> titles = screenTitles.get(currentIndex);
        return (titles == null || titles.size() <= 1);
    }

    /**
     * The next tabTransition to this position starts a fresh stack with its title.
     */
    public void removeFlow(int position) {
        screenTitles.remove(position);
    }

    public String getCurrentScreenTitle() {
        return screenTitles.get(currentIndex).peek();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A count of 0 leaves screenTitles
     * null, and tabTransition is the only method that creates it.
     */
    protected TabManager(Parcel in) {
        initialIndex = in.readInt();
        currentIndex = in.readInt();
        initialTitle = in.readString();
        initialTab = in.readString();
        currentTab = in.readString();

        int listSize = in.readInt();
        if (listSize > 0) {
            screenTitles = new HashMap<>();
            int key;
            Stack<String> stack;
            for (int i = 0; i < listSize; i++) {
                key = in.readInt();
                stack = (Stack<String>) in.readSerializable();
                screenTitles.put(key, stack);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(initialIndex);
        dest.writeInt(currentIndex);
        dest.writeString(initialTitle);
        dest.writeString(initialTab);
        dest.writeString(currentTab);

        // Writing 0 for a null map tells the reader that no key and stack pairs follow.
        if (screenTitles != null) {
            dest.writeInt(screenTitles.size());
            for (Map.Entry<Integer, Stack<String>> entry : screenTitles.entrySet()) {
                dest.writeInt(entry.getKey());
                dest.writeSerializable(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabManager> CREATOR = new Creator<TabManager>() {
        @Override
        public TabManager createFromParcel(Parcel in) {
            return new TabManager(in);
        }

        @Override
        public TabManager[] newArray(int size) {
            return new TabManager[size];
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public int getInitialIndex() {
        return initialIndex;
    }

    public String getInitialTab() {
        return initialTab;
    }

    public String getInitialTitle() {
        return initialTitle;
    }

    /**
     * Changes only the tag; currentIndex stays where it is.
     */
    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }
}
