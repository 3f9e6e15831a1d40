/*
 * Shows a two-pane TV screen: a vertical menu on the left (ry_menu) and a detail grid on the right
 * (ry_detail) that is rebuilt for whichever menu item gains focus. The presenter loads data and
 * calls back showMenu, showSubjects, showFree, updateFree, onVideoUrl and showError, while the
 * "mine" section is built locally. Subject and free lists are kept whole and shown a page at a
 * time, with the scroll listener appending the next page when the last item comes fully into view.
 * Focus moves between panes through event-bus focus events. The focused item's position is saved
 * to the arguments and used to refocus it when the fragment's state is restored.
 */
package cn.lanbedor.ibst;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.FreeAdapter;
import cn.lanbedor.ibst.Adapter.HRVAdapter;
import cn.lanbedor.ibst.Adapter.MenuAdapter;
import cn.lanbedor.ibst.Adapter.MineAdapter;
import cn.lanbedor.ibst.Adapter.MineRecyclerAdapter;
import cn.lanbedor.ibst.Adapter.SubjectAdapter;
import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.MainView;
import cn.lanbedor.ibst.Presenter.MainPresenter;
import cn.lanbedor.ibst.Presenter.impl.MainPresenterImpl;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.AutoLayoutManager;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;
import cn.lanbedor.ibst.Widget.RecyclerView.TvRecyclerView;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Event;
import cn.lanbedor.ibst.common.Platconst;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view; mPresenter is created in initData, so presenter callbacks arrive
 * only after that.
 */
public class MainFragment extends UIFragment implements MainView {

    @BindView(R.id.ry_detail_list)
    TvRecyclerView ry_detail;
    @BindView(R.id.ry_menu_item)
    TvRecyclerView ry_menu;
    @BindView(R.id.background)
    View backgroundView;
    @BindView(R.id.vip)
    ImageView vipButton;


    /**
     * Last item view that gained focus in either pane; saveStateToArguments reads it to find which
     * grid position to refocus later.
     */
    private View focusView;
    /**
     * Paging switch: when true, lists are shown loadPageNum items at a time and the scroll
     * listener appends more; when false, whole lists go to the adapters at once.
     */
    private boolean openBatchPrc = true;
    /**
     * Set when a page load starts and cleared when a full page was appended, when a menu item
     * gains focus, or when updateFree arrives; while set, onScrolled starts no further load.
     */
    private boolean isLoadingMore = false;
    /**
     * Page size for subject and free lists, shared by every instance because it is static.
     */
    private static int loadPageNum = 20;

    private MainPresenter mPresenter;
    private FreeAdapter mFreeAdapter;

    private MenuAdapter mMenuAdapter;

    private SubjectAdapter mSubjectAdapter;
    private MineRecyclerAdapter mineRecyclerAdapter;
    private HRVAdapter mHRVAdapter;
    /**
     * Section now shown in ry_detail; loadMore uses it to pick which full list to page through,
     * and a focus-left event uses its id to refocus that section's menu item.
     */
    private EnumMenu mPresenterType;

    /**
     * Full subject list from the last showSubjects call; the adapter holds only the pages shown so
     * far and onLoadMore copies further slices from here.
     */
    private List<Pair<Subject, BuyInfo>> mSubList;
    /**
     * Full free list, replaced by both showFree and updateFree, and paged the same way as
     * mSubList.
     */
    private List<Free> mFreeList;
    /**
     * Menu index to focus on first layout, read from the "choose" argument and clamped to at least
     * 0.
     */
    private int choose;

    //界面初始加载时是否尚未请求菜单焦点
    private boolean isFirstDraw = true;
    //收到登录事件后，恢复状态时将焦点移到"我的"菜单
    private boolean loginEvent = false;

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Stores the starting menu index under "choose", which initData reads back; the same arguments
     * bundle later also holds the saved focus keys.
     */
    public static MainFragment newInstance(int main_choose) {
        MainFragment mainFragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("choose", main_choose);
        mainFragment.setArguments(args);
        return mainFragment;
    }

