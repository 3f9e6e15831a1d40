/*
 * Connects and disconnects the trade_name text view of a MenuAdapter.HolderType: the constructor
 * finds R.id.trade_name in the source view and stores it in the holder, and unbind clears it
 * again.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class MenuAdapter$HolderType_ViewBinding<T extends MenuAdapter.HolderType> implements Unbinder {
  protected T target;

  @UiThread
  public MenuAdapter$HolderType_ViewBinding(T target, View source) {
    this.target = target;

    target.trade_name = Utils.findRequiredViewAsType(source, R.id.trade_name, "field 'trade_name'", StretchTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws and unbind works once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.trade_name = null;

    this.target = null;
  }
}
