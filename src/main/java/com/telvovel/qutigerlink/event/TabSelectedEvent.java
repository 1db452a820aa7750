/*
 * Carries the index of a bottom-bar tab that MainFragment reports as reselected.
 */
package com.telvovel.qutigerlink.event;

public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
