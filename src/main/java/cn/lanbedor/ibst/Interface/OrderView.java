/*
 * Screen side of ordering: the created order text with its lid, refreshed purchases, or an error.
 */
package cn.lanbedor.ibst.Interface;

import cn.lanbedor.ibst.Bean.BuyInfo;

import java.util.List;

public interface OrderView {
    void showOrder(String data, int lid);
    void upBuySuccess(List<BuyInfo> data);
    void showError(String error);
}
