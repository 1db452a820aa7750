/*
 * Implements a reusable title bar view. The constructor inflates its layout into itself, reads
 * optional XML attributes with fallback defaults, and pushes each value through the public
 * setters, so XML and code configure the bar the same way. Left, middle and right taps are
 * forwarded to a single TitleOnClickListener. That listener is looked up at tap time, so it can be
 * registered after construction, and with none registered taps do nothing. Getters expose the
 * inner views for changes the setters do not cover.
 */
package com.telvovel.qutigerlink.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.utils.UiUtil;

/**
 * 自定义的标题栏
 */

public class CustomTitleBar extends LinearLayout {

    private RelativeLayout customTitleBarLL;
    // 左右按钮
    private RelativeLayout leftRL, rightRL;
    // 左中右按钮图片
    private RoundedImageView leftIV;
    private ImageView middleIV, rightIV;
    // 标题
    private TextView titleTV;

    // 是否显示左中右按钮
    private boolean showLeftBtn, showMiddleBtn, showRightBtn;
    // 是否显示椭圆形图片
    private boolean rivOvalLeftBtn;
    // 左中右图片id
    private int leftBtnImageId, middleBtnImageId, rightBtnImageId;
    // 标题栏背景，标题颜色,字体大小
    private int titleBarBackground, titleTextColor, titleTextSize;
    // 标题文字
    private String titleText;
    // Context
    private Context mContext;

    /**
     * Layout inflation calls this two-argument constructor. With no CustomTitleBar attributes in
     * XML, every value falls back to the defaults read below.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 加载顶部标题栏布局
        LayoutInflater.from(context).inflate(R.layout.titlebar_custom, this, true);

        customTitleBarLL = (RelativeLayout) findViewById(R.id.ll_custom_titlebar);
        // 左右按钮
        leftRL = (RelativeLayout) findViewById(R.id.rl_titlebar_left);
        leftIV = (RoundedImageView) findViewById(R.id.riv_titlebar_left);
        middleIV = (ImageView) findViewById(R.id.iv_device_status_rename);

        rightRL = (RelativeLayout) findViewById(R.id.rl_titlebar_right);
        rightIV = (ImageView) findViewById(R.id.iv_titlebar_right);
        // 标题
        titleTV = (TextView) findViewById(R.id.tv_titlebar_title);


        // 获取自定义控件中定义的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        // 顶部背景颜色，标题内容，标题颜色，标题字体大小，左中右按钮的id,是否显示
        titleBarBackground = a.getColor(R.styleable.CustomTitleBar_titleBarBackground, getResources().getColor(R.color.colorBackgroundBox));
        // Without a titleText attribute this is null, and setTitleText then shows an empty title.
        titleText = a.getString(R.styleable.CustomTitleBar_titleText);
        titleTextColor = a.getColor(R.styleable.CustomTitleBar_titleColor, getResources().getColor(R.color.colorBlack));
        // The fallback of 18 is later passed to TextView.setTextSize, which reads the number as
        // scaled pixels.
        titleTextSize = a.getColor(R.styleable.CustomTitleBar_titleSize, 18);
        // id
        leftBtnImageId = a.getResourceId(R.styleable.CustomTitleBar_leftImage, R.drawable.iv_back);
        rightBtnImageId = a.getResourceId(R.styleable.CustomTitleBar_rightImage, R.drawable.iv_news_no);
        middleBtnImageId = a.getResourceId(R.styleable.CustomTitleBar_middleImage, R.drawable.ic_sb_mcbj);
        // 是否显示
        showLeftBtn = a.getBoolean(R.styleable.CustomTitleBar_showLeft, true);
        showRightBtn = a.getBoolean(R.styleable.CustomTitleBar_showRight, true);
        showMiddleBtn = a.getBoolean(R.styleable.CustomTitleBar_showMiddle, false);
        // 是否设置椭圆形左按钮
        rivOvalLeftBtn = a.getBoolean(R.styleable.CustomTitleBar_ovalLeft, false);
        // Recycling returns the TypedArray to a shared pool, so every attribute must be read
        // before this call. The fields keep the values used afterward.
        a.recycle();

        // 设置各控件属性
        setTitleBarBackground(titleBarBackground);
        setTitleText(titleText);
        setTitleTextSize(titleTextSize);
        setTitleTextColor(titleTextColor);

        setShowLeftBtn(showLeftBtn);
        setShowRightBtn(showRightBtn);
        setShowMiddleBtn(showMiddleBtn);

        setLeftBtnImageId(leftBtnImageId);
        setRightBtnImageId(rightBtnImageId);
        setMiddleBtnImageId(middleBtnImageId);

        setRivOvalLeftBtn(rivOvalLeftBtn);

        // 点击左边按钮监听
        leftRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read on each tap rather than captured here, so
                // setOnTitleClickListener may be called after construction. A null field makes the
                // tap a no-op.
                if (titleOnClickListener != null) {
                    titleOnClickListener.onLeftClick();
                }
            }
        });
        // 点击右边按钮监听
        rightRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleOnClickListener != null) {
                    titleOnClickListener.onRightClick();
                }
            }
        });
        // 点击中间按钮监听
        middleIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleOnClickListener != null) {
                    titleOnClickListener.onMiddleClick();
                }
            }
        });
    }

    /**
     * The getters hand out the inner views so callers can change them directly, beyond what the
     * setters offer.
     */
    public RoundedImageView getLeftIV() {
        return leftIV;
    }

