/*
 * Changes the drawing order so the focused child is drawn last, letting its enlarged view overlap
 * its neighbours instead of being hidden behind them.
 */
package cn.lanbedor.ibst.Widget.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView for the D-pad: the focused child is drawn last, so its focus enlargement is not
 * covered by its neighbours.
 */
public class TvRecyclerView extends RecyclerView {

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag the framework never calls getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int index = focused == null ? -1 : indexOfChild(focused);
        if (index < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return index;
        }
        // Children after the focused one move up one slot; with 5 children and focus at index 2,
        // the order is 0, 1, 3, 4, 2.
        return i < index ? i : i + 1;
    }
}
