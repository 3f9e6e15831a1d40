/*
 * Shows one subject's numbered lessons as an eight-column focusable grid, playing a lesson when it
 * is unlocked and otherwise offering purchase or login. The subject id comes from the arguments.
 * initData registers for events, loads prices and queries subject and buy info, and
 * showSubjectBuyInfo builds the adapter once from that result. Purchases run through createOrder,
 * showOrder's payment builder and then the pay callback or onActivityResult, and successful ones
 * end in updateBuy, whose upBuySuccess unlocks every lesson. The focused grid position is saved to
 * the arguments when leaving and restored on return, and a video-completion event makes the
 * restore step move to and play the next lesson.
 */
package cn.lanbedor.ibst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.DetailAdapter;
import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Interface.DetailView;
import cn.lanbedor.ibst.Interface.OnPayCallback;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.SplashView;
import cn.lanbedor.ibst.Interface.VideoUrlView;
import cn.lanbedor.ibst.Presenter.DetailPresenter;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.SplashPresenter;
import cn.lanbedor.ibst.Presenter.VideoPresenter;
import cn.lanbedor.ibst.Presenter.impl.DetailPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SplashPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VideoPresenterImpl;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Utils.Pay.BstPay;
import cn.lanbedor.ibst.Utils.Pay.PayUtils;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DetailFragment extends UIFragment implements VideoUrlView, DetailView, OrderView, SplashView {
    private static final String TAG = DetailFragment.class.getSimpleName();
    @BindView(R.id.subject_info_pic)
    ImageView subjectInfoPic;
    @BindView(R.id.ry_detail)
    RecyclerView mRecyclerView;
    @BindView(R.id.class_pic)
    ImageView classPic;
    private VideoPresenter videoPresenter;
    private DetailPresenter detailPresenter;
    private OrderPresenter orderPresenter;
    private SplashPresenter loadPresenter;
    private DetailAdapter mAdapter;
    private Subject mSelectedSubject;
    private BuyInfo mBuyInfo;
    private View focusView;
    /**
     * Together with newLogin, lets the global layout listener move focus to the first grid item
     * only once per first draw or login, so later layout passes do not steal focus.
     */
    private boolean isFirstDraw = true;
    private boolean newLogin = false;
    /**
     * Set by messageEvent when a video completes and cleared in restoreState; while true,
     * restoreState advances focus one lesson and requests that lesson's video.
     */
    private Boolean fromPlayBack = false;

    public static final String DETAIL_LID = "detail_lid";

    /**
     * The lid is stored under DETAIL_LID; initData removes the fragment when it has no arguments,
     * so instances must be created through this method.
     */
    public static DetailFragment newInstance(int lid) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putInt(DETAIL_LID, lid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Binding must come first because initGridView dereferences mRecyclerView; the presenters
        // are created here since initData calls detailPresenter.
        ButterKnife.bind(this, view);
        initGridView();
        // Keeps the two pictures out of key focus navigation, so focus moves only among the grid
        // items.
        subjectInfoPic.setFocusable(false);
        classPic.setFocusable(false);
        videoPresenter = new VideoPresenterImpl(this);
        detailPresenter = new DetailPresenterImpl(this);
        orderPresenter = new OrderPresenterImpl(this);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            EventUtil.register(this);
            loadPresenter = new SplashPresenterImpl(this);
            loadPresenter.loadPrice(PreferencesUtility.getInstance(getContext()).getSession());
            // The same query runs again from onPriceLoaded, so showSubjectBuyInfo can be called
            // more than once; it builds the adapter only on the first call.
            detailPresenter.queerySubjectBuyInfo(getArguments().getInt(DETAIL_LID));
            // Runs on every layout pass. getChildAt(0) is the first attached child and stays null
            // until the adapter has items, so focus is requested only once the grid is populated
            // and a flag is set; the flags are then cleared.
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final View view = mRecyclerView.getLayoutManager().getChildAt(0);
                            if (view != null) {
                                //首次绘制或重新登录后获取焦点
                                if ((isFirstDraw || newLogin)) {
                                    view.requestFocus();
                                    if (isFirstDraw) {
                                        isFirstDraw = false;
                                    }
                                    if (newLogin) {
                                        newLogin = false;
                                    }
                                }
                            }
                        }
                    });

        } else {
            removeFragment();
        }
    }

    @Override
    public void onPriceLoaded() {
        // Repeats the buy-info query once prices have loaded; showSubjectBuyInfo then replaces the
        // subject and buy info but keeps the existing adapter.
        detailPresenter.queerySubjectBuyInfo(getArguments().getInt(DETAIL_LID));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    private void initGridView() {
        // Eight columns per row; the same spacing value is passed for both arguments of the
        // decoration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getHoldingActivity(), 8));
        mRecyclerView.setFocusable(false);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.getInstance().getXpx(getContext(),
                R.integer.mSpace), DensityUtil.getInstance().getXpx(getContext(), R.integer.mSpace)));

    }

    /**
     * Reads mSelectedSubject and mBuyInfo, which exist only after showSubjectBuyInfo; it is
     * reached only from grid clicks, and the grid has items only after that call.
     */
    private void showBuyDialog() {
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.buy_dialog_layout, null, false);
        ImageView goods_pic = (ImageView) dialog.findViewById(R.id.goods_pic);
        TextView goods_name = (TextView) dialog.findViewById(R.id.goods_name);
        TextView goods_info = (TextView) dialog.findViewById(R.id.goods_info);
        TextView goods_price = (TextView) dialog.findViewById(R.id.goods_price);
        GlideUtils.getInstance(this).loadImageView(mSelectedSubject.getPic_url(), goods_pic);
        goods_name.setText(mSelectedSubject.getName());
        goods_info.setText(mSelectedSubject.getIntroduce());

        final String price = String.valueOf(mBuyInfo.getPrice());
        String message = "单品售价： " + price + " 元";
        SpannableString spanMessage = new SpannableString(message);
        // indexOf finds the first occurrence of the price text. The label before it has no digits,
        // so the match is the price itself: for a price of 30 the span covers "30" and makes it
        // twice as large and coloured.
        spanMessage.setSpan(new RelativeSizeSpan(2f), message.indexOf(price), message.indexOf(price)
                + price.length(), 0);
        spanMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color2)),
                message.indexOf(price), message.indexOf(price) + price.length(), 0);
        goods_price.setText(spanMessage);
        // The first listener confirms the purchase and the second opens the VIP page instead.
        DialogUtils.getInstance(getContext()).showViewDialog(dialog, new ClickListener() {
            @Override
            public void onclick() {
                // Creates the order for the current lesson; the presenter hands the order data
                // back through showOrder.
                orderPresenter.createOrder(PreferencesUtility.getInstance(getContext()).getSession(),
                        mSelectedSubject.getLid());
            }
        }, new ClickListener() {
            @Override
            public void onclick() {
                addFragment(new VIPFragment());
            }
        });
    }

    @NonNull
    private ArrayList<String> getData() {
        ArrayList<String> mDatas = new ArrayList<>();
        for (int i = 0; i < mSelectedSubject.getTotal(); i++) {
            mDatas.add(String.valueOf(i + 1));
        }
        return mDatas;
    }

    @Override
    public void showOrder(String data, int lid) {
        Log.i(TAG, "showOrder " + data);
        PayUtils.Builder builder = new PayUtils.Builder();
        PayUtils payUtils = builder.setContext(getContext()).setActivity(getHoldingActivity())
                .setFragmet(this).setData(data).setLid(lid)
                .setSession(PreferencesUtility.getInstance(getContext()).getSession())
                .setPayListener(new OnPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                    }

                    @Override
                    public void onPayError(String string) {
                        MToast.shortToast(string);
                    }
                }).build();
        payUtils.pay();

    }

    @Override
    public void showVideoUrl(String url) {
        // Opens the player with the resolved address; the player's completion event later sets
        // fromPlayBack.
        addFragment(PlayFragment.newInstance(url));
    }

    @Override
    public void showActive(Active active) {

    }

    @Override
    public void showError(String err) {
        MToast.shortToast(err);
    }

    @Override
    public void onSubjectSuccess(List<SubjectList> subjectLists) {

    }

    @Override
    public void upBuySuccess(List<BuyInfo> data) {
        for (BuyInfo buyInfo : data) {
            if (buyInfo.getBuy() == 1 && buyInfo.getLid() == mSelectedSubject.getLid()) {
                mSelectedSubject.setOpen(mSelectedSubject.getTotal());
                mAdapter.setOpen(mSelectedSubject.getOpen());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showSubjectBuyInfo(Pair<Subject, BuyInfo> data) {
        mSelectedSubject = data.first;
        mBuyInfo = data.second;
        GlideUtils.getInstance(this).loadImageView(mSelectedSubject.getIntroduce_pic(), subjectInfoPic);
        // Unlocks every lesson if the subject was bought, if Constants.vipDay is positive, or if
        // getViptill is later than now. Milliseconds are divided by 1000 because getViptill is
        // compared in seconds.
        if (mBuyInfo.getBuy() == 1 || Constants.vipDay > 0 || mBuyInfo.getViptill() > System.currentTimeMillis() / 1000L) {
            mSelectedSubject.setOpen(mSelectedSubject.getTotal());
        }

        // Later calls, after a login or price load, replace mSelectedSubject but do not touch the
        // adapter's items or open count. The click listener reads mSelectedSubject.getOpen() at
        // click time.
        if (mAdapter == null) {
            mAdapter = new DetailAdapter();
            mAdapter.setOpen(mSelectedSubject.getOpen());
            mAdapter.addDatas(getData());
            mAdapter.setOnItemClickListener(
                    new BaseRecyclerAdapter.OnItemClickListener<String>() {
                        @Override
                        public void onItemClick(View view, int position, String data) {
                            // Positions are 0-based and open counts unlocked lessons, so with open
                            // 3 only positions 0 to 2 play, as lessons 1 to 3.
                            if (mSelectedSubject.getOpen() > position) {
                                videoPresenter.getVideoUrl(Constants.platform, mSelectedSubject.getLid(), position + 1);
                            } else {
                                // A logged-in user gets the buy dialog; otherwise the login dialog
                                // opens a login page chosen by Constants.platform.
                                if (PreferencesUtility.getInstance(getHoldingActivity()).checkUserLogin()) {
                                    showBuyDialog();
                                } else {
                                    DialogUtils.getInstance(getContext()).showLoginDialog(new ClickListener() {
                                        @Override
                                        public void onclick() {
                                            if (Constants.platform.equals(Platconst.platform_ali)) {
                                                addFragment(new ALiLoginFragment());
                                            } else {
                                                // Other platforms log in through a web page shown in
                                                // Html5Fragment.
                                                addFragment(Html5Fragment.newInstance("https://login.example/inis4.2/login/index.html", false));
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }
            );
            // On focus, loads the lesson's preview from getSingle_url plus the lesson number plus
            // ".png"; position 4 gives a name ending in "5.png". It also remembers the focused
            // view for saveStateToArguments.
            mAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
                    TextView textView = (TextView) view.findViewById(R.id.id_num);
                    if (hasFocus) {
                        final int classId = position + 1;
                        // Returns before the colour and scale changes when the fragment has no
                        // context.
                        if (getContext() == null) return;
                        GlideUtils.getInstance(getContext()).loadImageView(mSelectedSubject.getSingle_url() + classId + ".png",
                                classPic);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        focusView = view;
                    } else {
                        textView.setTextColor(view.getResources().getColor(R.color.text_blue));
                    }
                    // Runs for both gaining and losing focus, so the scale follows the focus
                    // state.
                    ViewUtils.scaleFocus(view, hasFocus);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void restoreState() {
        Log.v(TAG, "restoreState");
        View view = null;
        int id = 0;
        if (getArguments() != null) {
            id = getArguments().getInt("id");
            // After playback the focus moves one lesson ahead unless the last lesson was playing.
            // With a total of 5 and id 4 there is no advance, and the flag is cleared, so nothing
            // plays automatically.
            if (fromPlayBack && id < mSelectedSubject.getTotal() - 1) {
                id++;
            } else {
                fromPlayBack = false;
            }
            int firstVisibleItemPosition = getArguments().getInt("firstVisible");
            // getChildAt indexes attached children, not adapter positions, so the first visible
            // position is subtracted: id 10 with firstVisible 8 gives child 2.
            view = mRecyclerView.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
        }
        if (view != null) {
            view.requestFocus();
            if (fromPlayBack) {
                fromPlayBack = false;
                // Converts the 0-based position to the 1-based lesson number the video query
                // expects.
                final int myLid = id + 1;
                // Waits one second on a new thread before requesting the next lesson's video;
                // getVideoUrl is therefore called off the main thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            videoPresenter.getVideoUrl(Constants.platform, mSelectedSubject.getLid(), myLid);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(runnable).start();
            }

        }
    }

    @Override
    protected void saveStateToArguments() {
        super.saveStateToArguments();
        Log.i(TAG, "saveStateToArguments");
        if (getArguments() != null
                && focusView != null && focusView.getParent() == mRecyclerView) {
            Log.v(TAG, "saveStateToArguments   child recyclerView");
            RecyclerView ry = (RecyclerView) focusView.getParent();
            int id = ry.getLayoutManager().getPosition(focusView);
            int firstVisibleItemPosition = ((GridLayoutManager) ry.getLayoutManager()).findFirstVisibleItemPosition();
            getArguments().putInt("id", id);
            getArguments().putInt("firstVisible", firstVisibleItemPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult " + requestCode);
        // Reads a JSON result with code and message. A matching code refreshes the buy state and
        // any other code shows the message; parse failures, including a missing extra, are only
        // logged.
        if (requestCode == 1 && data != null) {
            String json = data.getStringExtra("payCashResult");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if (code.equals("N000000")) {
                    orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
                } else {
                    MToast.shortToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request codes 2 and 4 are handled the same way: with RESULT_OK, a "back" extra of 1
        // refreshes the buy state.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            int resultC = data.getExtras().getInt("back");
            if (resultC == 1) {
                orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
            }

        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            int resultC = data.getExtras().getInt("back");
            if (resultC == 1) {
                orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
            }

        }

        // For request code 3, any non-zero "state" extra counts as paid and refreshes the buy
        // state.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            int cashResult = data.getIntExtra("state", 0);
            if (cashResult != 0) {
                orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Only the "ipvbst" platform sets BstPay.OVER, and it does so before super.onResume; other
        // platforms skip the switch.
        switch (Constants.platform) {
            case "ipvbst":
                BstPay.OVER = true;
                break;
        }
        super.onResume();
    }

    /**
     * Receives every posted object on the main thread and acts only on message and login events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(Object event) {
        if (event instanceof Event.MessageEvent) {
            if (((Event.MessageEvent) event).getMessage().equals(PlayFragment.VIDEO_COMPLETION)) {
                    fromPlayBack = true;
            }
        }
        if (event instanceof Event.LoginEvent) {
            // Makes the next layout pass refocus the first item and reloads buy info for the
            // account that just logged in.
            newLogin = true;
            detailPresenter.queerySubjectBuyInfo(getArguments().getInt(DETAIL_LID));
        }
    }
}
