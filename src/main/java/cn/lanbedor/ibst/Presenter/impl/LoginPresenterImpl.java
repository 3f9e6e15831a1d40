/*
 * Drives a login through LoginModelImpl, with each step reporting to the LoginView. getAccesstoken
 * trades an authorization code for an Access_token that Gson parses. getUserInfo needs an
 * Access_token like that one, because it reads the token's access token and openid to fetch the
 * profile, which it then parses into a User. getSession is separate: it exchanges openid, uuid and
 * platform for a backend session string. Every failure goes to showError.
 */
package cn.lanbedor.ibst.Presenter.impl;

import cn.lanbedor.ibst.Bean.Access_token;
import cn.lanbedor.ibst.Bean.User;
import cn.lanbedor.ibst.Interface.LoginView;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.LoginModel;
import cn.lanbedor.ibst.Model.impl.LoginModelImpl;
import cn.lanbedor.ibst.Presenter.LoginPresenter;

import com.google.gson.Gson;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginModel loginModel;
    private LoginView loginView;

    public LoginPresenterImpl(LoginView loginView) {
        this.loginModel = new LoginModelImpl();
        this.loginView = loginView;
    }

    @Override
    public void getSession(String openid, String uuid, String platform) {
        // The parameters are joined straight into the query string, and the reply body is the
        // session itself, trimmed of whitespace.
        loginModel.getSession("https://www.vendor.example/apiv3.aspx?func=1&openid=" + openid + "&uuid=" + uuid + "&platform=" + platform, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                loginView.onSessionSuccess(data.trim());
            }

            @Override
            public void onError(String string) {
                loginView.showError(string);
            }
        });
    }

    @Override
    public void getAccesstoken(String code) {
        loginModel.getAccesstoken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code=" + code + "&grant_type=authorization_code",
                new OnListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Gson maps the reply JSON onto Access_token by field name, so the bean's
                        // fields must match the endpoint's keys for values to be filled.
                        loginView.onAccesstokenSuccess(new Gson().fromJson(data.toString(), Access_token.class));
                    }

                    @Override
                    public void onError(String string) {
                        loginView.showError(string);
                    }
                });
    }

    @Override
    public void getUserInfo(Access_token access_token) {
        // Both the token and the openid are read from access_token, so the argument must be
        // non-null before any request is built.
        loginModel.getUserInfo("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token.getAccess_token() + "&openid=" + access_token.getOpenid(), new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                // A fresh Gson maps the profile JSON onto User by field name, and keys that User
                // lacks are ignored.
                User user = gson.fromJson(data.toString(), User.class);
                loginView.onUserInfoSuccess(user);
            }

            @Override
            public void onError(String string) {
                loginView.showError(string);
            }
        });
    }
}