    public RelativeLayout getCustomTitleBarLL() {
        return customTitleBarLL;
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    public ImageView getRightIV() {
        return rightIV;
    }

    /**
     * 设置左按钮图片
     */
    public void setLeftBtnImageId(int imageId) {
        // Sets the background, not the image content, so a bitmap from setLeftBtnBitmap draws on
        // top of it rather than replacing it.
        leftIV.setBackgroundResource(imageId);
    }

    public void setLeftBtnBitmap(Bitmap bm) {
        leftIV.setImageBitmap(bm);
    }

    /**
     * 设置左边图标大小
     *
     * @param width
     * @param height
     */
    public void setLeftBtnImageSize(int width, int height) {
        // Both sizes go through UiUtil.dip2px before being stored in the layout params.
        // setLayoutParams is then needed because changing the params object alone does not request
        // a new layout.
        width = UiUtil.dip2px(mContext, width);
        height = UiUtil.dip2px(mContext, height);
        ViewGroup.LayoutParams layoutParams = leftIV.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        leftIV.setLayoutParams(layoutParams);
    }

    /**
     * 设置是否显示左按钮
     *
     * @param isShow
     */
    public void setShowLeftBtn(boolean isShow) {
        // INVISIBLE keeps the image's space, so the title does not shift. The click listener sits
        // on leftRL, so the area stays tappable while the image is hidden.
        leftIV.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置是否将左按钮设置成圆形
     *
     * @param outOval
     */
    public void setRivOvalLeftBtn(boolean outOval) {
        leftIV.setOval(outOval);
    }

    public void setMiddleBtnImageId(int middleBtnImageId) {
        middleIV.setImageResource(middleBtnImageId);
    }

    /**
     * 设置是否显示中间按钮
     *
     * @param isShow
     */
    public void setShowMiddleBtn(boolean isShow) {
        // Unlike the left and right buttons, the middle listener is on middleIV itself, so an
        // invisible middle image receives no taps.
        middleIV.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置右按钮图片
     *
     * @param rightBtnImageId
     */
    public void setRightBtnImageId(int rightBtnImageId) {
        // As with the left button, this sets the background. setRightBtnDrawable replaces that
        // same background with a Drawable.
        rightIV.setBackgroundResource(rightBtnImageId);
    }

    public void setRightBtnDrawable(Drawable rightBtnImageId) {
        rightIV.setBackground(rightBtnImageId);
    }

    /**
     * 设置是否显示右按钮
     *
     * @param isShow
     */
    public void setShowRightBtn(boolean isShow) {
        // rightRL holds the click listener, so hiding only rightIV leaves the right area tappable.
        rightIV.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置标题栏背景
     *
     * @param titleBarBackground
     */
    public void setTitleBarBackground(int titleBarBackground) {
        customTitleBarLL.setBackgroundColor(titleBarBackground);
    }


    /**
     * 设置中间标题内容
     *
     * @param title
     */
    public void setTitleText(String title) {
        titleTV.setText(title);
    }

    /**
     * 设置标题文字颜色
     *
     * @param textColor
     */
    public void setTitleTextColor(int textColor) {
        titleTV.setTextColor(textColor);
    }

    /**
     * 设置标题字体大小
     *
     * @param textSize
     */
    public void setTitleTextSize(int textSize) {
        // The value is in scaled pixels, so 18 gives an 18sp title that follows the user's font
        // scale.
        titleTV.setTextSize(textSize);
    }

    /**
     * 标题栏按钮点击接口
     */
    private CustomTitleBar.TitleOnClickListener titleOnClickListener;

    /**
     * 点击接口
     */
    public void setOnTitleClickListener(CustomTitleBar.TitleOnClickListener titleOnClickListener) {
        // Only one listener is kept. A second call replaces the first, and passing null stops
        // forwarding taps.
        this.titleOnClickListener = titleOnClickListener;
    }

    /**
     * 点击动作
     */
    public interface TitleOnClickListener {
        /**
         * Called for taps on leftRL. onMiddleClick comes from middleIV and onRightClick from
         * rightRL.
         */
        void onLeftClick();

        void onMiddleClick();

        void onRightClick();
    }
}
