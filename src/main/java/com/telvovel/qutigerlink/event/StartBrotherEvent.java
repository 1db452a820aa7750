/*
 * Event that carries a SupportFragment to be opened as a sibling page. The receiver reads the
 * public field.
 */
package com.telvovel.qutigerlink.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
