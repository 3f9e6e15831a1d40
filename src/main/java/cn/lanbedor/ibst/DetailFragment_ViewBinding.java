/*
 * Assigns the detail fragment's two images and its lesson list from the layout on bind, and nulls
 * all three on unbind, dropping the fragment reference last.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for DetailFragment. It holds the target until unbind.
 */
public class DetailFragment_ViewBinding<T extends DetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DetailFragment_ViewBinding(T target, View source) {
    this.target = target;
    // Each lookup throws if its view is missing or of another type, so a layout without any of the
    // three ids fails when the fragment binds.
    target.subjectInfoPic = Utils.findRequiredViewAsType(source, R.id.subject_info_pic, "field 'subjectInfoPic'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ry_detail, "field 'mRecyclerView'", RecyclerView.class);
    target.classPic = Utils.findRequiredViewAsType(source, R.id.class_pic, "field 'classPic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.subjectInfoPic = null;
    target.mRecyclerView = null;
    target.classPic = null;
    this.target = null;
  }
}
