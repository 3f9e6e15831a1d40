/*
 * Fetches VIP information as raw text from the given URL.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

public interface VipModel {
    void getVIPInfo(String url, OnListener<String> listener);
}
