/*
 * Three requests, each taking a URL and passing its String reply to an OnListener.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

public interface LoginModel {
    void getSession(String url, OnListener<String> listener);
    void getAccesstoken(String url,OnListener<String> listener);
    void getUserInfo(String url,OnListener<String> listener);
}
