/*
 * Grid layout manager that keeps D-pad focus on the current item at the grid's edges instead of
 * letting it leave the list. In vertical orientation, onInterceptFocusSearch compares the focused
 * item's span index and size with the span count, and uses checkTop and checkBottom for up and
 * down moves; at an edge it posts the matching focus event through EventUtil and returns the
 * focused view. In horizontal orientation some moves are held without an event. All other moves go
 * to the default search.
 */
package cn.lanbedor.ibst.Widget.RecyclerView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.common.Event;

public class AutoLayoutManager extends GridLayoutManager {
    private static final String TAG = AutoLayoutManager.class.getSimpleName();

    public AutoLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AutoLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    @Override
    public View onInterceptFocusSearch(View focused, int direction) {

        Log.v(TAG, "focused=" + focused);
        int pos = getPosition(focused);
        int count = getItemCount();
        int span = getSpanCount();
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        int LastVisibleItemPosition = findLastVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        int FirstCompletelyVisibleItemPosition=findFirstCompletelyVisibleItemPosition();
        Log.i(TAG, "onInterceptFocusSearch , firstVisibleItemPosition = " + firstVisibleItemPosition +
                "; pos=" + pos + "; count=" + count + "; span=" + span);
        Log.i(TAG, "firstVisibleItemPosition="+firstVisibleItemPosition+"  LastVisibleItemPosition="+LastVisibleItemPosition+
                " lastCompletelyVisibleItemPosition="+lastCompletelyVisibleItemPosition+
                " FirstCompletelyVisibleItemPosition="+FirstCompletelyVisibleItemPosition);
        // The cast expects focused to carry GridLayoutManager layout params, as views laid out by
        // this manager do; in a vertical grid the span index is the item's column.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) focused.getLayoutParams();

        int startSpan = lp.getSpanIndex();
        int spanSize = lp.getSpanSize();
        Log.i(TAG, "onInterceptFocusSearch , startSpan = " + startSpan + "; spanSize=" + spanSize);
        if (getOrientation() == VERTICAL) {
            // Column 0 is the left edge, so a left move posts FocusLeftEvent and returning focused
            // keeps focus in place.
            if (direction == View.FOCUS_LEFT && startSpan == 0) {
                Log.v(TAG, "到达最左边了");
                EventUtil.sendEvent(new Event.FocusLeftEvent(focused));
                return focused;
            } else if (direction == View.FOCUS_RIGHT && (startSpan + spanSize >= span || pos==getItemCount()-1)) {
                Log.v(TAG, "到达最右边了");
                EventUtil.sendEvent(new Event.FocusRightEvent(focused));
                return focused;
            } else if (direction == View.FOCUS_UP && checkTop(pos)) {
                EventUtil.sendEvent(new Event.FocusUpEvent(focused));
                return focused;
            }else if(direction == View.FOCUS_DOWN){
                Log.v(TAG, "VERTICAL  FOCUS_DOWN");
                if(checkBottom(focused)){
                    Log.v(TAG, "到达最下边");
                    EventUtil.sendEvent(new Event.FocusDownEvent(focused));
                    return focused;
                }
            }
        }
        if (getOrientation() == HORIZONTAL) {
            // In horizontal grids, a right move from the last single-span item is held with no
            // event posted.
            if (direction == View.FOCUS_RIGHT && spanSize == 1 && pos == count - 1) {
                Log.v(TAG, "到达最右边了");
                return focused;
            }else if(direction == View.FOCUS_UP  && spanSize == 1){
                Log.v(TAG, "未到达最上边了");
                return focused;
            }else if(direction == View.FOCUS_DOWN){
                Log.v(TAG, "HORIZONTAL  FOCUS_DOWN");
            }
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    /**
     * Reports a top edge only if some visible item before pos has a span index not less than the
     * span count. It walks from the first visible position, and findViewByPosition must return a
     * view for each of them or the call throws.
     */
    private boolean checkTop(int pos) {
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i < pos; i++) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) findViewByPosition(i).getLayoutParams();
            if(lp.getSpanIndex()>=getSpanCount()) {
                Log.v(TAG, "未到达最上边了");
                return true;
            }
        }
        return false;
    }

    /**
     * A down move can be at the bottom only when the last adapter item is laid out. It is true
     * then only if no later item sits in the focused item's column or an earlier one.
     */
    private boolean checkBottom(View focused) {
        int LastVisibleItemPosition = findLastVisibleItemPosition();
        int count = getItemCount();
        if (LastVisibleItemPosition >= count - 1) {

            // When focused is nested in an item view that is a direct child of the RecyclerView,
            // the item's layout params are read from focused's parent.
            if(focused.getParent().getParent() instanceof RecyclerView){
                View pa= (View) focused.getParent();
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) pa.getLayoutParams();
                int pos=lp.getViewLayoutPosition()  ;
                Log.v(TAG, "lp pos="+pos);
                // Scans later items from the end; any with a span index at or below the focused
                // one lies on a lower row. Example: span 3, items 0-4 in rows 0,1,2 and 3,4.
                // Focused item 2 (index 2) finds item 4 at index 1 and returns false. Item 3
                // (index 0) finds only item 4 at index 1 and returns true.
                for(int i=getItemCount()-1;i>pos;i--){
                    GridLayoutManager.LayoutParams lp2 = (GridLayoutManager.LayoutParams) findViewByPosition(i).getLayoutParams();
                    Log.v(TAG, "lp2.getSpanIndex()="+lp2.getSpanIndex()+"  lp.getSpanIndex()="+lp.getSpanIndex());
                    if(lp2.getSpanIndex()<=lp.getSpanIndex()){
                        return false;
                    }
                }
            }else{
                int pos=getPosition(focused);
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) focused.getLayoutParams();
                if(getSpanCount()>1){
                    for(int i=getItemCount()-1;i>pos;i--){
                        GridLayoutManager.LayoutParams lp2 = (GridLayoutManager.LayoutParams) findViewByPosition(i).getLayoutParams();
                        Log.v(TAG, "lp2.getSpanIndex()="+lp2.getSpanIndex()+"  lp.getSpanIndex()="+lp.getSpanIndex());
                        if(lp2.getSpanIndex()<=lp.getSpanIndex()){
                            return false;
                        }
                    }
                }else{
                    // With a single span, any valid position is below the item count, so this path
                    // returns false.
                    if(pos<getItemCount()){
                        return false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the default layout is logged and not rethrown, which
        // ends that layout pass.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }
}
