package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * Replacement for the wheelview library's WheelView (not served), written from the app's
 * callers: a vertical list, wheelSize rows high, of the adapter's items, one of them selected.
 * A tap on a row or setSelection(index) selects an item and scrolls it to the middle row;
 * setWheelData selects item 0. Every selection, the first included, is reported to the listener
 * in order, posted to the main looper (so a listener set after the data still hears it). The
 * selected row takes the style's selected colour and size, the others its text colour; the
 * Holo skin draws border lines above and below it. With loop on, the items repeat so the list
 * scrolls round.
 */
public class WheelView<T> extends ListView {
    private static final int LOOPS = 200;

    public enum Skin { Common, Holo, None }

    public static class WheelViewStyle {
        public int selectedTextColor;
        public int textColor;
        public int holoBorderColor;
        /** In sp. */
        public int selectedTextSize;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private BaseWheelAdapter<T> mAdapter;
    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle;
    private OnWheelItemSelectedListener<T> mListener;
    private int mWheelSize = 3;
    private boolean mLoop;
    private int mSelected;
    private float mTextSize;
    private final Paint mBorderPaint = new Paint();

    /** Rows as the list shows them: the adapter's items, repeated when looping, styled. */
    private final BaseAdapter mRows = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount() * (mLoop ? LOOPS : 1);
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position % mAdapter.getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position % mAdapter.getCount();
            View row = mAdapter.getView(index, convertView, parent);
            TextView text = findText(row);
            if (text != null && mStyle != null) {
                if (mTextSize == 0) mTextSize = text.getTextSize();
                boolean selected = index == mSelected;
                text.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
                if (selected) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mStyle.selectedTextSize);
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
            }
            return row;
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> setSelection(position % mAdapter.getCount()));
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(mRows);
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setWheelData(List<T> list) {
        mAdapter.setData(list);
        setSelection(0);
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        mRows.notifyDataSetChanged();
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        requestLayout();
        scrollToSelected();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        mRows.notifyDataSetChanged();
        scrollToSelected();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    public T getSelectionItem() {
        return mAdapter.getItem(mSelected);
    }

    /** Selects the item at this index of the data. */
    @Override
    public void setSelection(int index) {
        mSelected = index;
        mRows.notifyDataSetChanged();
        scrollToSelected();
        post(() -> {
            if (mListener != null) mListener.onItemSelected(index, mAdapter.getItem(index));
        });
    }

    // Attaching marks the list's data changed, which drops a selection made before: make it again.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scrollToSelected();
    }

    private void scrollToSelected() {
        int first = (mLoop ? LOOPS / 2 * mAdapter.getCount() : 0) + mSelected - mWheelSize / 2;
        super.setSelection(Math.max(0, first));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRows.getCount() == 0) return;
        View row = mRows.getView(0, null, this);
        row.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(),
                row.getMeasuredHeight() * mWheelSize + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin != Skin.Holo || mStyle == null) return;
        float line = getResources().getDisplayMetrics().density;
        mBorderPaint.setColor(mStyle.holoBorderColor);
        for (int i = 0; i < getChildCount(); i++) {
            if ((getFirstVisiblePosition() + i) % mAdapter.getCount() != mSelected) continue;
            View row = getChildAt(i);
            canvas.drawRect(0, row.getTop(), getWidth(), row.getTop() + line, mBorderPaint);
            canvas.drawRect(0, row.getBottom() - line, getWidth(), row.getBottom(), mBorderPaint);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
