/*
 * Assigns the fragment's recyclerView view to mRecyclerView on bind, and on unbind clears the
 * field and the reference to the target.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for BoughtFragment. It holds the target until unbind.
 */
public class BoughtFragment_ViewBinding<T extends BoughtFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BoughtFragment_ViewBinding(T target, View source) {
    this.target = target;
    // Throws if the layout has no recyclerView view or if that view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mRecyclerView = null;
    this.target = null;
  }
}
