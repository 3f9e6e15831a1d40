/*
 * Callbacks for a phone lookup: result, error or expired session.
 */
package cn.lanbedor.ibst.Interface;

public interface PhoneView {
    void showPhone(String phone);
    void showError(String error);
    void onSessionOutDate();
}
