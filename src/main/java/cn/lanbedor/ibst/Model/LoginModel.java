package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

/**
 * Each step returns its result as a raw String through the listener.
 */
public interface LoginModel {
    void getSession(String str_accesstoken, OnListener<String> listener);
    void getAccesstoken(String code,OnListener<String> listener);
    void getUserInfo(String session,OnListener<String> listener);
}
