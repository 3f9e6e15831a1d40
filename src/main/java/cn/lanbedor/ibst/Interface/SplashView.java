/*
 * Callbacks for the splash screen: an active item, loaded prices, loaded subject lists, and
 * errors.
 */
package cn.lanbedor.ibst.Interface;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.SubjectList;

import java.util.List;

public interface SplashView {
    void showActive(Active active);
    void showError(String msg);
    void onPriceLoaded();
    void onSubjectSuccess(List<SubjectList> subjectList);
}
