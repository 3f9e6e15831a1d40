/*
 * Binds Active entries to full-width item_active rows and loads each banner from flash_url; null
 * entries are allowed in the list.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * The mine page: the tile row as a header, then the activity banner (null when no activity was
 * loaded, then the banner stays empty).
 */
public class MineAdapter extends BaseRecyclerAdapter<Active> {

    @Override
    public int getSpanSize(int realPosition, int spanCount) {
        // Returning the whole span count puts every banner alone on its row, whatever the grid's
        // column count.
        return spanCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new ActiveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        Active active = getmDatas().get(realPosition);
        // A null entry skips loading and leaves the image as it was, so a missing activity still
        // takes its row without failing.
        if (active != null) {
            GlideUtils.getInstance(viewHolder.itemView.getContext()).loadImageView(active.getFlash_url(),
                    ((ActiveHolder) viewHolder).activePic);
        }
    }

    private class ActiveHolder extends RecyclerView.ViewHolder {
        ImageView activePic;

        ActiveHolder(View itemView) {
            super(itemView);
            activePic = (ImageView) itemView.findViewById(R.id.active_pic);
        }
    }
}
