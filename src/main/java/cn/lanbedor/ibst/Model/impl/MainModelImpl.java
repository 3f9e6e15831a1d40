/*
 * Supplies the main screen's data: menu labels, course lists paired with purchase records,
 * free-course lists and a resolved video URL. Menu, course and free-course results come from the
 * enum or the local database and reach the listener before the method returns; only getUrl goes
 * over the network. The list for the "all" menu id merges every lower type and drops repeated
 * lids.
 */
package cn.lanbedor.ibst.Model.impl;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.MainModel;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;
import cn.lanbedor.ibst.common.Constants;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public class MainModelImpl implements MainModel {

    @Override
    public void loadMenu(OnListener listener) {
        listener.onSuccess(createMenu());
    }

    /**
     * Collects the labels of EnumMenu constants whose id is at most MENU_ALL's id, in declaration
     * order, which is EnumSet's iteration order.
     */
    private ArrayList<String> createMenu() {
        ArrayList<String> menu = new ArrayList<>();
        EnumSet<EnumMenu> subjectSet = EnumSet.allOf(EnumMenu.class);
        for (EnumMenu subject : subjectSet) {
            if (subject.getId() <= EnumMenu.MENU_ALL.getId())
                menu.add(subject.getValue());
        }
        return menu;
    }

    @Override
    public void loadSubject(int type,OnListener<List<Pair<Subject, BuyInfo>>> listener) {
        List<Pair<Subject, BuyInfo>> lists = new ArrayList<>();
        if (type == EnumMenu.MENU_ALL.getId()) {
            // The "all" id doubles as the upper bound: for an id of 4, types 1, 2 and 3 are read
            // and merged.
            for(int i=1; i<type; i++){
                List<Subject> subject = DBManager.getInstance().querySubjectByType(i);
                for (Subject su : subject) {
                    lists.add(new Pair<>(su, DBManager.getInstance().queryBuyInfo(su.getLid())));
                }
            }
            //去掉ArrayList重复数据
            Set set = new HashSet();
            List<Pair<Subject, BuyInfo>> newList = new ArrayList<>();
            for (Pair<Subject, BuyInfo> cd : lists) {
                // Set.add returns false for a lid already seen, so the first pair for each lid is
                // kept; a course listed under types 1 and 3 appears once, from type 1.
                if (set.add(cd.first.getLid())) {
                    newList.add(cd);
                }
            }
            listener.onSuccess(newList);
        } else {
            // Any other type is read directly, with no de-duplication.
            List<Subject> subject = DBManager.getInstance().querySubjectByType(type);
            for (Subject su : subject) {
                lists.add(new Pair<>(su, DBManager.getInstance().queryBuyInfo(su.getLid())));
            }
            listener.onSuccess(lists);
        }
    }


    @Override
    public void loadFree(OnListener<List<Free>> listener) {
        // The initial free-course list always uses type 1; updateFree takes the type from the
        // caller.
        listener.onSuccess(DBManager.getInstance().queryFreeByType(1));
    }

    @Override
    public void updateFree(int type, OnListener<List<Free>> listener) {
        listener.onSuccess(DBManager.getInstance().queryFreeByType(type));
    }


    @Override
    public void getUrl(String url, final OnListener<String> onListener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onListener.onError("获取视频地址失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!response.isEmpty()) {
                            // A reply whose text before the first colon is "err" fails, whether
                            // bare or with a code; any other non-empty reply gets "&platform=" and
                            // Constants.platform appended.
                            if (!response.split(":")[0].equals("err")) {
                                onListener.onSuccess(response + "&platform=" + Constants.platform);
                            } else {
                                onListener.onError("获取视频地址失败");
                            }
                        } else {
                            onListener.onError("获取视频地址失败");
                        }

                    }
                });

    }
}
