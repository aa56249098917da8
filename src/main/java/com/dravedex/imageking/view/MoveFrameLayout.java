/*
 * A FrameLayout that can be switched to take every touch event away from its children.
 */
package com.dravedex.imageking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 允许移动时拦截所有触摸事件
 */

public class MoveFrameLayout extends FrameLayout {
    private boolean moveEnabled=false;

    public MoveFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MoveFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled, this returns true for every event, so children get a cancel and this
        // layout's own onTouchEvent handles the gesture. While disabled, the usual FrameLayout
        // rules apply.
        if(moveEnabled){
            return true;
        }else{
            return super.onInterceptTouchEvent(ev);
        }

    }

    public void setMove(boolean move){
        this.moveEnabled=move;
    }
}
