/*
 * Supplies card items for a RecyclerView: every row inflates the same card layout. Binding binds
 * no data and only picks a background, one drawable for the first position and another for all the
 * others.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

public class AliLoginAdapter extends BaseRecyclerAdapter{


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new HolderSubject(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview, parent, false));
    }

    private View inflate(ViewGroup parent,int layoutRes){
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }


    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        // Position 0 gets button_tb_login and every other position gets button_untb_login; both
        // branches set a background, so a recycled view never keeps the first item's look.
        if(realPosition == 0) viewHolder.itemView.setBackgroundResource(R.drawable.button_tb_login);
        else viewHolder.itemView.setBackgroundResource(R.drawable.button_untb_login);
    }

    public class HolderSubject extends RecyclerView.ViewHolder{

        public HolderSubject(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Each item view is sized once, when its holder is made, from the login_item_w and
            // login_item_h integer resources through DensityUtil, not again on every bind.
            DensityUtil.getInstance().MeasureWidth(itemView,R.integer.login_item_w);
            DensityUtil.getInstance().MeasureHeight(itemView,R.integer.login_item_h);
        }
    }

}
