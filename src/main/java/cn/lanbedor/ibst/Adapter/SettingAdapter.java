/*
 * Displays settings entries, each a pair of a drawable id and a label. onCreate inflates
 * item_setting into a HolderSubject, and ButterKnife fills its image and text fields in the
 * constructor. onBind passes the holder to bindSubject, which sets the icon as a background and
 * writes the label.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class SettingAdapter extends BaseRecyclerAdapter<Pair<Integer, String>> {

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new HolderSubject(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        bindSubject((HolderSubject)viewHolder,realPosition);
    }

    private void bindSubject(HolderSubject holder, int position) {
        // first must be a valid drawable id; it is unboxed from Integer, so a null first throws
        // here.
        holder.trade_pic.setBackgroundResource(getmDatas().get(position).first);
        // A null or empty label clears the text, so a recycled view keeps no earlier label.
        if (!TextUtils.isEmpty(getmDatas().get(position).second)){
            holder.trade_tv.setText(getmDatas().get(position).second);
        }else{
            holder.trade_tv.setText("");
        }
    }


    public class HolderSubject extends RecyclerView.ViewHolder{

        @BindView(R.id.trade_pic)
        ImageView trade_pic;

        @BindView(R.id.trade_tv)
        StretchTextView trade_tv;

        public HolderSubject(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Every setting item gets the same width and height, from the setting_width and
            // setting_height integer resources, applied once when the holder is made.
            DensityUtil.getInstance().MeasureWidth(itemView,R.integer.setting_width);
            DensityUtil.getInstance().MeasureHeight(itemView,R.integer.setting_height);
        }
    }
}
