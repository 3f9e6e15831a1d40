/*
 * Performs the startup fetches through SplashModelImpl and writes most results into the DBManager
 * singleton, which VideoPresenterImpl and SoldPresenterImpl also read. loadFreeList and loadPrice
 * update the stored free entries and BuyInfo. loadSubject stores subjects before telling the view,
 * loadActive only passes the event data on, and statisticsVer sends a report whose reply is
 * ignored. Errors from every call go to showError.
 */
package cn.lanbedor.ibst.Presenter.impl;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.SplashView;
import cn.lanbedor.ibst.Model.SplashModel;
import cn.lanbedor.ibst.Model.impl.SplashModelImpl;
import cn.lanbedor.ibst.Presenter.SplashPresenter;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.common.Constants;

import java.util.List;

public class SplashPresenterImpl implements SplashPresenter {
    private SplashModel iLoadModel;
    private SplashView iLoadView;

    public SplashPresenterImpl(SplashView iLoadView) {
        this.iLoadModel = new SplashModelImpl();
        this.iLoadView = iLoadView;

    }

    @Override
    public void loadFreeList() {
        iLoadModel.getFree("http://static.vendor.example/inis4.2/free.json", new OnListener<List<Free>>() {
            @Override
            public void onSuccess(List<Free> data) {
                // The data is only stored. The view gets no success callback, so it learns of
                // completion only through the database.
                DBManager.getInstance().addFree(data);
            }

            @Override
            public void onError(String string) {
                iLoadView.showError(string);
            }
        });
    }

    @Override
    public void statisticsVer(String uuid) {
        // Success needs no handling; the empty callback exists only so that failures still reach
        // showError.
        iLoadModel.statistics("http://www.vendor.example/apiv3.aspx?func=17&ver=6&uuid="+uuid, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(String string) {
                iLoadView.showError(string);
            }
        });
    }

    @Override
    public void loadPrice(String session) {
        iLoadModel.updatePrice("http://www.vendor.example/apiv3.aspx?func=22&se=" + session + "&platform=" + Constants.platform, new OnListener<List<BuyInfo>>() {
            @Override
            public void onSuccess(List<BuyInfo> data) {
                // Prices are stored before onPriceLoaded fires, so the view can read fresh BuyInfo
                // in that callback. VideoPresenterImpl's play check reads this same table.
                DBManager.getInstance().updateBuyInfo(data);
                iLoadView.onPriceLoaded();
            }

            @Override
            public void onError(String string) {
                iLoadView.showError(string);
            }
        });
    }

    @Override
    public void loadSubject() {
        iLoadModel.getSubjects("http://static.vendor.example/inis4.2/course.json", new OnListener<List<SubjectList>>() {
            @Override
            public void onSuccess(List<SubjectList> subjects) {
                // Saved before the view is told, so anything it starts in onSubjectSuccess can
                // already look up subjects by lid.
                DBManager.getInstance().addSubjects(subjects);
                iLoadView.onSubjectSuccess(subjects);
            }

            @Override
            public void onError(String string) {
                iLoadView.showError(string);
            }
        });

    }

    @Override
    public void loadActive() {
        iLoadModel.getActive("http://static.vendor.example/inis4.2/active/active.json", new OnListener<Active>() {
            @Override
            public void onSuccess(Active data) {
                iLoadView.showActive(data);
            }

            @Override
            public void onError(String string) {
                iLoadView.showError(string);
            }
        });
    }
}
