/*
 * Lists menu labels given as strings. onCreate inflates item_menu into a HolderType, whose
 * ButterKnife binding fills trade_name, and onBind casts the holder back and writes the string at
 * that position into it.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;

public class MenuAdapter extends BaseRecyclerAdapter<String> {


	private static final String TAG = MenuAdapter.class.getSimpleName();

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
			return new HolderType(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
	}

	@Override
	public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
		bindType((HolderType)viewHolder,realPosition);
	}


	private void bindType(HolderType holder, int position) {
		// The text is replaced on every bind, so a recycled holder shows only its current label.
		holder.trade_name.setText(getmDatas().get(position));
	}

	public class HolderType extends RecyclerView.ViewHolder{

		@BindView(R.id.trade_name)
		StretchTextView trade_name;

		public HolderType(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// Only the height is set, from menuHeight; the width stays as the layout defines it.
			DensityUtil.getInstance().MeasureHeight(itemView,R.integer.menuHeight);
		}
	}
	
}
