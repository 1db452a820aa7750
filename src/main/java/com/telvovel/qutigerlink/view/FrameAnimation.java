/*
 * Shows one frame per run and reposts itself on the view's queue until the frames run out, or
 * forever with repeat. The constructor shows the first frame right away, on the calling thread.
 */
package com.telvovel.qutigerlink.view;

import android.widget.ImageView;

/**
 * Plays drawable frames on an ImageView, one every {@code duration} ms, from the moment it is
 * made. Without repeat the view keeps the last frame. Removing it from the view's callbacks
 * stops it.
 */
public class FrameAnimation implements Runnable {
    private final ImageView mView;
    private final int[] mFrames;
    private final int mDuration;
    private final boolean mRepeat;
    private int mIndex;

    public FrameAnimation(ImageView view, int[] frames, int duration, boolean repeat) {
        mView = view;
        mFrames = frames;
        mDuration = duration;
        mRepeat = repeat;
        run();
    }

    @Override
    public void run() {
        mView.setImageResource(mFrames[mIndex++]);
        // Example with 3 frames and a duration of 60: frame 0 shows at 0 ms, frame 1 at 60 and
        // frame 2 at 120. It then stops, or, with repeat, wraps around and shows frame 0 at 180.
        if (mIndex == mFrames.length) {
            if (!mRepeat) return;
            mIndex = 0;
        }
        mView.postDelayed(this, mDuration);
    }
}
