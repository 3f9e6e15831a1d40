/*
 * Lists purchased subjects from the local database in a five-column vertical grid with one entry
 * per lid, and opens the detail screen for a clicked subject. On the first layout pass, focus goes
 * to the first item, or to the one after the header if there is one. The focus listener tracks the
 * last focused item. saveStateToArguments stores that item's adapter position and the first
 * visible position in the arguments, and restoreState turns the two back into a child index to
 * refocus.
 */
package cn.lanbedor.ibst;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.BoughtAdapter;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.AutoLayoutManager;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoughtFragment extends UIFragment {
    private View focusView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        AutoLayoutManager layoutManager = new AutoLayoutManager(getHoldingActivity(), 5);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setFocusable(false);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.getInstance().getXpx(getContext(), R.integer.mEdgeSpace), DensityUtil.getInstance().getXpx(getContext(), R.integer.mSpace)));

    }


    @Override
    protected void initData() {

        BoughtAdapter mAdapter = new BoughtAdapter();
        List<Subject> newList = DBManager.getInstance().queryBought();
        // keep only the first subject for each lid
        Set set = new HashSet<>();
        List<Subject> list = new ArrayList<>();
        for (Subject cd : newList) {
            if (set.add(cd.getLid())) {
                list.add(cd);
            }
        }
        mAdapter.addDatas(list);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Subject>() {
            @Override
            public void onItemClick(View view, int position, Subject data) {
                addFragment(DetailFragment.newInstance(data.getLid()));
            }
        });
        mAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                if (hasFocus) {
                    focusView = view;
                }
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // With a header view, child 0 is the header, so the first real item is child 1.
        final int focusPosition = mAdapter.haveHeaderView() ? 1 : 0;
        // Fires on every layout pass; isFirstDraw makes the focus request happen only once, on the
        // first pass where that child exists.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = mRecyclerView.getLayoutManager().getChildAt(focusPosition);
                if (view != null && isFirstDraw) {
                    view.requestFocus();
                    isFirstDraw = false;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bought;
    }

    @Override
    protected void restoreState() {
        View view = null;
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so when nothing was saved this resolves
            // to child 0.
            int position = getArguments().getInt("ID");
            int firstVisibleItemPosition = getArguments().getInt("firstVisibleItemPosition");
            // getChildAt indexes attached children, not adapter positions: saved position 12 with
            // first visible 10 gives child 2. A null child leaves focus unchanged.
            view = mRecyclerView.getLayoutManager().getChildAt(position - firstVisibleItemPosition);
        }
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    protected void saveStateToArguments() {
        super.saveStateToArguments();
        // Saves only while the tracked view is still a direct child of this list, so a detached or
        // foreign view is skipped.
        if (getArguments() != null && focusView != null && focusView.getParent() == mRecyclerView) {
            RecyclerView ry = (RecyclerView) focusView.getParent();
            int id = ry.getLayoutManager().getPosition(focusView);
            // Requires the layout manager to be a GridLayoutManager, because
            // findFirstVisibleItemPosition comes from that type.
            int firstVisibleItemPosition = ((GridLayoutManager) ry.getLayoutManager()).findFirstVisibleItemPosition();
            getArguments().putInt("ID", id);
            getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
        }
    }

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;


    /**
     * Set to false after the first focus request in the layout listener, and never reset.
     */
    boolean isFirstDraw = true;

}
