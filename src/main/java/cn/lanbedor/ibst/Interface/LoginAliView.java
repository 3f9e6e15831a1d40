/*
 * Callbacks for a login flow: the session string, the user info, or an error message.
 */
package cn.lanbedor.ibst.Interface;

import cn.lanbedor.ibst.Bean.User;

public interface LoginAliView {
    void onSessionSuccess(String session);
    void onUserInfoSuccess(User user);
    void showError(String error);
}
