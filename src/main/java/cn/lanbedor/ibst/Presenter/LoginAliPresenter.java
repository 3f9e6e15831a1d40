/*
 * Declares getting a session from openid, uuid and platform, and building user info.
 */
package cn.lanbedor.ibst.Presenter;

public interface LoginAliPresenter {
    void getSession(String openid, String uuid, String platform);

    void getUserInfo(String avaurl, String nickname);
}
