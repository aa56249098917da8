/*
 * Lays out children as a normal FrameLayout, then moves one registered frame view to bounds stored
 * from outside, overriding the place FrameLayout gave it.
 */
package com.dravedex.imageking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragFrameLayout extends FrameLayout {
    private FrameLayout frameView;

    /**
     * -1 marks the bounds as unset. Only frameLeft is checked, so a left bound of exactly -1 also
     * counts as unset.
     */
    private int frameLeft=-1;
    private int frameTop=-1;
    private int frameRight=-1;
    private int frameBottom=-1;

    public DragFrameLayout(@NonNull Context context) {
        super(context);
    }

    public DragFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Coordinates are relative to this layout, and nothing requests a layout here, so the bounds
     * apply at the next layout pass. Example: (10, 20, 110, 220) puts the frame view at 10,20 with
     * a 100 by 200 size.
     */
    public void setFrameBounds(int left, int top, int right, int bottom){
        this.frameLeft = left;
        this.frameTop = top;
        this.frameRight = right;
        this.frameBottom = bottom;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(frameView!=null && frameLeft!=-1){
            frameView.layout(frameLeft,frameTop,frameRight,frameBottom);
        }
    }

    public void setFrameView(FrameLayout frameView) {
        this.frameView = frameView;
    }
}
