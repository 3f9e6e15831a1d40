/*
 * Declares loading purchase listings, given a session string.
 */
package cn.lanbedor.ibst.Presenter;

public interface SoldPresenter {
    // 获取购买信息
    void loadSold(String session);
}
