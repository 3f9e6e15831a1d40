/*
 * Attaches the trade_pic image and trade_tv text views of a SettingAdapter.HolderSubject. The
 * constructor finds both ids in the source view and casts each to its type, and unbind sets both
 * holder fields back to null and drops the target.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class SettingAdapter$HolderSubject_ViewBinding<T extends SettingAdapter.HolderSubject> implements Unbinder {
  protected T target;

  @UiThread
  public SettingAdapter$HolderSubject_ViewBinding(T target, View source) {
    this.target = target;

    target.trade_pic = Utils.findRequiredViewAsType(source, R.id.trade_pic, "field 'trade_pic'", ImageView.class);
    target.trade_tv = Utils.findRequiredViewAsType(source, R.id.trade_tv, "field 'trade_tv'", StretchTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so calling it twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.trade_pic = null;
    target.trade_tv = null;

    this.target = null;
  }
}
