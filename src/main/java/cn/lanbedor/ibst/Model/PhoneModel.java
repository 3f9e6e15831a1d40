package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

public interface PhoneModel {
    /**
     * Takes the session string and returns the result as a String.
     */
    void getPhone(String session, OnListener<String> listener);
}
