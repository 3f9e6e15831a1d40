/*
 * Shows the logged-in user's profile. On entry it checks the stored login, then fills the name,
 * avatar and binding QR code from stored data. It puts placeholder text in the four VIP fields
 * and, with the stored session, asks three presenters for the phone, the overall VIP days and
 * per-item purchases. The PhoneView, VipView and OrderView callbacks replace the placeholders when
 * the replies arrive; onVipSuccess and onVipUnOpen also write the shared Constants.vipDay. Without
 * a login it shows a toast and removes itself, and no request is made.
 */
package cn.lanbedor.ibst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.PhoneView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.PhonePresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.PhonePresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.DateUtil;
import cn.lanbedor.ibst.Utils.Glide.GlideUtils;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;

import java.util.List;

public class UserCenterFragment extends UIFragment implements  PhoneView, VipView, OrderView {
    @BindView(R.id.name)
    StretchTextView name;
    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.vip)
    StretchTextView vip;
    @BindView(R.id.vip1)
    StretchTextView vip1;
    @BindView(R.id.vip2)
    StretchTextView vip2;
    @BindView(R.id.vip3)
    StretchTextView vip3;
    @BindView(R.id.phone)
    StretchTextView boundPhone;
    @BindView(R.id.boundQrCode)
    ImageView boundQrCode;
    private PhonePresenter phonePresenter;
    private VipPresenter vipPresenter;
    private OrderPresenter orderPresenter;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(UserCenterFragment.this, view);
     }
    @Override
    protected void initData() {
        // The presenters are created before the login check but are used only on the logged-in
        // branch.
        phonePresenter = new PhonePresenterImpl(this);
        vipPresenter = new VipPresenterImpl(this);
        orderPresenter = new OrderPresenterImpl(this);
        if (PreferencesUtility.getInstance(getContext()).checkUserLogin()) {
            phonePresenter.getPhone(PreferencesUtility.getInstance(getContext()).getSession());
            vipPresenter.getVip(PreferencesUtility.getInstance(getContext()).getSession());
            orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
            String url = PreferencesUtility.getInstance(getContext()).getLoginUser().getHeadimgurl();
            // An empty or null avatar URL falls back to the bundled head drawable.
            if (TextUtils.isEmpty(url)) {
                GlideUtils.getInstance(getContext()).loadImageView(R.drawable.head, head);
            } else {
                GlideUtils.getInstance(getContext()).loadImageView(url, head);
            }
            name.setText(PreferencesUtility.getInstance(getContext()).getLoginUser().getNickname());
            // The QR image is fetched from the server with the session appended as a query
            // parameter.
            GlideUtils.getInstance(getContext()).loadImageView("https://api.example/apiv3.aspx?func=2&se=" + PreferencesUtility.getInstance(getContext()).getSession(), boundQrCode);
            // Placeholder text that stays until the VIP and purchase replies overwrite it.
            vip.setText("加载中");
            vip1.setText("加载中");
            vip2.setText("加载中");
            vip3.setText("加载中");
        } else {
            MToast.shortToast(R.string.unLogin);
            removeFragment();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }
    @Override
    public void showPhone(String phone) {
        // A null or empty phone shows the unbound string instead of a blank field.
        if (TextUtils.isEmpty(phone)) {
            boundPhone.setText(R.string.unbound);
        } else {
            boundPhone.setText(phone);
        }
    }
    @Override
    public void onSessionOutDate() {
        PreferencesUtility.getInstance(getHoldingActivity()).userLogout();
    }
    @Override
    public void onVipSuccess(int day) {
        Constants.vipDay = day;
        // For example, day = 30 shows "剩余30天".
        vip.setText("剩余" + day + "天");
    }
    @Override
    public void onVipUnOpen() {
        Constants.vipDay = 0;
        vip.setText(R.string.vip_unopen);
    }
    @Override
    public void showOrder(String data, int lid) {

    }
    @Override
    public void showError(String errorMsg) {
        MToast.shortToast(errorMsg);
    }
    @Override
    public void upBuySuccess(List<BuyInfo> data) {
        // Purchase lid 1 feeds vip1, lid 4 feeds vip2 and lid 6 feeds vip3; entries with other
        // lids are ignored.
        int vipday1 = 0, vipday2 = 0, vipday3 = 0;
        // If two entries share a lid, the later one's remaining days overwrite the earlier one's.
        for (BuyInfo buyInfo : data) {
            if (buyInfo.getLid() == 1) {
                vipday1 = DateUtil.getRemainDayByTS(buyInfo.getViptill());
            }
            if (buyInfo.getLid() == 4) {
                vipday2 = DateUtil.getRemainDayByTS(buyInfo.getViptill());
            }
            if (buyInfo.getLid() == 6) {
                vipday3 = DateUtil.getRemainDayByTS(buyInfo.getViptill());
            }
        }
        // Zero or fewer remaining days count as not open, so an empty list leaves all three fields
        // on vip_unopen. Example: a lid 6 entry with 12 days left shows "剩余12天" in vip3.
        if (vipday1 > 0) {
            vip1.setText("剩余" + vipday1 + "天");
        } else {
            vip1.setText(R.string.vip_unopen);
        }
        if (vipday2 > 0) {
            vip2.setText("剩余" + vipday2 + "天");
        } else {
            vip2.setText(R.string.vip_unopen);
        }
        if (vipday3 > 0) {
            vip3.setText("剩余" + vipday3 + "天");
        } else {
            vip3.setText(R.string.vip_unopen);
        }
    }
}
