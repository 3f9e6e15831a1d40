/*
 * Shows a one-row horizontal list with a login entry and a cancel entry, and starts the account
 * login from the first entry. A successful login message asks the login presenter for a session
 * and for user info. onSessionSuccess then passes the session to the VIP query, to the purchase
 * update and to the stored login. The fragment closes itself from the second entry, or after
 * broadcasting a login event once the purchase update succeeds. VIP results are written into the
 * shared Constants.vipDay field.
 */
package cn.lanbedor.ibst;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.AliLoginAdapter;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.LoginAliView;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.LoginAliPresenter;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.LoginAliPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Utils.Pay.AliAccount;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Event;
import cn.lanbedor.ibst.common.Platconst;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for three presenters at once, so the login, VIP and order callbacks all arrive
 * on this fragment.
 */
public class ALiLoginFragment extends UIFragment implements LoginAliView, VipView, OrderView {


    @BindView(R.id.ry_login)
    RecyclerView mRecycleView;
    private LoginAliPresenter mLoginPresenter;
    private View focusView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alilogin;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // A single-span grid laid out horizontally puts both entries side by side in one row, and
        // the same edge space is passed for both decoration arguments.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getHoldingActivity(), 1);
        gridlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycleView.setLayoutManager(gridlayoutManager);
        // Keeping the list itself unfocusable leaves focus to its item views, which the adapter's
        // focus listener scales.
        mRecycleView.setFocusable(false);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(DensityUtil.getInstance().getXpx(getContext(), R.integer.mEdgeSpace), DensityUtil.getInstance().getXpx(getContext(), R.integer.mEdgeSpace)));
    }

    @Override
    protected void initData() {
        // All three presenters must exist before setAdapter attaches the click handler, because
        // the login callback and onSessionSuccess call them.
        mLoginPresenter = new LoginAliPresenterImpl(this);
        mVipPresenter = new VipPresenterImpl(this);
        orderPresenter = new OrderPresenterImpl(this);
        // Global layout fires on every layout pass, so isFirstDraw limits the focus request to the
        // first pass that has a child and keeps later relayouts from pulling focus back to the
        // first entry.
        mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = mRecycleView.getLayoutManager().getChildAt(0);
                if (view != null && isFirstDraw) {
                    view.requestFocus();
                    isFirstDraw = false;
                }
            }
        });
        setAdapter();
    }

    private void setAdapter() {
        final AliLoginAdapter mAdapter = new AliLoginAdapter();
        List<String> datalist = new ArrayList<>();
        // The click handler maps position 0 to login and position 1 to closing, whatever the
        // strings say, so this order must match.
        datalist.add("login");
        datalist.add("unlogin");
        mAdapter.addDatas(datalist);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (position == 0) {
                    final AliAccount aliAccount = AliAccount.getInstance(getHoldingActivity());
                    // The Handler is created on the thread that runs the click, so results come
                    // back there; what 0 means success, 1 means failure, and any other code is
                    // ignored.
                    aliAccount.login(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                Log.v(TAG, "淘宝登录成功");
                                // Both requests start together; the session result continues in
                                // onSessionSuccess and the user result in onUserInfoSuccess.
                                mLoginPresenter.getSession(aliAccount.getUserId(), aliAccount.getUuid(), Platconst.platform_ali);
                                mLoginPresenter.getUserInfo(aliAccount.getAvatarUrl(),aliAccount.getNickname());
                            } else if (msg.what == 1) {
                                Log.v(TAG, "淘宝登录失败");
                                // A dialog appears only when the shared error text is non-empty;
                                // otherwise the failure is just logged.
                                if (AliAccount.ERROR_MESSAGE != null && AliAccount.ERROR_MESSAGE.length() > 0) {
                                    DialogUtils.getInstance(getContext()).showMessageDialog(AliAccount.ERROR_MESSAGE, "关闭", null);
                                }
                            }
                        }
                    });
                } else if (position == 1) {
                    removeFragment();
                }
            }
        });
        mAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                if (hasFocus) {
                    // Remembers the last focused entry; losing focus leaves it unchanged.
                    focusView = view;
                }
                ViewUtils.scaleFocus(view, hasFocus);
            }
        });
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onVipSuccess(int day) {
        // Shared app-wide VIP day count; onVipUnOpen resets it to 0.
        Constants.vipDay = day;
    }

    @Override
    public void showOrder(String data, int lid) {

    }

    @Override
    public void showError(String err) {
        MToast.shortToast(err);
    }

    @Override
    public void onVipUnOpen() {
        Constants.vipDay = 0;
    }


    @Override
    public void upBuySuccess(List<BuyInfo> list) {
        // The login event is sent only after the purchase update succeeds, and the fragment is
        // removed right after, so a session alone does not close it.
        EventUtil.sendEvent(new Event.LoginEvent());
        removeFragment();
    }

    @Override
    public void onSessionSuccess(String session) {
        // One session drives three follow-ups: VIP days, the purchase update whose success closes
        // this fragment, and persisting the session as the current login.
        mVipPresenter.getVip(session);
        orderPresenter.updateBuy(session);
        PreferencesUtility.getInstance(getContext()).registerLogin(session);
    }

    @Override
    public void onUserInfoSuccess(User user) {
        PreferencesUtility.getInstance(getHoldingActivity()).setLoginUser(user);
    }


    private String TAG = ALiLoginFragment.class.getSimpleName();

    private VipPresenter mVipPresenter;
    private OrderPresenter orderPresenter;
    private AlertDialog alertDialog;


    /**
     * Set to false after the first successful focus request in the layout listener, and never
     * reset.
     */
    boolean isFirstDraw = true;
}
