/*
 * Bridges a DetailView to a DetailModelImpl created in the constructor. queerySubjectBuyInfo
 * passes lid to the model's updateSubjectBuy and gives the resulting subject and buy-info pair, or
 * the error text, back to the view through the listener. Nothing is returned directly, and no
 * state is kept beyond the two references.
 */
package cn.lanbedor.ibst.Presenter.impl;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.DetailView;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.DetailModel;
import cn.lanbedor.ibst.Model.impl.DetailModelImpl;
import cn.lanbedor.ibst.Presenter.DetailPresenter;

public class DetailPresenterImpl implements DetailPresenter {
    private DetailModel detailModel;
    private DetailView detailView;

    public DetailPresenterImpl(DetailView detailView) {
        this.detailModel = new DetailModelImpl();
        this.detailView = detailView;
    }

    @Override
    public void queerySubjectBuyInfo(int lid) {
        detailModel.updateSubjectBuy(lid, new OnListener<Pair<Subject, BuyInfo>>() {
            @Override
            public void onSuccess(Pair<Subject, BuyInfo> data) {
                detailView.showSubjectBuyInfo(data);
            }

            @Override
            public void onError(String string) {
                detailView.showError(string);
            }
        });
    }
}
