/*
 * Purchase screen that lists sellable items in a three-column grid, leaving out VIP-type entries.
 * Startup is chained. initData loads prices with the stored session, then onPriceLoaded creates
 * the sold and order presenters and loads the list, and showBuyList builds the adapter. A click
 * opens the login dialog when no user is logged in, says the item was already bought when it was,
 * and otherwise shows a price dialog. Confirming creates an order, and showOrder starts payment.
 * Every success path, whether the pay callback or onActivityResult, calls updateBuy, and
 * upBuySuccess then rebinds the grid. The focused cell's position is saved to and restored from
 * the fragment arguments.
 */
package cn.lanbedor.ibst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.BuyAdapter;
import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Interface.OnPayCallback;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.SoldView;
import cn.lanbedor.ibst.Interface.SplashView;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.SoldPresenter;
import cn.lanbedor.ibst.Presenter.SplashPresenter;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SoldPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SplashPresenterImpl;
import cn.lanbedor.ibst.Utils.BitmapUtils;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.Pay.BstPay;
import cn.lanbedor.ibst.Utils.Pay.PayUtils;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function 购买
 */
public class SoldFragment extends UIFragment implements SoldView, OrderView, SplashView {
    @BindView(R.id.ry_list)
    RecyclerView mRecycleView;
    private SoldPresenter mPresenter;
    private OrderPresenter orderPresenter;
    private SplashPresenter loadPresenter;
    /**
     * Package-private flag, cleared after the first layout that can focus the initial cell.
     */
    boolean isFirstDraw = true;
    private BuyAdapter mAdapter;
    /**
     * Last cell that gained focus, kept after focus leaves; saveStateToArguments uses it.
     */
    private View focusView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        loadDataForRecyclerViewGridLayout();
    }

    private void loadDataForRecyclerViewGridLayout() {
        // Three columns, scrolling vertically.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getHoldingActivity(), 3);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(gridlayoutManager);
        mRecycleView.setFocusable(false);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(DensityUtil.getInstance().getXpx(getContext(), R.integer.mBuyEdgeSpace), DensityUtil.getInstance().getXpx(getContext(), R.integer.mBuyEdgeSpace)));
        mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Focuses child 1, the second cell, so at least two cells must be attached. With
                // one item nothing gets focus and the flag stays true.
                View view = mRecycleView.getLayoutManager().getChildAt(1);
                if (view != null && isFirstDraw) {
                    view.requestFocus();
                    isFirstDraw = false;
                }
            }
        });
    }


    @Override
    protected void initData() {
        loadPresenter = new SplashPresenterImpl(this);
        // orderPresenter is only created in onPriceLoaded, so ordering and purchase refreshes
        // depend on this price load having completed.
        loadPresenter.loadPrice(PreferencesUtility.getInstance(getContext()).getSession());
    }

    @Override
    public void onPriceLoaded() {
        mPresenter = new SoldPresenterImpl(this);
        mPresenter.loadSold(PreferencesUtility.getInstance(getContext()).getSession());
        orderPresenter = new OrderPresenterImpl(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void showBuyList(List<SoldList> listMeal) {
        List<SoldList> mResultList = new ArrayList<>();
        for (SoldList soldList : listMeal) {
            // Any entry whose type id equals the VIP menu type is dropped from the grid.
            if (soldList.getTypeId() != EnumMenu.MENU_VIP.getType()) {//过滤vip
                mResultList.add(soldList);
            }
        }
        // The adapter is built only on the first call, and later calls leave the existing adapter
        // and its list as they are.
        if (mAdapter == null) {
            mAdapter = new BuyAdapter();
            mAdapter.setList(mResultList);
            mAdapter.setOnItemClickListener(new BuyAdapter.OnItemClickListener<Pair<Sold, BuyInfo>>() {
                @Override
                public void onItemClick(View view, Pair<Sold, BuyInfo> data) {
                    if (PreferencesUtility.getInstance(getHoldingActivity()).checkUserLogin()) {
                        // getBuy() equal to 1 marks an item as already purchased, which shows a
                        // message instead of the purchase dialog.
                        if (data.second.getBuy() == 1) {
                            DialogUtils.getInstance(getContext()).showMessageDialog(R.string.hasbuy);
                        } else {
                            showSoldBuyInfo(data);
                        }
                    } else {
                        showLoginDialog();
                    }
                }
            });
            mAdapter.setOnFocusChangeListener(new BuyAdapter.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus, Object data) {
                    final LinearLayout shadow = (LinearLayout) view.findViewById(R.id.shadow);
                    final ImageView buy_pic = (ImageView) view.findViewById(R.id.buy_pic);
                    if (hasFocus) {
                        focusView = view;
                        // Palette works out the picture's dominant colour asynchronously from a
                        // bitmap of the image view and tints the shadow with it. If there is no
                        // dominant swatch, buy_selected is used.
                        Palette.from(BitmapUtils.getBitmapFromView(buy_pic)).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch swatch = palette.getDominantSwatch();
                                if (swatch != null) {
                                    shadow.setBackgroundColor(swatch.getRgb());
                                } else {
                                    shadow.setBackgroundColor(shadow.getResources().getColor(R.color.buy_selected));
                                }
                            }
                        });
                    } else {
                        // Losing focus resets the shadow to the normal colour straight away,
                        // without waiting for Palette.
                        shadow.setBackgroundColor(shadow.getResources().getColor(R.color.shadow_normal));
                    }
                    ViewUtils.scaleFocus(view, hasFocus);
                }
            });
            mRecycleView.setAdapter(mAdapter);
        }
    }

    /**
     * Confirming opens ALiLoginFragment on the ali platform and otherwise a web login page in
     * Html5Fragment.
     */
    private void showLoginDialog() {
        DialogUtils.getInstance(getContext()).showLoginDialog(new ClickListener() {
            @Override
            public void onclick() {
                if (Constants.platform.equals(Platconst.platform_ali)) {
                    addFragment(new ALiLoginFragment());
                } else {
                    addFragment(Html5Fragment.newInstance("https://iqt.vendor.example/inis4.2/login/index.html", false));
                }
            }
        });
    }

    @Override
    public void showOrder(String data, int lid) {
        // Builds the payment from the order data, lid and session. A successful payment refreshes
        // purchases through updateBuy, which ends in upBuySuccess rebinding the grid.
        new PayUtils.Builder().setContext(getContext())
                .setActivity(getHoldingActivity()).setFragmet(this)
                .setData(data).setLid(lid)
                .setSession(PreferencesUtility.getInstance(getContext()).getSession())
                .setPayListener(new OnPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        //刷新数据
                        orderPresenter.updateBuy(PreferencesUtility.getInstance(getHoldingActivity()).getSession());
                    }

                    @Override
                    public void onPayError(String msg) {
                        MToast.shortToast(msg);
                    }
                }).build().pay();
    }

    @Override
    public void showActive(Active dataBean) {

    }

    @Override
    public void showError(String data) {
        MToast.shortToast(data);
    }

    @Override
    public void onSubjectSuccess(List<SubjectList> data) {

    }

    @Override
    public void upBuySuccess(List<BuyInfo> data) {
        // Rebinds every cell from the adapter's current list so that purchase state is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    public void showSoldBuyInfo(final Pair<Sold, BuyInfo> data) {
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.sold_dialog_layout, null, false);
        TextView goods_name = (TextView) dialog.findViewById(R.id.goods_name);
        TextView goods_info = (TextView) dialog.findViewById(R.id.goods_info);
        TextView goods_price = (TextView) dialog.findViewById(R.id.goods_price);
        goods_name.setText(data.first.getName());
        goods_info.setText(data.first.getIntroduce());
        // The price text is located inside the message to style it. If it renders as "30", the
        // message is "售价： 30 元" and the span covers indexes 4 to 6, drawn at double size in
        // price_color2.
        String price = String.valueOf(data.second.getPrice());
        String message = "售价： " + price + " 元";
        final SpannableString spanMessage = new SpannableString(message);
        spanMessage.setSpan(new RelativeSizeSpan(2.0f), message.indexOf(price), message.indexOf(price) + price.length(), 0);
        spanMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color2)), message.indexOf(price), message.indexOf(price) + price.length(), 0);
        goods_price.setText(spanMessage);
        DialogUtils.getInstance(getContext()).showViewDialog(dialog, new ClickListener() {
            @Override
            public void onclick() {
                // Confirming creates an order for the item's lid, and the result comes back
                // through showOrder.
                orderPresenter.createOrder(PreferencesUtility.getInstance(getHoldingActivity()).getSession(), data.second.getLid());
            }
        });
    }

    @Override
    protected void restoreState() {
        View view = null;
        if (getArguments() != null) {
            int id = getArguments().getInt("ID");
            int firstVisibleItemPosition = getArguments().getInt("firstVisibleItemPosition");
            // The saved adapter position minus the saved first visible position gives the attached
            // child index. For example ID 5 with first visible 3 gives child 2. Missing keys give
            // 0, and an index out of range gives null, so nothing is focused.
            view = mRecycleView.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
        }
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    protected void saveStateToArguments() {
        super.saveStateToArguments();
        // Saves only while the remembered cell is still attached to this list. The cast below
        // holds because a GridLayoutManager is installed.
        if (getArguments() != null && focusView != null && focusView.getParent() == mRecycleView) {
            RecyclerView ry = (RecyclerView) focusView.getParent();
            int id = ry.getLayoutManager().getPosition(focusView);
            int firstVisibleItemPosition = ((GridLayoutManager) ry.getLayoutManager()).findFirstVisibleItemPosition();
            getArguments().putInt("ID", id);
            getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reads a JSON payCashResult extra. A code of "N000000" refreshes
        // purchases, and any other code shows its message. Missing or malformed JSON throws, the
        // exception is caught and only printed.
        if (requestCode == 1 && data != null) {
            //支付sdk的回调
            String payCashResult = data.getStringExtra("payCashResult");
            try {
                JSONObject jsonObject = new JSONObject(payCashResult);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (code.equals("N000000")) {//支付成功
                    orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                } else {
                    MToast.shortToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request codes 2 and 4 refresh purchases only when the result is OK and the "back" extra
        // equals 1.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int back = data.getExtras().getInt("back");
                if (back == 1) {
                    //支付成功更新
                    orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                }
            }
        }

        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                int back = data.getExtras().getInt("back");
                if (back == 1) {
                    orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                }
            }
        }
        // Request code 3 refreshes when the result is OK and the "state" extra is non-zero. A
        // missing extra counts as 0.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                int state = data.getIntExtra("state", 0);
                if (state != 0) {
                    orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                }
            }
        }
    }

    @Override
    public void onResume() {
        // For the "ipvbst" platform, BstPay.OVER is set before super.onResume runs. Other
        // platforms change nothing.
        switch (Constants.platform) {
            case "ipvbst":
                BstPay.OVER = true;
                break;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
