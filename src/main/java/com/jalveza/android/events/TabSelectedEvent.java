/*
 * Holds both the new and the previous tab index, so a subscriber can act on the tab being left as
 * well as the one selected.
 */
package com.jalveza.android.events;

/**
 * Posted when the main tab changes.
 */
public class TabSelectedEvent {

    private int tabIndex;
    private int prevTabIndex;

    public TabSelectedEvent(int tabIndex, int prevTabIndex) {
        this.tabIndex = tabIndex;
        this.prevTabIndex = prevTabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getPrevTabIndex() {
        return prevTabIndex;
    }
}
