/*
 * Shows a list of drawable resource ids as image tiles. onCreate inflates one image layout per
 * holder, whose constructor finds the ImageView and sizes the item, and onBind sets the drawable
 * stored at that position as the image's background.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

public class HRVAdapter extends BaseRecyclerAdapter<Integer> {

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new Item_x2_Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_x2_imageview, parent, false));
    }


    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        onBindItem_x2_HolderHolder((Item_x2_Holder)viewHolder,realPosition);
    }



    private void onBindItem_x2_HolderHolder(Item_x2_Holder holder, int parentPosition) {
        // Each data entry is a drawable resource id used directly as the background; the cast in
        // onBind holds because onCreate only ever makes Item_x2_Holder.
        holder.imageView.setBackgroundResource(getmDatas().get(parentPosition));
    }


    private class Item_x2_Holder extends RecyclerView.ViewHolder{

        ImageView imageView;

        public Item_x2_Holder(View view) {
            super(view);
            imageView = (ImageView) itemView.findViewById(R.id.imageview_item);
            // Width and height come from the freeTypeWidth and freeTypeHeight integer resources,
            // applied once per holder.
            DensityUtil.getInstance().MeasureWidth(itemView,R.integer.freeTypeWidth);
            DensityUtil.getInstance().MeasureHeight(itemView,R.integer.freeTypeHeight);
        }
    }

}
