package com.dravedex.imageking.ui.specific;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.utils.DensityUtils;

/**
 * Two-column spacing: 15dp on the outer edge, 5dp on the inner side of each cell (a 10dp gutter),
 * 10dp above each item.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Must match the GridLayoutManager span count.
     */
    private int spanCount = 2;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // During removal getChildAdapterPosition can return -1. In Java -1 % 2 is -1, so such a
        // view gets right-column padding.
        if (pos % spanCount == 0) {
            outRect.left = DensityUtils.dp2px(AppAplication.getInstance(), 15.0f);
            outRect.right = DensityUtils.dp2px(AppAplication.getInstance(), 5.0f);
        } else {
            outRect.left = DensityUtils.dp2px(AppAplication.getInstance(), 5.0f);
            outRect.right = DensityUtils.dp2px(AppAplication.getInstance(), 15.0f);
        }

        outRect.top = DensityUtils.dp2px(AppAplication.getInstance(), 10.0f);
    }
}
