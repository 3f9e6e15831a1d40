/*
 * Binds and releases Html5Fragment's two view fields. The constructor looks up each required view
 * by id in source and casts it, and unbind nulls both fields and drops the target, throwing if
 * called twice.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Html5Fragment_ViewBinding<T extends Html5Fragment> implements Unbinder {
  protected T target;

  @UiThread
  public Html5Fragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or has another view type,
    // naming the field in its message.
    target.webViewLayout = Utils.findRequiredViewAsType(source, R.id.webViewLayout, "field 'webViewLayout'", LinearLayout.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webViewLayout = null;
    target.rlLoading = null;

    this.target = null;
  }
}
