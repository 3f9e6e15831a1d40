/*
 * Screen told the remaining VIP days, that VIP is not open, or an error.
 */
package cn.lanbedor.ibst.Interface;

public interface VipView {
    void onVipSuccess(int day);
    void onVipUnOpen();
    void showError(String error);
}
