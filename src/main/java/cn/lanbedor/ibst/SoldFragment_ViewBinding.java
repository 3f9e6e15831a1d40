/*
 * Binds SoldFragment's one RecyclerView by id from the inflated view and nulls it again on unbind,
 * dropping the fragment reference.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for SoldFragment. It holds the target until unbind.
 */
public class SoldFragment_ViewBinding<T extends SoldFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SoldFragment_ViewBinding(T target, View source) {
    this.target = target;
    // Throws at bind time if the layout has no ry_list of RecyclerView type.
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.ry_list, "field 'mRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mRecycleView = null;
    this.target = null;
  }
}
