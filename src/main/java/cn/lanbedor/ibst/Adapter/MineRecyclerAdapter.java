/*
 * Each tile's background is the drawable id stored in the list, and its label is filled from the
 * login state in PreferencesUtility at bind time.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * The mine page tiles, each a drawable id. Tile 0 is the login entry and shows the user's nickname
 * once logged in.
 */
public class MineRecyclerAdapter extends BaseRecyclerAdapter<Integer> {

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        TileHolder holder = (TileHolder) viewHolder;
        holder.itemView.setBackgroundResource(getmDatas().get(realPosition));
        // The label is reset to empty for every tile, so a recycled holder never keeps a nickname
        // from tile 0.
        String name = "";
        PreferencesUtility preferences = PreferencesUtility.getInstance(holder.itemView.getContext());
        // Login is read on each bind, so the tile shows the nickname only once it is rebound after
        // a login.
        if (realPosition == 0 && preferences.checkUserLogin()) {
            User user = preferences.getLoginUser();
            // A missing user or a null nickname leaves the label empty.
            name = user == null || user.getNickname() == null ? "" : user.getNickname();
        }
        holder.mineName.setText(name);
    }

    private class TileHolder extends RecyclerView.ViewHolder {
        TextView mineName;

        TileHolder(View itemView) {
            super(itemView);
            mineName = (TextView) itemView.findViewById(R.id.mine_name);
        }
    }
}
