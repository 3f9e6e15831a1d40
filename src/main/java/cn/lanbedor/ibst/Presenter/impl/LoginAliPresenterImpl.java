/*
 * Handles a login in which the profile comes from the caller and not from a network call.
 * getSession sends openid, uuid and platform to the backend through LoginModelImpl and hands the
 * trimmed reply to the view as the session. getUserInfo only packs the avatar URL and nickname
 * into a User and reports it to the view at once.
 */
package cn.lanbedor.ibst.Presenter.impl;

import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.LoginAliView;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.LoginModel;
import cn.lanbedor.ibst.Model.impl.LoginModelImpl;
import cn.lanbedor.ibst.Presenter.LoginAliPresenter;

public class LoginAliPresenterImpl implements LoginAliPresenter {
    private LoginModel loginModel;
    private LoginAliView loginView;

    public LoginAliPresenterImpl(LoginAliView loginView) {
        this.loginModel = new LoginModelImpl();
        this.loginView = loginView;
    }

    @Override
    public void getSession(String openid, String uuid, String platform) {
        loginModel.getSession("https://www.vendor.example/apiv3.aspx?func=1&openid="+openid+"&uuid="+uuid+"&platform="+platform, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Trimmed so that surrounding whitespace or a trailing newline in the reply is not
                // passed on as part of the session.
                loginView.onSessionSuccess(data.trim());
            }

            @Override
            public void onError(String string) {
                loginView.showError(string);
            }
        });
    }

    @Override
    public void getUserInfo(String avaurl,String nickname) {
        User user = new User();
        user.setHeadimgurl(avaurl);
        user.setNickname(nickname);
        loginView.onUserInfoSuccess(user);
    }
}
