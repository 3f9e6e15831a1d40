/*
 * Fetches a session's VIP expiry through VipModelImpl and turns it into a whole number of
 * remaining days for VipView. Positive days go to onVipSuccess, and zero or less goes to
 * onVipUnOpen. A reply starting with "err" goes to showError with the text after the colon. An
 * empty session sends no request and triggers no callback.
 */
package cn.lanbedor.ibst.Presenter.impl;

import android.text.TextUtils;

import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Model.VipModel;
import cn.lanbedor.ibst.Model.impl.VipModelImpl;
import cn.lanbedor.ibst.Presenter.VipPresenter;

public class VipPresenterImpl implements VipPresenter {
    private VipModel iLoadModel;
    private VipView iLoadView;

    public VipPresenterImpl(VipView iLoadView) {
        this.iLoadModel = new VipModelImpl();
        this.iLoadView = iLoadView;

    }

    @Override
    public void getVip(String session) {
        if (!TextUtils.isEmpty(session)) {
            iLoadModel.getVIPInfo("http://www.vendor.example/apiv3.aspx?func=9&se=" + session, new OnListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // An empty reply is dropped without notice, and none of the view callbacks
                    // fires.
                    if (!TextUtils.isEmpty(data)) {
                        String[] result = data.split(":");
                        if (result[0].equals("err")) {
                            iLoadView.showError("获取VIP失败："+result[1]);
                        }else {
                            // 服务器返回VIP到期时间（秒），换算为剩余天数
                            long l = System.currentTimeMillis();
                            long vipday = Long.parseLong(data.trim()) - l / 1000;
                            // Takes the ceiling of the fractional day count. For example, 90000
                            // seconds left is 1.04 days and rounds up to 2, while an expiry 100
                            // seconds in the past is about -0.001 days and becomes 0, which leads
                            // to onVipUnOpen.
                            vipday = (long) (Math.ceil((float) vipday / (24 * 60 * 60)));
                            if (vipday > 0) {
                                iLoadView.onVipSuccess((int) vipday);
                            } else {// VIP服务已失效
                                iLoadView.onVipUnOpen();
                            }

                        }


                    }
                }

                @Override
                public void onError(String string) {
                    iLoadView.showError(string);
                }
            });
        }
    }
}
