package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

public interface PhoneModel {
    /**
     * Takes the request url and returns the result as a String.
     */
    void getPhone(String url, OnListener<String> listener);
}
