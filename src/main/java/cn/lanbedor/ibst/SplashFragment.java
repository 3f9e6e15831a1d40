/*
 * Runs the splash screen: it checks the network, starts the startup requests through three
 * presenters and takes their replies through the view callbacks below. Two replies decide when to
 * leave. showActive sets isActiveLoadEnd once the promotion needs no more loading. goHome is
 * called when the subject list loads with Constants.isShowCzFlash set, or when the platform splash
 * ad ends. goHome polls every 3 seconds until isActiveLoadEnd is true, and isRunHome lets only the
 * first passing poll start MainActivity. VIP days go to the shared static Constants.vipDay, and an
 * expired session logs the stored user out.
 */
package cn.lanbedor.ibst;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Interface.PhoneView;
import cn.lanbedor.ibst.Interface.SplashView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.PhonePresenter;
import cn.lanbedor.ibst.Presenter.SplashPresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.PhonePresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SplashPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.DeviceUtils;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Utils.NetUtils;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;
import cn.lanbedor.ibst.handler.HandlerUtil;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;

import java.util.List;

public class SplashFragment extends UIFragment implements SplashView, PhoneView, VipView {
    private static final String TAG = SplashFragment.class.getSimpleName();
    @BindView(R.id.flash)
    ImageView flash_bg;
    /**
     * Turns true when showActive's promotion needs no more loading; each goHome task checks it
     * before it navigates.
     */
    private boolean isActiveLoadEnd = false;
    private SplashPresenter loadPresenter;
    private PhonePresenter phonePresenter;
    private VipPresenter vipPresenter;
    /**
     * Set by the first goHome task that launches MainActivity, so the tasks that other callbacks
     * post after it do nothing.
     */
    private boolean isRunHome =false;
    /**
     * Posts goHome's delayed tasks, so that onDestroy can remove those still pending.
     */
    private HandlerUtil homeHandler = HandlerUtil.getInstance(getContext());
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(SplashFragment.this, view);
    }
    @Override
    protected void initData() {
            // Without a network no request is sent and the dialog's button only removes this
            // fragment, so goHome is never reached on this path.
            if(!NetUtils.isNetworkAvailable(getContext())){
                DialogUtils.getInstance(getContext()).showMessageDialog(R.string.networkerror, new ClickListener() {
                    @Override
                    public void onclick() {
                        removeFragment();
                    }
                });
            }else{
                // Cleared before the requests, so goHome waits for this run's promotion reply.
                isActiveLoadEnd =false;
                loadPresenter = new SplashPresenterImpl(SplashFragment.this);
                phonePresenter = new PhonePresenterImpl(SplashFragment.this);
                vipPresenter = new VipPresenterImpl(SplashFragment.this);
                // These seven requests are all started here one after another, and their replies
                // come back through the SplashView, VipView and PhoneView callbacks below.
                loadPresenter.loadActive();
                loadPresenter.loadSubject();
                loadPresenter.loadFreeList();
                // The stored session is the key for the price, VIP and phone requests.
                loadPresenter.loadPrice(PreferencesUtility.getInstance(getContext()).getSession());
                vipPresenter.getVip(PreferencesUtility.getInstance(getContext()).getSession());
                phonePresenter.getPhone(PreferencesUtility.getInstance(getContext()).getSession());
                loadPresenter.statisticsVer(DeviceUtils.getInstance().runCheckUUID(getContext()));
                // The splash ad opens only for these two platform values; on any other platform,
                // navigation depends on onSubjectSuccess calling goHome.
                if(Constants.platform.equals(Platconst.platform_ali)){
                    initAliDangbeiAd();
                }
                if(Constants.platform.equals(Platconst.platform_dangbei)){
                    initDangbei();
                }
            }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_splash;
    }
    @Override
    public void showActive(Active active) {
        // A closed promotion has nothing to load, so goHome may pass at once; an open one sets the
        // flag only from the callback passed to the image loader.
        if(!active.getOpen()){
            this.isActiveLoadEnd = true;
        }
        // The promotion is stored whether it is open or not.
        PreferencesUtility.getInstance(getHoldingActivity()).setActive(active);
        if(active.getOpen()){
            GlideUtils.getInstance(SplashFragment.this).loadNoThumbImage(active.getFlash_url(), flash_bg,new Runnable() {
                @Override
                public void run() {
                    SplashFragment.this.isActiveLoadEnd =true;
                }
            });
        }
    }
    @Override
    public void onSubjectSuccess(List<SubjectList> subjectLists) {
        // Subject replies lead home only when this shared flag is set; otherwise only the splash
        // ad callbacks call goHome.
        if(Constants.isShowCzFlash){
            goHome();
        }
    }
    @Override
    public void showError(String errorMsg) {
        MToast.shortToast(errorMsg);
    }
    @Override
    public void showPhone(String phone) {
        if(TextUtils.isEmpty(phone)){
        }
    }
    @Override
    public void onSessionOutDate() {
        // Clears the stored login so later screens see the user as logged out.
        PreferencesUtility.getInstance(getHoldingActivity()).userLogout();
    }
    @Override
    public void onPriceLoaded() {
    }
    @Override
    public void onVipSuccess(int day) {
        // Shared static value; onVipUnOpen writes 0 to it.
        Constants.vipDay=day;
    }
    @Override
    public void onVipUnOpen() {
        Constants.vipDay=0;
    }
    /**
     * 初始化阿里当贝广告
     */
    private void initAliDangbeiAd() {
        // Every ending callback of this container except onTerminated calls goHome, and repeated
        // calls are harmless because isRunHome lets only one launch through.
        final IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(getHoldingActivity());
        adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onDisplaying() {
                Log.i(TAG,"onDisplaying");
            }
            @Override
            public void onFailed(Throwable throwable) {
                Log.i(TAG,"onFailed");
                goHome();
            }
            @Override
            public void onFinished() {
                Log.i(TAG,"onFinished");
                goHome();
            }
            @Override
            public void onSkipped() {
                Log.i(TAG,"onSkipped");
                goHome();
            }
            @Override
            public void onClosed() {
                Log.i(TAG,"onClosed");
                goHome();
            }
            @Override
            public void onTerminated() {
            }
            @Override
            public void onTriggered() {
                Log.i(TAG,"onTriggered");
                goHome();
            }
        });
        // The listener is attached before open(), so its callbacks are in place when the ad
        // starts.
        adContainer.open();
    }
    @Override
    public void onDestroy() {
        homeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * 初始化当贝广告
     */
    private void initDangbei() {
        // Same handling as initAliDangbeiAd, used for the other platform value.
        final IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(getHoldingActivity());
        adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onDisplaying() {
                Log.i(TAG,"onDisplaying");
            }
            @Override
            public void onFailed(Throwable throwable) {
                Log.i(TAG,"onFailed");
                goHome();
            }
            @Override
            public void onFinished() {
                Log.i(TAG,"onFinished");
                goHome();
            }
            @Override
            public void onSkipped() {
                Log.i(TAG,"onSkipped");
                goHome();
            }
            @Override
            public void onClosed() {
                Log.i(TAG,"onClosed");
                goHome();
            }
            @Override
            public void onTerminated() {
            }
            @Override
            public void onTriggered() {
                Log.i(TAG,"onTriggered");
                goHome();
            }
        });
        adContainer.open();
    }
    /**
     * 跳转
     * */
    private void goHome(){
        // A reply that arrives after the fragment is gone posts nothing: onDestroy has already
        // cleared the handler, and the task would find no context.
        if (getActivity() == null) {
            return;
        }
        // Each call posts one task; if the promotion is still loading, the task calls goHome
        // again, so polling repeats every 3 seconds. Example: goHome is called at 0 s and the
        // image flag is set at 4 s; the check at 3 s fails and reposts, and the check at 6 s
        // launches.
        homeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SplashFragment.this.isActiveLoadEnd){
                    // Several callbacks can each start a poll chain, and only the first chain to
                    // find the flag set gets past here.
                    if(!isRunHome){
                        isRunHome =true;
                        // The last use time is recorded before leaving, and finishing the host
                        // activity keeps the splash out of the back stack.
                        PreferencesUtility.getInstance(getContext()).setLastUseTime();
                        startActivity(new Intent(getHoldingActivity(), MainActivity.class));
                        getHoldingActivity().finish();
                   }
                }else{
                    goHome();
                }
            }
        },3000);
    }
}
