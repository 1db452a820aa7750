package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Replacement for SmartRefreshLayout's RefreshLayout interface (not served), written from the
 * app's callers: the members they call on the view (see SmartRefreshLayout).
 */
public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    /** Starts a refresh, calling the listener, unless one is running. */
    boolean autoRefresh();

    /** Ends the running refresh now. */
    void finishRefresh();

    /** Ends the running refresh after the given milliseconds. */
    void finishRefresh(int delayed);
}
