/*
 * Fetches, for one lid, its Subject together with its BuyInfo, delivered as a pair to the
 * listener.
 */
package cn.lanbedor.ibst.Model;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.OnListener;

public interface DetailModel {
    void updateSubjectBuy(int lid, OnListener<Pair<Subject, BuyInfo>> listener);
}
