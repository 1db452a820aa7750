package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Replacement for SmartRefreshLayout (not served), written from the app's callers: a layout
 * wrapping one child (no header drawn). A refresh starts with autoRefresh() or when the child,
 * scrolled to its top, is pulled down; it calls the listener and lasts until finishRefresh. One
 * refresh runs at a time.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mPullDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mRefreshing = false;
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing) return false;
        mRefreshing = true;
        if (mListener != null) mListener.onRefresh(this);
        return true;
    }

    @Override
    public void finishRefresh() {
        removeCallbacks(mFinish);
        mFinish.run();
    }

    @Override
    public void finishRefresh(int delayed) {
        removeCallbacks(mFinish);
        postDelayed(mFinish, delayed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pulled(ev);
    }

    /** Gets the touches no child takes, so a pull over them counts too. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pulled(ev);
        return true;
    }

    /** A downward pull past the distance while the child is at its top starts a refresh. */
    private boolean pulled(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mPullDistance) {
            View child = getChildAt(0);
            if (child == null || !child.canScrollVertically(-1)) {
                mDownY = Float.MAX_VALUE;
                autoRefresh();
                return true;
            }
        }
        return false;
    }
}
