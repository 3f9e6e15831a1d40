/*
 * Startup requests, each driven by a URL the caller builds: the subject list, the activity, free
 * items, a statistics call answered with text, and prices as BuyInfo. Each result or failure comes
 * back through its own OnListener.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.OnListener;

import java.util.List;

public interface SplashModel {
    void getSubjects(String url, OnListener<List<SubjectList>> listener);
    void getActive(String url, OnListener<Active> listener);
    void getFree(String url, OnListener<List<Free>> listener);
    void statistics(String url, OnListener<String> listener);
    void updatePrice(String url, OnListener<List<BuyInfo>> listener);
}
