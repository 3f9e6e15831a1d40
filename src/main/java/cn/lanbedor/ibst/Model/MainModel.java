package cn.lanbedor.ibst.Model;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.OnListener;

import java.util.List;

public interface MainModel {
    void loadMenu(OnListener<List<String>> listener);
    /**
     * Subjects are returned paired with their purchase info for the given type.
     */
    void loadSubject(int type,OnListener<List<Pair<Subject, BuyInfo>>> listener);
    void loadFree(OnListener<List<Free>> listener);
    void updateFree(int type,OnListener<List<Free>> listener);
    /**
     * The url is the play-URL request; the reply, with the platform added, is the video's URL.
     */
    void getUrl(String url,OnListener<String> listener);
}
