/*
 * Binds the eight views that UserCenterFragment uses. The constructor looks up each ID in the
 * inflated layout and assigns the view to the matching field, and unbind sets every field back to
 * null. Each lookup is required, so a layout that lacks one of these IDs, or holds another view
 * type under it, fails while binding, with the quoted field name in the message.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class UserCenterFragment_ViewBinding<T extends UserCenterFragment> implements Unbinder
{
  protected T target;

  @UiThread
  public UserCenterFragment_ViewBinding(T target, View source) {
    this.target = target;
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", StretchTextView.class);
    target.vip = Utils.findRequiredViewAsType(source, R.id.vip, "field 'vip'", StretchTextView.class);
    target.vip1 = Utils.findRequiredViewAsType(source, R.id.vip1, "field 'vip1'", StretchTextView.class);
    target.vip2 = Utils.findRequiredViewAsType(source, R.id.vip2, "field 'vip2'", StretchTextView.class);
    target.vip3 = Utils.findRequiredViewAsType(source, R.id.vip3, "field 'vip3'", StretchTextView.class);
    target.boundPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'boundPhone'", StretchTextView.class);
    target.boundQrCode = Utils.findRequiredViewAsType(source, R.id.boundQrCode, "field 'boundQrCode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.head = null;
    target.name = null;
    target.vip = null;
    target.vip1 = null;
    target.vip2 = null;
    target.vip3 = null;
    target.boundPhone = null;
    target.boundQrCode = null;
    // Clearing target makes the check above fail on any later call.
    this.target = null;
  }
}