    /*
     * 加载菜单列表
     */
    private void loadRecyclerViewMenuItem() {
        // The menu is a vertical list; making the container unfocusable lets the remote's focus
        // land on its item views rather than on the list itself.
        AutoLayoutManager layoutManager = new AutoLayoutManager(this.getHoldingActivity(), 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ry_menu.setLayoutManager(layoutManager);
        ry_menu.setFocusable(false);
        ry_menu.addItemDecoration(new SpacesItemDecoration(
                DensityUtil.getInstance().
                        getXpx(getContext(), R.integer.menuSpace)));
    }

    /*
        加载信息列表
     */
    private void loadDataForRecyclerViewGridLayout() {
        // The detail grid uses a span setting of 30 and edge spacing on both axes; its container
        // is unfocusable for the same reason as the menu.
        AutoLayoutManager gridlayoutManager = new AutoLayoutManager(this.getHoldingActivity(), 30);
        gridlayoutManager.setOrientation(RecyclerView.VERTICAL);
        ry_detail.setLayoutManager(gridlayoutManager);
        ry_detail.setFocusable(false);
        ry_detail.addItemDecoration(new SpacesItemDecoration(
                        DensityUtil.getInstance().
                                getXpx(getContext(), R.integer.mEdgeSpace),
                        DensityUtil.getInstance().
                                getXpx(getContext(), R.integer.mEdgeSpace)
                )
        );
                /*分页加载设置*/
        ry_detail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While a page load is pending the superclass call is skipped; scroll state has no
                // other effect here.
                if (!isLoadingMore) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.v(TAG, "onScrolled");
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when the layout manager is a GridLayoutManager and paging is
                // on.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager && openBatchPrc) {
                    int endCompletelyPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    Log.v(TAG, "endCompletelyPosition=" + endCompletelyPosition);
                    Log.v(TAG, "getItemCount=" + recyclerView.getAdapter().getItemCount());
                    Log.v(TAG, "isLoadingMore=" + isLoadingMore);
                    // Loads more only when the last completely visible position is the adapter's
                    // last item; e.g. with 20 items shown, position 19 fully visible triggers a
                    // load, and the flag is set before calling loadMore so further scroll
                    // callbacks do not start a second load.
                    if (endCompletelyPosition == recyclerView.getAdapter().getItemCount() - 1 && !isLoadingMore) {
                        isLoadingMore = true;
                        loadMore();
                    }
                }
            }
        });

    }

    @Override
    protected void initView(View mView, Bundle savedInstanceState) {
        // Views must be bound before the two list set-ups below, which use ry_menu and ry_detail.
        ButterKnife.bind(this, mView);
        loadRecyclerViewMenuItem();
        loadDataForRecyclerViewGridLayout();
        vipButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.scaleFocus(v, hasFocus);
            }
        });
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new VIPFragment());
            }
        });
        // On the platform_mi build the screen background is replaced with its own drawable.
        if (Constants.platform.equals(Platconst.platform_mi)) {
            backgroundView.setBackgroundResource(R.drawable.main_bg_mi);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void initData() {
        mPresenter = new MainPresenterImpl(this);
        // Asks the presenter for the menu, which comes back through showMenu; the bus registration
        // lets this fragment receive focus, login and free-type events.
        mPresenter.loadMenu();
        EventUtil.register(this);
        if (getArguments() != null) {
            choose = getArguments().getInt("choose");
            if (choose < 0) {
                choose = 0;
            }
        }
        // The listener stays attached and fires on every layout pass, but isFirstDraw makes the
        // focus request happen once, on the first pass where the chosen menu child exists;
        // getChildAt indexes laid-out children, so it returns null until the menu has views.
        ry_menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View menuChildView = ry_menu.getLayoutManager().getChildAt(choose);
                if (menuChildView != null && isFirstDraw) {
                    /*第一帧渲染完成后，默认请求所选菜单的焦点
                            * */
                    menuChildView.requestFocus();
                    isFirstDraw = false;
                }

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void showSubjects(List<Pair<Subject, BuyInfo>> subjects, final int id) {
        // Rebuilds the subject adapter on each call, so earlier pages are dropped and paging
        // restarts from the first page of the new list.
        mPresenterType = EnumMenu.getById(id);
        mSubjectAdapter = new SubjectAdapter(id);
        mSubList = subjects;
        if (openBatchPrc) {
            // Shows only the first page: with 50 subjects it adds items 0 to 19, with 7 subjects
            // the bound is min(20, 7) = 7 and all of them are added.
            mSubjectAdapter.addDatas(subjects.subList(0, loadPageNum < subjects.size() ? loadPageNum : subjects.size()));
        } else {
            mSubjectAdapter.addDatas(subjects);
        }
        mSubjectAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Pair<Subject, BuyInfo>>() {
            @Override
            public void onItemClick(View view, int position, Pair<Subject, BuyInfo> data) {
                // Opening a subject passes the lid of the Subject half of the pair to the detail
                // screen.
                MainFragment.this.addFragment(DetailFragment.newInstance(data.first.getLid()));
            }
        });
        mSubjectAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener<Pair<Subject, BuyInfo>>() {
            @Override
            public void onFocusChange(View itemView, boolean hasFocus, int position, Pair<Subject, BuyInfo> data) {
                if (hasFocus) {
                    // Items record themselves as focusView only on gaining focus, so losing focus
                    // leaves the last focused item in place for saveStateToArguments.
                    focusView = itemView;
                }
                ViewUtils.scaleFocus(itemView, hasFocus);
                // Marks the subject section's menu item as selected while a grid item has focus,
                // so the menu shows which section the focus is in.
                selectMenu(EnumMenu.getById(id).getId(), hasFocus);
            }
        });
        ry_detail.setAdapter(mSubjectAdapter);

    }


    @Override
    public void showMenu(List<String> menu) {
        mMenuAdapter = new MenuAdapter();
        mMenuAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                // Relies on each menu item layout containing a trade_name TextView, which is
                // recoloured on focus change.
                TextView title = (TextView) view.findViewById(R.id.trade_name);
                if (hasFocus) {
                    focusView = view;
                    title.setTextColor(getResources().getColor(R.color.text_selected));
                    // Focusing a menu item loads its section right away, so moving through the
                    // menu with the remote swaps the grid; clicking does the same through
                    // focusMenu.
                    focusMenu(position);
                    /*菜单焦点变化时重置加载更多状态*/
                    isLoadingMore = false;

                } else {
                    title.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        mMenuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                focusMenu(position);
            }
        });
        mMenuAdapter.addDatas(menu);
        ry_menu.setAdapter(mMenuAdapter);
    }

    private void showMine() {
        // Builds the "mine" section from local data only, with no presenter call, and sets the
        // section type so loadMore skips paging for it.
        mPresenterType = EnumMenu.MENU_MINE;
        MineAdapter mMineAdapter = new MineAdapter();
        List<Integer> resourceList = new ArrayList<>();
        resourceList.add(R.drawable.mine);
        resourceList.add(R.drawable.vip);
        resourceList.add(R.drawable.setting);
        resourceList.add(R.drawable.bought);
        resourceList.add(R.drawable.help);
        resourceList.add(R.drawable.meal);
        // Tile order matters: the click handler below maps positions 0 to 5 to these six drawables
        // in this order.
        mineRecyclerAdapter = new MineRecyclerAdapter();
        mineRecyclerAdapter.addDatas(resourceList);
        mineRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Tile 0 opens the user centre when logged in; otherwise the login screen depends
                // on the platform, a native login for platform_ali and a web login page for the
                // others.
                if (position == 0) {
                    if (PreferencesUtility.getInstance(getHoldingActivity()).checkUserLogin()) {
                        addFragment(new UserCenterFragment());
                    } else {
                        if (Constants.platform.equals(Platconst.platform_ali)) {
                            addFragment(new ALiLoginFragment());
                        } else {
                            addFragment(Html5Fragment.newInstance("https://portal.example/inis4.2/login/index.html", false));
                        }

                    }

                }
                if (position == 1)
                    addFragment(new VIPFragment());
                if (position == 2)
                    addFragment(new SettingFragment());
                if (position == 5)
                    addFragment(new SoldFragment());

                if (position == 4)
                    addFragment(Html5Fragment.newInstance("http://portal.example/inis4.2/help/index.html"));
                // Tile 3 needs a logged-in user and only shows a toast otherwise.
                if (position == 3) {
                    if (PreferencesUtility.getInstance(getHoldingActivity()).checkUserLogin()) {
                        addFragment(new BoughtFragment());
                    } else {
                        MToast.shortToast(R.string.unLogin);
                    }
                }
            }
        });

        mineRecyclerAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                if (hasFocus) {
                    focusView = view;
                }
                selectMenu(EnumMenu.MENU_MINE.getId(), hasFocus);
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });
        List<Active> active = new ArrayList<>();
        // The single Active entry from preferences is the outer adapter's data; the six tiles are
        // nested as a row at position 0.
        active.add(PreferencesUtility.getInstance(getHoldingActivity()).getActive());
        mMineAdapter.addDatas(active);

        mMineAdapter.addRecyclerView(0, mineRecyclerAdapter);
        mMineAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (data instanceof Active) {
                    // Clicking the Active entry opens its web_url in a web page fragment.
                    addFragment(Html5Fragment.newInstance(((Active) data).getWeb_url()));
                }
            }
        });

        mMineAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                selectMenu(EnumMenu.MENU_MINE.getId(), hasFocus);
                if (hasFocus) {
                    focusView = view;
                    // A focused Active entry returns before scaling, so it is not enlarged on
                    // focus, though it still gets the unscaled call when focus leaves.
                    if (data instanceof Active) return;
                }
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });


        ry_detail.setAdapter(mMineAdapter);
    }


    @Override
    public void showFree(List<Free> freeList) {

        // Keeps the whole list for paging and resets the section type before the adapters are
        // rebuilt.
        mFreeList  = freeList;

        mPresenterType = EnumMenu.MENU_FREE;
        mFreeAdapter = new FreeAdapter();
        List<Integer> resourceList = new ArrayList<>();

        // Three tab images for the free section's filter row; the first starts in its selected
        // form.
        resourceList.add(R.drawable.select03);
        resourceList.add(R.drawable.free35);
        resourceList.add(R.drawable.free46);
        final int size = resourceList.size();
        mHRVAdapter = new HRVAdapter();
        mHRVAdapter.addDatas(resourceList);
        mHRVAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Tab position maps to a free type from 1 to size, e.g. position 1 gives 1 % 3 + 1
                // = 2; the event comes back through messageEvent, which asks the presenter for
                // that type's list.
                EventUtil.sendEvent(new Event.FreeTypeEvent(position % size + 1));
                // Swaps each tab's image so only the clicked tab shows its select drawable, then
                // the change call redraws all three tabs.
                switch (position) {
                    case 0:
                        mHRVAdapter.getmDatas().set(0, R.drawable.select03);
                        mHRVAdapter.getmDatas().set(1, R.drawable.free35);
                        mHRVAdapter.getmDatas().set(2, R.drawable.free46);
                        break;
                    case 1:
                        mHRVAdapter.getmDatas().set(0, R.drawable.free03);
                        mHRVAdapter.getmDatas().set(1, R.drawable.select35);
                        mHRVAdapter.getmDatas().set(2, R.drawable.free46);
                        break;
                    case 2:
                        mHRVAdapter.getmDatas().set(0, R.drawable.free03);
                        mHRVAdapter.getmDatas().set(1, R.drawable.free35);
                        mHRVAdapter.getmDatas().set(2, R.drawable.select46);
                        break;
                }
                mHRVAdapter.notifyItemRangeChanged(0,size);

            }
        });
        mHRVAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                selectMenu(EnumMenu.MENU_FREE.getId(), hasFocus);
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });
        mFreeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Free>() {

            @Override
            public void onItemClick(View view, int position, Free data) {
                // Asks the presenter for the item's play address; the result arrives in
                // onVideoUrl, which opens the player.
                mPresenter.getPlayUrl(data.getLid(), data.getCid());
            }

        });

        mFreeAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                if (hasFocus) {
                    focusView = view;
                }
                ViewUtils.scaleFocus(view, hasFocus);
                selectMenu(EnumMenu.MENU_FREE.getId(), hasFocus);
            }
        });
        if (openBatchPrc) {
            // Adds the first page of free items, then nests the tab row at position 0 of the same
            // grid.
            mFreeAdapter.addDatas(freeList.subList(0, loadPageNum < freeList.size() ? loadPageNum : freeList.size()));
        } else {
            mFreeAdapter.addDatas(freeList);
        }
        mFreeAdapter.addRecyclerView(0, mHRVAdapter);
        ry_detail.setAdapter(mFreeAdapter);
    }

    @Override
    public void updateFree(List<Free> freeList) {
        Log.i(TAG, "updateFree" + freeList);
        // A new free type replaces the list and resets paging to its first page, clearing
        // isLoadingMore so the scroll listener can load again.
        isLoadingMore = false;
        mFreeList  = freeList;
        if (openBatchPrc) {
            // e.g. 12 items gives an end index of 12, 45 items gives 20.
            int endIndex = loadPageNum < freeList.size() ? loadPageNum : freeList.size();
            mFreeAdapter.updateData(freeList.subList(0, endIndex));
        } else {
            mFreeAdapter.updateData(freeList);
        }
    }

    @Override
    public void showError(String err) {
        MToast.shortToast(err);
    }

    @Override
    public void onVideoUrl(String data) {
        addFragment(PlayFragment.newInstance(data));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(Object event) {
        if (event instanceof Event.MessageEvent) {
            if (((Event.MessageEvent) event).getMessage().equals(PlayFragment.VIDEO_COMPLETION)) {
            }

        }
        // The flag is consumed by restoreState, which then moves focus to the "mine" menu item.
        if (event instanceof Event.LoginEvent) {
            Log.i(TAG, "loginEvent" + event.toString());
            loginEvent = true;
        }
        if (event instanceof Event.FreeTypeEvent) {
            Log.i(TAG, "freeTypeEvent" + ((Event.FreeTypeEvent) event).getFreeType());
            // Reloads the free list for the type sent by a tab click; the presenter answers
            // through updateFree.
            mPresenter.updateFree(((Event.FreeTypeEvent) event).getFreeType());
        }

        if (event instanceof Event.FocusLeftEvent) {
            View mView = ((Event.FocusLeftEvent) event).getView();
            // Pressing left from a grid item, either a direct child of ry_detail or an item inside
            // a nested row, sends focus back to the menu item of the current section.
            if (mView.getParent() == ry_detail) {
                Log.v(TAG, "View's parent  is ry_detail");
                requestMenu(mPresenterType.getId());
            } else if (mView.getParent().getParent() == ry_detail) {
                Log.v(TAG, "View's parent is ry_detail's child");
                requestMenu(mPresenterType.getId());
            } else if (mView.getParent() == ry_menu) {
                Log.v(TAG, "View's parent  is ry_menu");
            }
        }

        if (event instanceof Event.FocusRightEvent) {
            View mView = ((Event.FocusRightEvent) event).getView();
            Log.v(TAG, "view=" + mView);
            // Pressing right inside the grid keeps focus on the reported view; from the menu it
            // moves to the first laid-out child of ry_detail, if any.
            if (mView.getParent() == ry_detail) {
                Log.v(TAG, "View's parent  is ry_detail");
                mView.requestFocus();
            } else if (mView.getParent().getParent() == ry_detail) {
                Log.v(TAG, "View's parent is ry_detail's child");
                mView.requestFocus();
            } else if (mView.getParent() == ry_menu) {
                Log.v(TAG, "View's parent  is ry_menu");

                if (ry_detail.getChildAt(0) != null) {
                    ry_detail.getChildAt(0).requestFocus();
                }
            }
        }
        if (event instanceof Event.FocusUpEvent) {
            View mView = ((Event.FocusUpEvent) event).getView();
            Log.v(TAG, "FocusUpEvent=" + mView);
            if (mView.getParent() == ry_detail) {
                Log.v(TAG, "View's parent  is ry_detail");
            } else if (mView.getParent().getParent() == ry_detail) {
                Log.v(TAG, "View's parent is ry_detail's child");
            } else if (mView.getParent() == ry_menu) {
                Log.v(TAG, "View's parent  is ry_menu");
            }
        }
        if (event instanceof Event.FocusDownEvent) {
            View mView = ((Event.FocusDownEvent) event).getView();
            Log.v(TAG, "FocusUpEvent=" + mView);
            if (mView.getParent() == ry_detail) {
                Log.v(TAG, "View's parent  is ry_detail");
            } else if (mView.getParent().getParent() == ry_detail) {
                Log.v(TAG, "View's parent is ry_detail's child");
            } else if (mView.getParent() == ry_menu) {
                Log.v(TAG, "View's parent  is ry_menu");
            }
        }

        if (event instanceof Event.LoginExitEvent) {

            // After logout, tile 0 of the "mine" row is redrawn so it reflects the new login
            // state.
            mineRecyclerAdapter.notifyItemChanged(0);
        }
     }

    /**
     * Indexes the menu's laid-out children, so nothing happens if that item has no view.
     */
    private void requestMenu(int position) {
        View requestView = ry_menu.getChildAt(position);
        if (requestView != null) {
            requestView.requestFocus();
        }
    }

    /**
     * Highlights or clears the menu item for a section as focus enters or leaves one of its grid
     * items.
     */
    private void selectMenu(int position, boolean hasFocus) {
        View view = ry_menu.getChildAt(position);
        if (view != null) {
            view.setSelected(hasFocus);
        }
    }

    private void focusMenu(int position) {
        // Mine is built locally, free is loaded through the presenter, and any other position up
        // to MENU_ALL's id loads subjects for that position; larger positions do nothing.
        if (EnumMenu.MENU_MINE.getId() == position) {
            showMine();
        } else if (EnumMenu.MENU_FREE.getId() == position) {
            mPresenter.loadFree();
        } else if (EnumMenu.MENU_ALL.getId() >= position) {
            mPresenter.loadSubject(position);
        }
    }

    @Override
    protected void restoreState() {

        Log.v(TAG, "restoreState");
        View targetView = null;
        if (getArguments() != null) {
            // These keys are written by saveStateToArguments; getInt and getBoolean return 0 and
            // false if they were never saved.
            int id = getArguments().getInt("ID");
            int firstVisibleItemPosition = getArguments().getInt("firstVisibleItemPosition");
            int parentId = getArguments().getInt("parentId");
            Boolean nestView = getArguments().getBoolean("nestView");
            Log.v(TAG, "restoreState parentId=" + parentId);

            // The nested case applies only when the saved row index still refers to a RecyclerView
            // child of the grid, such as the tab or tile row.
            if (nestView && ry_detail.getLayoutManager().getChildAt(parentId) instanceof RecyclerView) {

                RecyclerView childView = (RecyclerView) ry_detail.getLayoutManager().getChildAt(parentId);
                // After a login, focus goes to the "mine" menu item instead of the saved tile, and
                // the flag is cleared so this happens once.
                if (loginEvent) {
                    requestMenu(EnumMenu.MENU_MINE.getId());
                    loginEvent = false;
                } else {
                    // getChildAt counts laid-out children, so the adapter position is shifted by
                    // the first visible position; e.g. position 25 with first visible 20 gives
                    // child 5.
                    targetView = childView.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
                }

            } else {
                targetView = ry_detail.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
            }
        }

        if (targetView != null) {
            targetView.requestFocus();
        }
    }

    @Override
    protected void saveStateToArguments() {
        super.saveStateToArguments();
        Log.i(TAG, "saveStateToArguments");
        // Needs both an arguments bundle and a focused view, otherwise nothing is saved and
        // restoreState falls back to the default keys.
        if (getArguments() != null && focusView != null) {
            // A focused view whose grandparent is ry_detail sits inside a nested row, so both its
            // position in that row and the row's own position in the grid are saved.
            if (focusView.getParent().getParent() != null && focusView.getParent().getParent() == ry_detail) {
                Log.v(TAG, "saveStateToArguments   child recyclerview");
                RecyclerView childView = (RecyclerView) focusView.getParent();
                RecyclerView parentView = (RecyclerView) focusView.getParent().getParent();
                int id = childView.getLayoutManager().getPosition(focusView);
                // The first visible position lets restoreState turn the adapter position back into
                // a child index.
                int firstVisibleItemPosition = ((GridLayoutManager) childView.getLayoutManager()).findFirstVisibleItemPosition();
                getArguments().putInt("ID", id);
                getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
                getArguments().putInt("parentId", parentView.getLayoutManager().getPosition(childView));
                getArguments().putBoolean("nestView", true);

                Log.v(TAG, "saveStateToArguments parentId=" + parentView.getLayoutManager().getPosition(childView));

            }
            // A focused view directly in the grid saves only its own position and clears the
            // nested flag.
            if (focusView.getParent() != null && focusView.getParent() == ry_detail) {
                RecyclerView parentView = (RecyclerView) focusView.getParent();
                int id = parentView.getLayoutManager().getPosition(focusView);
                int firstVisibleItemPosition = ((GridLayoutManager) parentView.getLayoutManager()).findFirstVisibleItemPosition();
                getArguments().putInt("ID", id);
                getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
                getArguments().putBoolean("nestView", false);

            }
        }

    }

    /*
        上拉分页加载数据方法
     */
    private void loadMore() {
        Log.v(TAG, "loadMore");
        // The "mine" section is not paged; free and subject sections page through their own stored
        // full list and adapter.
        if (EnumMenu.MENU_MINE.getId() != mPresenterType.getId()) {
            if (EnumMenu.MENU_FREE.getId() == mPresenterType.getId()) {
                onLoadMore(ry_detail, mFreeList, mFreeAdapter);
            } else if (EnumMenu.MENU_ALL.getId() >= mPresenterType.getId()) {
                onLoadMore(ry_detail, mSubList, mSubjectAdapter);
            }
        }
    }

    /*
    加载更多处理通用逻辑
 */
    private void onLoadMore(RecyclerView recyclerView, List list, BaseRecyclerAdapter adapter) {
/*当前列表数据条数（不含头部行）*/
        int itemCount = adapter.getmDatas().size();
        // Only the number of items already shown is needed to find where the next slice starts.
        int datasSize = list.size();
        // With 50 items and 20 shown, 20 + 20 < 50, so items 20 to 39 are appended and
        // isLoadingMore is cleared; with 40 shown, 60 is not below 50, so the remaining 40 to 49
        // are appended and the flag stays set, so no further load starts until a menu focus change
        // or updateFree clears it.
        if (loadPageNum + itemCount < datasSize) {
            adapter.append(list.subList(itemCount, loadPageNum + itemCount));
            isLoadingMore = false;
        } else if (itemCount < datasSize) {
            adapter.append(list.subList(itemCount, datasSize));
        }

    }
}
