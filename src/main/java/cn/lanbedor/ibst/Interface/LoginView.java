/*
 * Callbacks for login results (session, access token, user info) and for errors.
 */
package cn.lanbedor.ibst.Interface;

import cn.lanbedor.ibst.Bean.Access_token;
import cn.lanbedor.ibst.Bean.User;

public interface LoginView{
    void onSessionSuccess(String session);
    void onAccesstokenSuccess(Access_token access_token);
    void onUserInfoSuccess(User user);
    void showError(String error);
}
