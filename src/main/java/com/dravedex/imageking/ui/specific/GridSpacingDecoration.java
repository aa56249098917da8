package com.dravedex.imageking.ui.specific;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.utils.DensityUtils;

/**
 * Grid spacing: 15dp on the outer edges, 5dp on the inner side of each cell (a 10dp gutter), 10dp
 * above each item. The column count is the GridLayoutManager's (two on most screens, three on the
 * VIP goods).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int pos = parent.getChildAdapterPosition(view);
        // During removal getChildAdapterPosition can return -1. In Java -1 % n is -1, so such a
        // view gets inner padding on its left.
        int column = pos % spanCount;
        outRect.left = DensityUtils.dp2px(AppAplication.getInstance(), column == 0 ? 15.0f : 5.0f);
        outRect.right = DensityUtils.dp2px(AppAplication.getInstance(), column == spanCount - 1 ? 15.0f : 5.0f);

        outRect.top = DensityUtils.dp2px(AppAplication.getInstance(), 10.0f);
    }
}
