/*
 * Declares the login steps: backend session lookup, trading an authorization code for an access
 * token, then a profile fetch with it.
 */
package cn.lanbedor.ibst.Presenter;

import cn.lanbedor.ibst.Bean.Access_token;

// 登录
public interface LoginPresenter {
    void getSession(String openid, String uuid, String platform);

    //获取授权
    void getAccesstoken(String code);

    //获取个人信息
    void getUserInfo(Access_token access_token);
}
