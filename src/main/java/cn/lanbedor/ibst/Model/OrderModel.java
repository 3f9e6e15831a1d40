/*
 * Two URL-driven requests: create an order, with the reply as text, and reload the list of
 * purchases.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Interface.OnListener;

import java.util.List;

public interface OrderModel {
    void createOrder(String url, OnListener<String> listener);
    void updateBuy(String url, OnListener<List<BuyInfo>> listener);
}
