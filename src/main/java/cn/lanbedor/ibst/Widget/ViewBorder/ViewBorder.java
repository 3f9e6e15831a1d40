package cn.lanbedor.ibst.Widget.ViewBorder;

import android.view.View;

/**
 * View Border
 */
public interface ViewBorder {
    /**
     * Called when a view is attached to the ViewBorder.
     *
     * @param viewBorder The ViewBorder that view attach.
     * @param view       The view that attached to the ViewBorder.
     */
    void onAttach(View viewBorder, View view);

    /**
     * Called when a view is detached from the ViewBorder.
     *
     * @param viewBorder The ViewBorder that view attach.
     */
    void onDetach(View viewBorder);

    /**
     * Called when the focus moves between views.
     *
     * @param viewBorder The view border.
     * @param oldFocus   The view that lost focus.
     * @param newFocus   The view that got focus.
     */
    void onFocusChanged(View viewBorder, View oldFocus, View newFocus);

    /**
     * Called when view control by {@link ViewBorder} changed it's layout parameters
     * like position, width or height.
     *
     * @param viewBorder The view border that attach to changed view.
     * @param view       The changed view.
     */
    void onLayout(View viewBorder, View view);

    /**
     * View touch mode changed.
     *
     * @param viewBorder The view border that attach to view which touch mode changed.
     * @param view       The view which touch mode changed.
     * @param isTouch    Whether the view in touch mode.
     */
    void onTouchModeChanged(View viewBorder, View view, boolean isTouch);

    /**
     * The scroll position of view has been changed.
     *
     * @param viewBorder The view border that attach to view which has been scrolled.
     * @param view       The view which has been scrolled.
     */
    void onScrollChanged(View viewBorder, View view);
}
