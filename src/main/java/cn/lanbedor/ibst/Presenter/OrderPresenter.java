/*
 * Declares creating an order for a lid and refreshing purchase info by session.
 */
package cn.lanbedor.ibst.Presenter;

public interface OrderPresenter {
    void createOrder(String session, int lid);
    void updateBuy(String session);
}
