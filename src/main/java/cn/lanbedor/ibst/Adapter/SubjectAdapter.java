/*
 * Binds Subject and BuyInfo pairs to item_subject tiles. A single predicate, recommended, decides
 * both the span size and which picture is loaded, so wide tiles always show pic_recommend. Only
 * the Subject half of each pair is read here.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * The subjects of one menu entry, five a row with picture and name; in a subject menu the
 * recommended ones come first, two a row with their recommendation picture.
 */
public class SubjectAdapter extends BaseRecyclerAdapter<Pair<Subject, BuyInfo>> {
    /**
     * Set once per adapter; MENU_ALL turns recommendation off for every tile.
     */
    private final int menuId;

    public SubjectAdapter(int menuId) {
        this.menuId = menuId;
    }

    private boolean recommended(int realPosition) {
        // The adapter keeps list order, so placing recommended subjects first is up to the list
        // passed in.
        return menuId != EnumMenu.MENU_ALL.getId() && getmDatas().get(realPosition).first.isRecommend();
    }

    @Override
    public int getSpanSize(int realPosition, int spanCount) {
        // With a span count of 10, a recommended tile takes 5 cells, two a row, and any other tile
        // takes 2, five a row.
        return recommended(realPosition) ? spanCount / 2 : spanCount / 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new SubjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        SubjectHolder holder = (SubjectHolder) viewHolder;
        Subject subject = getmDatas().get(realPosition).first;
        holder.name.setText(subject.getName());
        GlideUtils.getInstance(holder.itemView.getContext()).loadImageView(
                recommended(realPosition) ? subject.getPic_recommend() : subject.getPic_url(), holder.pic);
    }

    private class SubjectHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView name;

        SubjectHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.subject_pic);
            name = (TextView) itemView.findViewById(R.id.subject_name);
        }
    }
}
