/*
 * Binds each Free entry to an item_free tile and loads its picture from url; the span size fixes
 * how many tiles fit in a grid row.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * Free lessons, one picture each; the free type tabs sit above them as a header row.
 */
public class FreeAdapter extends BaseRecyclerAdapter<Free> {

    /** Five lessons a row. */
    @Override
    public int getSpanSize(int realPosition, int spanCount) {
        // Integer division, so with a span count of 10 each lesson takes 2 cells and five fill a
        // row; the span count must be a multiple of 5 for the row to fill exactly.
        return spanCount / 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new FreeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        FreeHolder holder = (FreeHolder) viewHolder;
        // Only the picture is bound; lid, cid and typeId are not read here.
        GlideUtils.getInstance(holder.itemView.getContext()).loadImageView(getmDatas().get(realPosition).getUrl(), holder.freePic);
    }

    private class FreeHolder extends RecyclerView.ViewHolder {
        ImageView freePic;

        FreeHolder(View itemView) {
            super(itemView);
            freePic = (ImageView) itemView.findViewById(R.id.free_pic);
        }
    }
}
