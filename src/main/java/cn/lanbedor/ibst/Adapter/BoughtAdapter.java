/*
 * Binds each bought Subject to a tile inflated from item_bought, loading its picture through
 * GlideUtils and setting its name; list storage and positions come from BaseRecyclerAdapter.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * Bought subjects: each tile shows the subject's picture and name.
 */
public class BoughtAdapter extends BaseRecyclerAdapter<Subject> {

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new HolderSubject(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bought, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        HolderSubject holder = (HolderSubject) viewHolder;
        // realPosition is used as a direct index into getmDatas(), so it counts data entries only.
        Subject subject = getmDatas().get(realPosition);
        GlideUtils.getInstance(holder.itemView.getContext()).loadImageView(subject.getPic_url(), holder.pic);
        holder.name.setText(subject.getName());
    }

    /**
     * Looks both views up once when the holder is made, so binding only sets content on recycled
     * tiles.
     */
    private static class HolderSubject extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView name;

        HolderSubject(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.bought_pic);
            name = (TextView) itemView.findViewById(R.id.bought_name);
        }
    }
}
