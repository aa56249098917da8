/*
 * Works out the offset for each child from its adapter position. With 5 items, positions 0 to 3
 * get bottom = space and position 4 gets none.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距: space px below every item but the last
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ListItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A child that is being removed reports NO_POSITION (-1), which is below the last index,
        // so it still gets the gap.
        if (adapter != null && position < adapter.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
