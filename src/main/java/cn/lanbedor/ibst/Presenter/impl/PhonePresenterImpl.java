/*
 * Fetches the phone number bound to a session through PhoneModelImpl and sorts the reply for
 * PhoneView. A reply starting with "err" before the first colon counts as an expired session;
 * anything else, including an empty reply, is shown as the phone.
 */
package cn.lanbedor.ibst.Presenter.impl;

import android.text.TextUtils;

import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.PhoneView;
import cn.lanbedor.ibst.Model.PhoneModel;
import cn.lanbedor.ibst.Model.impl.PhoneModelImpl;
import cn.lanbedor.ibst.Presenter.PhonePresenter;

public class PhonePresenterImpl implements PhonePresenter {
    private PhoneModel iLoadModel;
    private PhoneView iLoadView;

    public PhonePresenterImpl(PhoneView iLoadView) {
        this.iLoadModel = new PhoneModelImpl();
        this.iLoadView = iLoadView;
    }

    @Override
    public void getPhone(String session) {
        iLoadModel.getPhone("http://www.vendor.example/apiv3.aspx?func=5&se=" + session, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                // An empty or null reply is shown as it is and is not split, so the view must cope
                // with an empty phone value.
                if (TextUtils.isEmpty(data)) {
                    iLoadView.showPhone(data);
                } else {
                    // Only the part before the first colon is tested. For example, "err:x" gives
                    // res[0] = "err" and calls onSessionOutDate, while a reply with no colon keeps
                    // the whole string in res[0].
                    String[] res = data.split(":");
                    if (res[0].equals("err")) {
                        iLoadView.onSessionOutDate();
                    } else {
                        iLoadView.showPhone(data);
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
