/*
 * Serves the main screen. Each load is delegated to MainModelImpl, and the listener result is
 * routed to the matching MainView method: menu strings go to showMenu, subject and buy-info pairs
 * to showSubjects, free lists to showFree or updateFree, and a play URL to onVideoUrl. Every error
 * from every request ends in the same showError, so the callback alone does not tell the view
 * which load failed.
 */
package cn.lanbedor.ibst.Presenter.impl;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.MainView;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.MainModel;
import cn.lanbedor.ibst.Model.impl.MainModelImpl;
import cn.lanbedor.ibst.Presenter.MainPresenter;
import cn.lanbedor.ibst.common.Constants;

import java.util.List;

public class MainPresenterImpl implements MainPresenter {

    private MainView mainView;
    private MainModel mainModel;

    public MainPresenterImpl(MainView mainView) {
        this.mainView = mainView;
        this.mainModel = new MainModelImpl();
    }

    @Override
    public void loadMenu() {
        mainModel.loadMenu(new OnListener<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                mainView.showMenu(data);
            }

            @Override
            public void onError(String string) {
                mainView.showError(string);
            }
        });
    }

    @Override
    public void loadSubject(final int id) {
        // id is final so that the callback can hand it back with the results, letting the view
        // know which id the list was loaded for.
        mainModel.loadSubject(id, new OnListener<List<Pair<Subject, BuyInfo>>>() {
            @Override
            public void onSuccess(List<Pair<Subject, BuyInfo>> data) {
                mainView.showSubjects(data,id);
            }

            @Override
            public void onError(String string) {
                mainView.showError(string);
            }
        });

    }

    @Override
    public void loadFree() {
        mainModel.loadFree(new OnListener<List<Free>> () {
            @Override
            public void onSuccess(List<Free> data) {
                mainView.showFree(data);
            }

            @Override
            public void onError(String string) {
                mainView.showError(string);
            }
        });
    }

    @Override
    public void updateFree(int type) {
        // Results go to updateFree and not to showFree, so the view can tell a refresh by type
        // apart from the first load.
        mainModel.updateFree(type, new OnListener<List<Free>>() {
            @Override
            public void onSuccess(List<Free> data) {
                mainView.updateFree(data);
            }

            @Override
            public void onError(String string) {
                mainView.showError(string);
            }
        });
    }

    @Override
    public void getPlayUrl(final int lid, int cid) {
        // Constants.platform is read when this call runs, so it must already be set. The reply
        // string is passed to onVideoUrl as it is, with no trimming or checks.
        mainModel.getUrl("http://www.vendor.example/apiv3.aspx?func=11&platform=" + Constants.platform + "&lid=" + lid + "&cid=" + cid, new OnListener<String>() {
            @Override
            public void onSuccess(String data) {
                mainView.onVideoUrl(data);
            }

            @Override
            public void onError(String string) {
                mainView.showError(string);
            }
        });

    }
}
