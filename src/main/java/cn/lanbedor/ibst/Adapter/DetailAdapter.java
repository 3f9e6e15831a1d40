/*
 * Shows each lesson label from the data list and colours its tile open or locked by comparing its
 * index with the open count set from outside.
 */
package cn.lanbedor.ibst.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;

/**
 * Lesson numbers of a subject; lessons at or past the open count are drawn as locked.
 */
public class DetailAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Starts at 0, so every lesson is drawn locked until setOpen is called.
     */
    private int open;

    public void setOpen(int open) {
        // Only stores the count; tiles already bound keep their colour until the list is redrawn.
        this.open = open;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new LessonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition) {
        LessonHolder holder = (LessonHolder) viewHolder;
        holder.idNum.setText(getmDatas().get(realPosition));
        // With open 3, indices 0 to 2 get lesson_open and index 3 onward gets lesson_locked.
        holder.itemView.setBackgroundResource(realPosition < open ? R.color.lesson_open : R.color.lesson_locked);
    }

    private class LessonHolder extends RecyclerView.ViewHolder {
        TextView idNum;

        LessonHolder(View itemView) {
            super(itemView);
            idNum = (TextView) itemView.findViewById(R.id.id_num);
        }
    }
}
