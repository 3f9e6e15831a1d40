/*
 * Callbacks for the detail screen: one subject with its purchase info, or an error message.
 */
package cn.lanbedor.ibst.Interface;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;

public interface DetailView {
    void showSubjectBuyInfo(Pair<Subject, BuyInfo> data);
    void showError(String error);
}
