/*
 * Callbacks for the main screen: menu names, subject-BuyInfo pairs for a type, free lists shown or
 * updated, a video URL, and errors.
 */
package cn.lanbedor.ibst.Interface;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Subject;

import java.util.List;

public interface MainView {
    void showMenu(List<String> names);
    void showSubjects(List<Pair<Subject, BuyInfo>> subjects,int type);
    void showFree(List<Free> freeList);
    void updateFree(List<Free> freeList);
    void showError(String error);
    void onVideoUrl(String url);
}
