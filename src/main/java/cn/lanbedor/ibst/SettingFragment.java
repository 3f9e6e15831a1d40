/*
 * Shows four settings tiles in one horizontally scrolling row (image cache size, app version,
 * about page, logout) and handles each click by the tile's drawable id. initData builds the tiles
 * and the three presenters, and initView sets up the list and focuses the first tile once after
 * layout. On the ali platform, logout also logs out the AliAccount and starts an account change. A
 * successful change calls getSession; onSessionSuccess then requests VIP status, refreshes
 * purchases and records the session, and upBuySuccess posts a login event and closes the fragment.
 * The focused tile's position is saved to and restored from the fragment arguments.
 */
package cn.lanbedor.ibst;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.SettingAdapter;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Interface.LoginAliView;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.LoginAliPresenter;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.LoginAliPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.AppUtils;
import cn.lanbedor.ibst.Utils.CacheUtils;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Utils.Pay.AliAccount;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Event;
import cn.lanbedor.ibst.common.Platconst;

import com.bumptech.glide.Glide;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * function 设置
 */
public class SettingFragment extends UIFragment implements LoginAliView, VipView, OrderView {

    /**
     * Items are (drawable id, label) pairs, and the drawable id is also the key the click handler
     * switches on.
     */
    private SettingAdapter adapter;
    @BindView(R.id.ry_vip)
    RecyclerView mRecycleView;
    private LoginAliPresenter mLoginPresenter;
    private VipPresenter mVipPresenter;
    private OrderPresenter orderPresenter;
    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Set false after the first layout pass that has a child to focus, so later layouts never move
     * focus.
     */
    private boolean isFirstDraw = true;

