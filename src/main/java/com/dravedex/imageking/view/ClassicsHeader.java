/*
 * A pull-to-refresh header for SmartRefreshLayout that shows a spinner, a flip arrow and a status
 * text in a centered row. The refresh layout drives it: onStateChanged swaps the text and switches
 * which of arrow and spinner is visible, onStartAnimator starts the spinner drawable, and onFinish
 * stops it and shows the result text. The drag and color callbacks are empty, so the header reacts
 * only to state changes, not to drag distance.
 */
package com.dravedex.imageking.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.dravedex.imageking.R;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * 经典下拉刷新头部
 */
@SuppressLint("RestrictedApi")
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private TextView titleText;
    private ImageView progressView;
    private ImageView arrowView;
    private ProgressDrawable progressDrawable;

    public ClassicsHeader(Context context) {
        super(context);
        initViews(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the row in code: spinner and arrow each 20dp square, then a blank 10dp spacer, then
     * the title. The 60dp minimum height keeps the row that tall even before any text is set.
     */
    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        progressDrawable = new ProgressDrawable();
        progressView = new ImageView(context);
        progressView.setImageDrawable(progressDrawable);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.class_arrow_down_up);

        addView(progressView, DensityUtil.dp2px(20.0F), DensityUtil.dp2px(20.0F));
        addView(arrowView, DensityUtil.dp2px(20.0F), DensityUtil.dp2px(20.0F));
        addView(new View(context), DensityUtil.dp2px(10.0F), DensityUtil.dp2px(20.0F));
        addView(titleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setMinimumHeight(DensityUtil.dp2px(60.0F));
    }

    @Override
    @NonNull
    public View getView() {
        return ClassicsHeader.this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content rather than stay fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel refreshKernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None shares the pull branch, so after a refresh ends the text resets, the spinner hides
        // and the arrow rotates back to 0. ReleaseToRefresh flips the arrow by animating it to 180
        // degrees. States not listed leave the current display unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText("下拉刷新列表");
                arrowView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
            // The spinner only becomes visible here; its animation is started separately in
            // onStartAnimator.
            case Refreshing:
                titleText.setText("正在刷新");
                progressView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText("松开刷新列表");
                arrowView.animate().rotation(180);
                break;
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Pairs with the start in onStartAnimator so the spinner drawable stops animating once the
        // refresh is over.
        progressDrawable.stop();
        if (success) {
            titleText.setText("刷新完成");
        } else {
            titleText.setText("刷新失败");
        }
        // The returned value is the delay in milliseconds before the header retracts, so the
        // result text gets 10ms on screen.
        return 10;
    }
}
