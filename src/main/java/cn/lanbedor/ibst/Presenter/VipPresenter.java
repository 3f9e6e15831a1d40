/*
 * Declares fetching VIP information for a session.
 */
package cn.lanbedor.ibst.Presenter;

public interface VipPresenter {
    // 获取VIP信息
    void getVip(String session);
}
