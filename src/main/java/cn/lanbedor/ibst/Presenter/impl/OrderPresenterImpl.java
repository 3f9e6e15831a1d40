/*
 * Handles ordering through OrderModelImpl. createOrder sends the session and lid to the backend
 * and hands the reply string, together with the same lid, to the view. updateBuy fetches the
 * session's list of BuyInfo and passes it to upBuySuccess. Failures from either call go to
 * showError.
 */
package cn.lanbedor.ibst.Presenter.impl;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Model.OrderModel;
import cn.lanbedor.ibst.Model.impl.OrderModelImpl;
import cn.lanbedor.ibst.Presenter.OrderPresenter;

import java.util.List;

public class OrderPresenterImpl implements OrderPresenter {
    private OrderModel orderModel;
    private OrderView orderView;

    public OrderPresenterImpl(OrderView orderView) {
        this.orderModel = new OrderModelImpl();
        this.orderView = orderView;
    }

    @Override
    public void createOrder(String session, final int lid) {
        // lid is final so that the callback can return it with the order reply, tying the reply to
        // the lid that was requested.
        orderModel.createOrder("http://www.vendor.example/apiv3.aspx?func=15&se=" + session + "&lid=" + lid, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                orderView.showOrder(data, lid);
            }

            @Override
            public void onError(String string) {
                orderView.showError(string);
            }
        });
    }

    @Override
    public void updateBuy(String session) {
        // Unlike the splash price load, this sends no platform parameter and writes nothing to the
        // database; the list goes only to the view.
        orderModel.updateBuy("http://www.vendor.example/apiv3.aspx?func=22&se=" + session, new OnListener<List<BuyInfo>>() {
            @Override
            public void onSuccess(List<BuyInfo> data) {
                orderView.upBuySuccess(data);
            }

            @Override
            public void onError(String string) {
                orderView.showError(string);
            }
        });
    }
}
