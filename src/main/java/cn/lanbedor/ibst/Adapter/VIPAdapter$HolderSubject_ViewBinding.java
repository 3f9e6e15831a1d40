/*
 * Wires the price, ori_price and name text views of a VIPAdapter.HolderSubject to views found in
 * its item layout, and clears them again on unbind. The constructor must run before unbind, and a
 * second unbind throws.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class VIPAdapter$HolderSubject_ViewBinding<T extends VIPAdapter.HolderSubject> implements Unbinder {
  protected T target;

  @UiThread
  public VIPAdapter$HolderSubject_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view found is not a
    // StretchTextView.
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", StretchTextView.class);
    target.ori_price = Utils.findRequiredViewAsType(source, R.id.ori_price, "field 'ori_price'", StretchTextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", StretchTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.price = null;
    target.ori_price = null;
    target.name = null;

    // Clearing target makes the check above throw on any repeated unbind.
    this.target = null;
  }
}
