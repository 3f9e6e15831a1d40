/*
 * Item decoration that pads each item of a grid-based RecyclerView. getItemOffsets passes the
 * grid's orientation to setGridOffset, which puts mSpace along the scroll axis and mEdgeSpace
 * across it. With firstSpaceOpen false, only the bottom and right sides are padded. Linear and
 * staggered managers get no offsets.
 */
package cn.lanbedor.ibst.Widget.RecyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = SpacesItemDecoration.class.getSimpleName();
    private int mSpace;
    private int mEdgeSpace;//the edge margin
    /**
     * Unboxed in setGridOffset, so a null value makes it throw NullPointerException.
     */
    private Boolean firstSpaceOpen;

    public SpacesItemDecoration(int mSpace) {
        this(mSpace, 0, true);
    }

    public SpacesItemDecoration(int mSpace, int mEdgeSpace) {
        this(mSpace, mEdgeSpace, true);
    }

    public SpacesItemDecoration(int mSpace, int mEdgeSpace, Boolean first) {
        this.mSpace = mSpace;
        this.mEdgeSpace = mEdgeSpace;
        firstSpaceOpen = first;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int childPosition = parent.getChildAdapterPosition(view);

        int itemCount = parent.getAdapter().getItemCount();

        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first or grids
        // would take the empty linear branch.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            setGridOffset(((GridLayoutManager) manager).getOrientation()
                    , ((GridLayoutManager) manager).getSpanCount(), outRect, childPosition, itemCount);

        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {

        }

    }

    /**
     * spanCount, childPosition and itemCount are only logged, so every item gets the same offsets.
     * Example, vertical with mSpace 10: with firstSpaceOpen true, two stacked items are 20 apart
     * (10 bottom plus 10 top); with it false, they are 10 apart.
     */
    private void setGridOffset(int orientation, int spanCount, Rect outRect, int childPosition, int itemCount) {
        Log.v(TAG, "spanCount=" + spanCount + " childPosition=" + childPosition + " itemCount=" + itemCount);
        int top, bottom, left, right;
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (firstSpaceOpen) {
                top = mSpace;
                bottom = mSpace;
                left = mEdgeSpace;
                right = mEdgeSpace;
            } else {
                top = 0;
                bottom = mSpace;
                left = 0;
                right = mEdgeSpace;

            }
        } else {
            // Horizontal grids swap the roles: mSpace goes on the left and right, mEdgeSpace on
            // the top and bottom.
            if (firstSpaceOpen) {
                top = mEdgeSpace;
                bottom = mEdgeSpace;
                left = mSpace;
                right = mSpace;
            } else {
                top = 0;
                bottom = mEdgeSpace;
                left = 0;
                right = mSpace;

            }
        }

        outRect.set(left, top, right, bottom);
    }
}
