/*
 * Looks up MainFragment's four views by id in the inflated layout and assigns them to its fields,
 * then clears them on unbind so the fragment holds no views once its view is gone. Make one
 * binding per inflated view; unbind is a one-time call.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import cn.lanbedor.ibst.Widget.RecyclerView.TvRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for MainFragment. It holds the target until unbind.
 */
public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainFragment_ViewBinding(T target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so layout
    // ids and field types must stay in step.
    target.ry_detail = Utils.findRequiredViewAsType(source, R.id.ry_detail_list, "field 'ry_detail'", TvRecyclerView.class);
    target.ry_menu = Utils.findRequiredViewAsType(source, R.id.ry_menu_item, "field 'ry_menu'", TvRecyclerView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundView'", View.class);
    target.vipButton = Utils.findRequiredViewAsType(source, R.id.vip, "field 'vipButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails loudly because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ry_detail = null;
    target.ry_menu = null;
    target.backgroundView = null;
    target.vipButton = null;
    this.target = null;
  }
}
