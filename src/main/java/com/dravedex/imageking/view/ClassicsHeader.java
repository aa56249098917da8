package com.dravedex.imageking.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.c_2;
import com.dravedex.imageking.R;

import d.e0_2;
import d.j_2;

import i5.i_2;
import i5.k_2;
import i5.l_2;

import j5.b_2;

/**
 * 经典下拉刷新头部
 */
@SuppressLint("RestrictedApi")
public class ClassicsHeader extends LinearLayout implements i_2 {

    private TextView titleText;
    private ImageView progressView;
    private ImageView arrowView;
    private com.scwang.smartrefresh.layout.internal.a_2 progressDrawable;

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

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        progressDrawable = new com.scwang.smartrefresh.layout.internal.a_2();
        progressView = new ImageView(context);
        progressView.setImageDrawable(progressDrawable);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.class_arrow_down_up);

        addView(progressView, c_2.b(20.0F), c_2.b(20.0F));
        addView(arrowView, c_2.b(20.0F), c_2.b(20.0F));
        addView(new View(context), c_2.b(10.0F), c_2.b(20.0F));
        addView(titleText, -2, -2);
        setMinimumHeight(c_2.b(60.0F));
    }

    @Override
    @e0_2
    public View getView() {
        return ClassicsHeader.this;
    }

    @Override
    public j5.c_2 getSpinnerStyle() {
        return j5.c_2.Translate;
    }

    @Override
    public void setPrimaryColors(@j_2 int... colors) {

    }

    @Override
    public void l(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void p(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void k(k_2 refreshKernel, int height, int maxDragHeight) {

    }

    @Override
    public void b(l_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void f(float percent, int offset, int height) {

    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public void i(l_2 refreshLayout, b_2 oldState, b_2 newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText("下拉刷新列表");
                arrowView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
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
    public void m(l_2 refreshLayout, int height, int maxDragHeight) {
        progressDrawable.start();
    }

    @Override
    public int v(l_2 refreshLayout, boolean success) {
        progressDrawable.stop();
        if (success) {
            titleText.setText("刷新完成");
        } else {
            titleText.setText("刷新失败");
        }
        return 10;
    }
}
