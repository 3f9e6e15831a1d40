/*
 * Shows (Sold, BuyInfo) pairs as VIP items. onCreate inflates item_vip into a HolderSubject.
 * onBind parses the Sold's extra string to pick a background and stores the original price on the
 * holder before calling bindSubject, which fills the texts. The current price comes from the
 * BuyInfo and the name from the Sold, so bindSubject relies on onBind having set origin_price
 * first.
 */
package cn.lanbedor.ibst.Adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class VIPAdapter extends BaseRecyclerAdapter<Pair<Sold,BuyInfo>> {


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new HolderSubject(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vip,parent,false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder h, int position) {
        Sold sold= getmDatas().get(position).first;
        // extra holds comma-separated "key:value" pairs: first the type, then the original price
        String extra=sold.getExtra();
        // Example: extra "a:2,b:30" gives type "2" and o_price "30". An extra with no comma, or
        // with a part lacking a value after its colon, throws ArrayIndexOutOfBoundsException.
        String type=extra.split(",")[0].split(":")[1];
        String o_price=extra.split(",")[1].split(":")[1];
        // Only type "2" gets the second selector; every other value falls back to the first.
        if(type.equals("2"))
            h.itemView.setBackgroundResource(R.drawable.vip_background_selector2);
        else
            h.itemView.setBackgroundResource(R.drawable.vip_background_selector1);
        ((HolderSubject) h).origin_price=o_price;
        bindSubject((HolderSubject) h, position);
    }

    private void bindSubject(HolderSubject holder, int position) {
        String unit="元";
        String price=String.valueOf(getmDatas().get(position).second.getPrice())+unit;
        SpannableString price2=new SpannableString(price);
        // Shrinks the unit to half size: price 30 gives "30元", with the span over indices 2 to 3.
        price2.setSpan(new RelativeSizeSpan(0.5f),price.indexOf(unit),price.indexOf(unit)+unit.length(), 0);
        holder.price.setText(price2);
        // An empty, zero or negative original price clears the label. A non-numeric one makes
        // Integer.valueOf throw NumberFormatException.
        if(holder.origin_price.length()>0){
            int ori_pr=Integer.valueOf(holder.origin_price);
            if(ori_pr>0){
                price="原价:"+ori_pr+unit;
                price2=new SpannableString(price);
                price2.setSpan(new RelativeSizeSpan(0.6f),price.indexOf(unit),price.indexOf(unit)+unit.length(), 0);
                holder.ori_price.setText(price2);
                // OR-ing adds strike-through while keeping the paint's other flags.
                holder.ori_price.getPaint().setFlags(holder.ori_price.getPaint().getFlags() | Paint. STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.ori_price.setText("");
            }
        }else{
            holder.ori_price.setText("");
        }


        holder.name.setText(getmDatas().get(position).first.getName());
    }

    public class HolderSubject extends RecyclerView.ViewHolder{

        @BindView(R.id.price)
        StretchTextView price;
        @BindView(R.id.ori_price)
        StretchTextView ori_price;
        @BindView(R.id.name)
        StretchTextView name;
        /**
         * Set by onBind from the Sold's extra and read by bindSubject, so it holds the value for
         * the row bound last.
         */
        String origin_price;

        public HolderSubject(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Sizes each inflated item from the vip_item_w and vip_item_h integer resources.
            DensityUtil.getInstance().MeasureWidth(itemView, R.integer.vip_item_w);
            DensityUtil.getInstance().MeasureHeight(itemView, R.integer.vip_item_h);
        }
    }


}
