/*
 * Builds a vertical icon-over-title tab that animates while selected. The constructor resolves the
 * frame array into resource ids once. setSelected cancels any running FrameAnimation on the icon
 * before starting a fresh one or restoring the still icon, so at most one animation drives the
 * icon at a time.
 */
package com.telvovel.qutigerlink.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the BottomBar: icon over title. Selected, it plays its frames; unselected, it shows
 * the icon.
 */
public class BottomBarTab extends LinearLayout {
    /**
     * Milliseconds between frames: with 10 frames, the last one appears after 540 ms.
     */
    private static final int FRAME_DURATION = 60;

    private final ImageView mIcon;
    private final int mIconRes;
    private final int[] mFrames;
    private FrameAnimation mAnimation;

    /**
     * @param frameArrayRes a typed array of drawables, played in order
     */
    public BottomBarTab(Context context, int iconRes, int frameArrayRes, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconRes = iconRes;
        TypedArray typedArray = getResources().obtainTypedArray(frameArrayRes);
        mFrames = new int[typedArray.length()];
        for (int i = 0; i < mFrames.length; i++) {
            // An entry that is not a resource reads as -1.
            mFrames[i] = typedArray.getResourceId(i, -1);
        }
        // The ids are already copied into mFrames, so the typed array can be recycled at once.
        typedArray.recycle();
        mIcon = new ImageView(context);
        mIcon.setImageResource(iconRes);
        addView(mIcon);
        TextView titleTV = new TextView(context);
        titleTV.setText(title);
        addView(titleTV);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Without this removal, an animation from an earlier selection would keep posting frames
        // over the new state.
        mIcon.removeCallbacks(mAnimation);
        if (selected) {
            // Creating the animation starts playback at once. Without repeat, it stops on the last
            // frame.
            mAnimation = new FrameAnimation(mIcon, mFrames, FRAME_DURATION, false);
        } else {
            mIcon.setImageResource(mIconRes);
        }
    }
}
