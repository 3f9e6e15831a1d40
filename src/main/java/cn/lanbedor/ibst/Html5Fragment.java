/*
 * Hosts a WebView built in code and hides the loading overlay when a page finishes. For the login
 * page, a chrome client turns the page's alert into a chain: token, then user info, then session,
 * then VIP days and purchases, ending with a login event and removal. Each step starts from the
 * previous step's success callback, with accessToken carried between them.
 */
package cn.lanbedor.ibst;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Bean.Access_token;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.LoginView;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.LoginPresenter;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.LoginPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.DeviceUtils;
import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Event;

import java.util.List;

/**
 * Web page screen (help, about, activity banner). newInstance(url, false) is the WeChat login page:
 * the page hands the WeChat code over with alert("code=..."), then access token, user info and the
 * session follow, and the screen closes logged in, as ALiLoginFragment does.
 */
public class Html5Fragment extends UIFragment implements LoginView, VipView, OrderView {
    private static final String WEB_URL = "web_url";
    private static final String PLAIN_PAGE = "plain_page";
    @BindView(R.id.webViewLayout)
    LinearLayout webViewLayout;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    /**
     * Created in initView instead of being declared in the layout, so it is added to and removed
     * from webViewLayout by hand.
     */
    private WebView webView;
    private LoginPresenter loginPresenter;
    private VipPresenter vipPresenter;
    private OrderPresenter orderPresenter;
    /**
     * Kept from the token step because onUserInfoSuccess needs its openid for the session request.
     */
    private Access_token accessToken;

    public static Html5Fragment newInstance(String url) {
        return newInstance(url, true);
    }

    /**
     * @param plainPage false for the login page
     */
    public static Html5Fragment newInstance(String url, boolean plainPage) {
        Html5Fragment fragment = new Html5Fragment();
        Bundle args = new Bundle();
        args.putString(WEB_URL, url);
        args.putBoolean(PLAIN_PAGE, plainPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_html5;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        webView = new WebView(getHoldingActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps links inside this
                // screen instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden after every finished page, including later ones, and never shown again
                // here.
                rlLoading.setVisibility(View.GONE);
            }
        });
        webViewLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData() {
        // A missing key counts as a plain page, so only an explicit false wires up the presenters
        // and the alert handler.
        if (!getArguments().getBoolean(PLAIN_PAGE, true)) {
            loginPresenter = new LoginPresenterImpl(this);
            vipPresenter = new VipPresenterImpl(this);
            orderPresenter = new OrderPresenterImpl(this);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // For the message code=abc, the split gives code and abc, and abc is sent for
                    // the token; a message without = or with nothing after it starts no request,
                    // and only the text between the first and second = is used.
                    String[] code = message.split("=");
                    if (code.length > 1 && !code[1].isEmpty()) {
                        loginPresenter.getAccesstoken(code[1]);
                    }
                    // Confirming closes the page's alert in every case, and returning true stops
                    // the WebView from showing its own dialog.
                    result.confirm();
                    return true;
                }
            });
        }
        webView.requestFocus();
        webView.loadUrl(getArguments().getString(WEB_URL));
    }

    @Override
    public void onDestroyView() {
        // Detached and destroyed before super, so the WebView is released together with the view
        // it lived in.
        webViewLayout.removeView(webView);
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onAccesstokenSuccess(Access_token access_token) {
        accessToken = access_token;
        loginPresenter.getUserInfo(access_token);
    }

    @Override
    public void onUserInfoSuccess(User user) {
        PreferencesUtility.getInstance(getHoldingActivity()).setLoginUser(user);
        // The device id comes from DeviceUtils, and the channel code from Constants.platform,
        // which is set at app start.
        loginPresenter.getSession(accessToken.getOpenid(),
                DeviceUtils.getInstance().runCheckUUID(getHoldingActivity()), Constants.platform);
    }

    @Override
    public void onSessionSuccess(String session) {
        // Both requests start from the same session, and registerLogin runs right after them
        // without waiting for their replies.
        vipPresenter.getVip(session);
        orderPresenter.updateBuy(session);
        PreferencesUtility.getInstance(getHoldingActivity()).registerLogin(session);
    }

    @Override
    public void onVipSuccess(int day) {
        Constants.vipDay = day;
    }

    @Override
    public void onVipUnOpen() {
        // Constants.vipDay is shared app-wide, and 0 stands for no VIP days.
        Constants.vipDay = 0;
    }

    @Override
    public void showOrder(String data, int lid) {
    }

    @Override
    public void upBuySuccess(List<BuyInfo> data) {
        // Only the purchase reply ends the login: listeners get the event and the screen closes,
        // without waiting for the VIP reply.
        EventUtil.sendEvent(new Event.LoginEvent());
        removeFragment();
    }

    @Override
    public void showError(String error) {
        // A failed step only shows its message; the chain stops there and the screen stays open.
        MToast.shortToast(error);
    }
}
