/*
 * Holds a section header row: the constructor looks up the tvHeader text view into tvGroup and
 * sets the row height from the title_height integer resource, leaving the text to whatever code
 * binds it.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class TitleHolder extends RecyclerView.ViewHolder {

    StretchTextView tvGroup;

    public TitleHolder(View inflate) {
        super(inflate);
        tvGroup = (StretchTextView) itemView.findViewById(R.id.tvHeader);
        DensityUtil.getInstance().MeasureHeight(itemView,R.integer.title_height);
    }
}
