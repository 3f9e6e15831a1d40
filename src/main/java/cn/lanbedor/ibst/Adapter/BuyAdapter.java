/*
 * Flattens grouped sale lists into one row list, where a String is a group title and any other row
 * is a Sold, and lets a GridLayoutManager stretch titles across the row. Binding an item pairs its
 * Sold with a BuyInfo read from DBManager by lid and hands that pair to the click and focus
 * listeners.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages for sale: each group's title on a full-width row, then its items. An item is its Sold
 * with the BuyInfo stored now, read again at each bind, so a purchase shows after a refresh.
 */
public class BuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus, Object data);
    }

    private static final int TYPE_TITLE = 0, TYPE_ITEM = 1;
    /** Group titles (String) and items (Sold) in display order. */
    private final List<Object> rows = new ArrayList<>();
    private OnItemClickListener<Pair<Sold, BuyInfo>> onItemClickListener;
    private OnFocusChangeListener onFocusChangeListener;

    /**
     * Rebuilds rows from scratch: for group A with two items and group B with one, the rows are A,
     * item, item, B, item, so titles sit at positions 0 and 3. Old rows are dropped first and the
     * whole list is redrawn.
     */
    public void setList(List<SoldList> list) {
        rows.clear();
        for (SoldList soldList : list) {
            rows.add(soldList.getType());
            rows.addAll(soldList.getCharacters());
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<Pair<Sold, BuyInfo>> listener) {
        onItemClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        onFocusChangeListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the RecyclerView already has a GridLayoutManager
        // when the adapter is attached, so set the layout manager before the adapter.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 5, a title takes all 5 cells and each item takes one,
                    // so every group starts on a fresh line.
                    return getItemViewType(position) == TYPE_TITLE ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the row's class, so every String row is a title and every other row
        // must be a Sold.
        return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_title, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_buy, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvGroup.setText((String) rows.get(position));
            return;
        }
        ItemHolder item = (ItemHolder) holder;
        Sold sold = (Sold) rows.get(position);
        // The pair is built here and captured by both listeners below, so they report the state
        // seen at this bind.
        final Pair<Sold, BuyInfo> data = new Pair<>(sold, DBManager.getInstance().queryBuyInfo(sold.getLid()));
        GlideUtils.getInstance(item.itemView.getContext()).loadImageView(sold.getPic_url(), item.buy_pic);
        item.name.setText(sold.getName());
        // A getBuy() of 1 shows the bought text; any other value shows the price, so a price of 30
        // shows 30元.
        item.state.setText(data.second.getBuy() == 1 ? item.itemView.getContext().getString(R.string.hasbuy)
                : data.second.getPrice() + "元");
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a listener set after binding is
                // used, and with none set the click is ignored.
                if (onItemClickListener != null) onItemClickListener.onItemClick(v, data);
            }
        });
        item.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onFocusChangeListener != null) onFocusChangeListener.onFocusChange(v, hasFocus, data);
            }
        });
    }

    /**
     * Looks its three views up once; the price view also carries the bought text.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView buy_pic;
        final TextView name, state;

        ItemHolder(View itemView) {
            super(itemView);
            buy_pic = (ImageView) itemView.findViewById(R.id.buy_pic);
            name = (TextView) itemView.findViewById(R.id.goods_name);
            state = (TextView) itemView.findViewById(R.id.goods_price);
        }
    }
}
