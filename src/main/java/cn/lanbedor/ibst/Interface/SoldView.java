/*
 * Screen that shows a list of SoldList entries, or an error message.
 */
package cn.lanbedor.ibst.Interface;

import cn.lanbedor.ibst.Bean.SoldList;

import java.util.List;

public interface SoldView {
    void showBuyList(List<SoldList> list);
    void showError(String error);
}
