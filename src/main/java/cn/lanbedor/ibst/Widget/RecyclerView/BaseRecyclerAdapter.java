package cn.lanbedor.ibst.Widget.RecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a data list with optional header rows, each a full-width nested RecyclerView with
 * its own adapter. Items are focusable; clicks and focus changes reach the listeners with the
 * index into the data list (headers excluded) and its data.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 100000;
    private final List<T> mDatas = new ArrayList<>();
    private final SparseArray<BaseRecyclerAdapter> mHeaders = new SparseArray<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private OnFocusChangeListener<T> mOnFocusChangeListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    public interface OnFocusChangeListener<T> {
        void onFocusChange(View view, boolean hasFocus, int position, T data);
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int realPosition);

    /** Columns an item takes in a grid; headers take the whole row. */
    public int getSpanSize(int realPosition, int spanCount) {
        return 1;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener<T> listener) {
        mOnFocusChangeListener = listener;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    public void addDatas(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void updateData(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void append(List<T> datas) {
        int start = mHeaders.size() + mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    /** Adds a header row at the given header position holding a nested list with the adapter. */
    public void addRecyclerView(int position, BaseRecyclerAdapter adapter) {
        mHeaders.put(position, adapter);
        notifyDataSetChanged();
    }

    public boolean haveHeaderView() {
        return mHeaders.size() > 0;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mHeaders.size() ? TYPE_HEADER + position : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            RecyclerView nested = new RecyclerView(parent.getContext());
            nested.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            nested.setLayoutManager(new GridLayoutManager(parent.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
            nested.setAdapter(mHeaders.valueAt(viewType - TYPE_HEADER));
            return new RecyclerView.ViewHolder(nested) {
            };
        }
        RecyclerView.ViewHolder holder = onCreate(parent, viewType);
        holder.itemView.setFocusable(true);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < mHeaders.size()) {
            return;
        }
        onBind(holder, position - mHeaders.size());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int real = holder.getAdapterPosition() - mHeaders.size();
                if (mOnItemClickListener != null && real >= 0) {
                    mOnItemClickListener.onItemClick(v, real, mDatas.get(real));
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int real = holder.getAdapterPosition() - mHeaders.size();
                if (mOnFocusChangeListener != null && real >= 0) {
                    mOnFocusChangeListener.onFocusChange(v, hasFocus, real, mDatas.get(real));
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < mHeaders.size() ? manager.getSpanCount()
                            : BaseRecyclerAdapter.this.getSpanSize(position - mHeaders.size(), manager.getSpanCount());
                }
            });
        }
    }
}
