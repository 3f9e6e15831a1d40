/*
 * Declares fetching the phone number tied to a session.
 */
package cn.lanbedor.ibst.Presenter;

public interface PhonePresenter {
    void getPhone(String session);
}