    /**
     * Last tile that gained focus, kept after it loses focus; saveStateToArguments reads it to
     * record the position.
     */
    private View focusView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        ButterKnife.bind(this, view);
        // One span with horizontal orientation lays the tiles out as a single row that scrolls
        // sideways.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getHoldingActivity(), 1);
        gridlayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(gridlayoutManager);
        // The list itself cannot take focus, so D-pad focus goes straight to the tiles.
        mRecycleView.setFocusable(false);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(DensityUtil.getInstance().getXpx(getContext(), R.integer.mEdgeSpace), DensityUtil.getInstance().getXpx(getContext(), R.integer.mEdgeSpace)));
        // The listener is never removed and runs on every layout, so the isFirstDraw flag is what
        // limits it to one focus request.
        mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Child 0 is the first attached view, which is null until the adapter is set and
                // laid out.
                View view = mRecycleView.getLayoutManager().getChildAt(0);
                if (view != null && isFirstDraw) {
                    view.requestFocus();
                    isFirstDraw = false;
                }
            }
        });
    }

    @Override
    protected void initData() {
        mLoginPresenter = new LoginAliPresenterImpl(this);
        mVipPresenter = new VipPresenterImpl(this);
        orderPresenter = new OrderPresenterImpl(this);
        // Prefixes the version name with "V", so a version name of "1.2" is shown as "V1.2".
        String versionNow = "V" + AppUtils.getVersionName(getContext());
        List<Pair<Integer, String>> resourceList = new ArrayList<>();
        // The label is the cache size formatted at build time; only the clean-cache click
        // recomputes it.
        resourceList.add(new Pair<>(R.drawable.clean_cache, CacheUtils.getFormatSize(getGlideCacheSize())));
        resourceList.add(new Pair<>(R.drawable.check_update, versionNow));
        resourceList.add(new Pair<>(R.drawable.about, "前往官网"));
        // The login state is read once here, so the label does not change on its own after a
        // logout.
        resourceList.add(new Pair<>(R.drawable.exit_account, PreferencesUtility.getInstance(getContext()).checkUserLogin() ? "退出登录" : "您未登录"));
        adapter = new SettingAdapter();
        adapter.addDatas(resourceList);
        // Only the focused tile shows its text label. Focus also scales the tile through
        // ViewUtils.
        adapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                StretchTextView textView = (StretchTextView) view.findViewById(R.id.trade_tv);
                if (hasFocus) {
                    focusView = view;
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Pair<Integer, String>>() {
            @Override
            public void onItemClick(View view, int position, Pair<Integer, String> data) {
                // Dispatches on the drawable id in the pair. An id without a case does nothing.
                switch (data.first) {
                    case R.drawable.clean_cache:
                        // Clears Glide's memory cache and then the files in its photo cache
                        // folder. It recomputes the size and swaps in a new pair so that only this
                        // tile is rebound.
                        Glide.get(getContext()).clearMemory();
                        CacheUtils.deleteFolderFile(Glide.getPhotoCacheDir(getContext()).getPath(), false);
                        adapter.getmDatas().set(position, new Pair<>(R.drawable.clean_cache, CacheUtils.getFormatSize(getGlideCacheSize())));
                        adapter.notifyItemChanged(position);
                        break;
                    case R.drawable.check_update:
                        // Starts the Bugly Beta upgrade check.
                        Beta.checkUpgrade();
                        break;
                    case R.drawable.about:
                        addFragment(Html5Fragment.newInstance("http://www.vendor.example/aboutus.htm"));
                        break;
                    case R.drawable.exit_account:
                        // If no user is logged in, the click does nothing.
                        if (PreferencesUtility.getInstance(getContext()).checkUserLogin()) {
                            DialogUtils.getInstance(getContext()).showLoginExitDialog(new ClickListener() {
                                @Override
                                public void onclick() {
                                    // The local logout runs before LoginExitEvent is sent, so
                                    // listeners already see the logged-out state.
                                    PreferencesUtility.getInstance(getContext()).userLogout();
                                    if (Constants.platform.equals(Platconst.platform_ali)) {
                                        // On the ali platform the AliAccount is logged out and an
                                        // account change starts at once. Its handler decides
                                        // whether this fragment closes.
                                        final AliAccount aliAccount = AliAccount.getInstance(getContext());
                                        aliAccount.logout();
                                        EventUtil.sendEvent(new Event.LoginExitEvent());
                                        aliAccount.changeAccount(new Handler() {
                                            //换绑用户回调
                                            @Override
                                            public void handleMessage(Message msg) {
                                                // what 0 is the success branch: getSession starts
                                                // the onSessionSuccess chain, and user info is
                                                // fetched from the new account's avatar and
                                                // nickname.
                                                if (msg.what == 0) {
                                                    Log.v(TAG, "淘宝登录成功");
                                                    mLoginPresenter.getSession(aliAccount.getUserId(), aliAccount.getUuid(), Platconst.platform_ali);
                                                    mLoginPresenter.getUserInfo(aliAccount.getAvatarUrl(), aliAccount.getNickname());
                                                } else if (msg.what == 1) {
                                                    Log.v(TAG, "淘宝登录失败");
                                                    // A non-empty ERROR_MESSAGE is shown first, and the
                                                    // fragment closes only when the dialog is confirmed.
                                                    // Otherwise it closes at once.
                                                    if (AliAccount.ERROR_MESSAGE != null && AliAccount.ERROR_MESSAGE.length() > 0) {
                                                        DialogUtils.getInstance(getContext()).showMessageDialog(AliAccount.ERROR_MESSAGE, "我知道了", new ClickListener() {
                                                            @Override
                                                            public void onclick() {
                                                                removeFragment();
                                                            }
                                                        });
                                                    } else {
                                                        removeFragment();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // Other platforms skip the account change: they send the
                                        // exit event and close right away.
                                        EventUtil.sendEvent(new Event.LoginExitEvent());
                                        removeFragment();
                                    }
                                }
                            });
                        }
                        break;
                }

            }
        });
        mRecycleView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void restoreState() {
        // getChildAt indexes attached views, not adapter positions, so the saved position is
        // offset by the first visible one. For example ID 3 with first visible 1 gives child 2.
        // Missing keys read as 0, which gives child 0, and an index out of range yields null, so
        // nothing is focused.
        View view = null;
        if (getArguments() != null) {
            int id = getArguments().getInt("ID");
            int firstVisibleItemPosition = getArguments().getInt("firstVisibleItemPosition");
            view = mRecycleView.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
        }
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    protected void saveStateToArguments() {
        super.saveStateToArguments();
        // Saves only when the remembered tile is still a child of this list.
        if (getArguments() != null && focusView != null && focusView.getParent() == mRecycleView) {
            RecyclerView ry = (RecyclerView) focusView.getParent();
            int id = ry.getLayoutManager().getPosition(focusView);
            // The cast holds because initView installs a GridLayoutManager.
            int firstVisibleItemPosition = ((GridLayoutManager) ry.getLayoutManager()).findFirstVisibleItemPosition();
            getArguments().putInt("ID", id);
            getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
        }
    }

    /**
     * Returns 0 when the size lookup throws, so the tile then shows a formatted zero.
     */
    private long getGlideCacheSize() {
        long cacheSize = 0;
        try {
            cacheSize = CacheUtils.getFolderSize(new File(Glide.getPhotoCacheDir(getContext()).getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Stores the VIP day count in the shared Constants.vipDay. onVipUnOpen resets it to 0.
     */
    @Override
    public void onVipSuccess(int data) {
        Constants.vipDay = data;
    }

    /**
     * Orders are not created from this screen, so this callback does nothing.
     */
    @Override
    public void showOrder(String data, int lid) {
    }

    @Override
    public void showError(String data) {
        MToast.shortToast(data);
    }

    @Override
    public void onVipUnOpen() {
        Constants.vipDay = 0;
    }

    /**
     * Last step of the re-login chain: it announces the login and closes the settings screen.
     */
    @Override
    public void upBuySuccess(List<BuyInfo> data) {
        EventUtil.sendEvent(new Event.LoginEvent());
        removeFragment();
    }

    /**
     * The new session fans out to three calls, VIP lookup, purchase refresh and storing the login,
     * and no order between their results is enforced.
     */
    @Override
    public void onSessionSuccess(String data) {
        mVipPresenter.getVip(data);
        orderPresenter.updateBuy(data);
        PreferencesUtility.getInstance(getContext()).registerLogin(data);
    }

    @Override
    public void onUserInfoSuccess(User data) {
        // Stores the user through the holding activity's context rather than getContext().
        PreferencesUtility.getInstance(getHoldingActivity()).setLoginUser(data);
    }
}
