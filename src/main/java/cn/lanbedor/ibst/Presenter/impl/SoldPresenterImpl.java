/*
 * Loads purchase listings from a static JSON file and caches them through DBManager. It then pairs
 * each listing's entries with the BuyInfo stored locally for them before handing the whole list to
 * SoldView. Errors go straight to showError, and nothing is stored in that case.
 */
package cn.lanbedor.ibst.Presenter.impl;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.SoldView;
import cn.lanbedor.ibst.Model.SoldModel;
import cn.lanbedor.ibst.Model.impl.SoldModelImpl;
import cn.lanbedor.ibst.Presenter.SoldPresenter;
import cn.lanbedor.ibst.SQLite.DBManager;

import java.util.ArrayList;
import java.util.List;

public class SoldPresenterImpl implements SoldPresenter {
    private SoldModel buyModel;
    private SoldView soldView;

    public SoldPresenterImpl(SoldView soldView) {
        this.buyModel = new SoldModelImpl();
        this.soldView = soldView;
    }

    @Override
    public void loadSold(String session) {
        buyModel.getSold("http://static.vendor.example/inis4.2/sold.json", new OnListener<List<SoldList>>() {
            @Override
            public void onSuccess(List<SoldList> data) {
                // Stored before pairing, so the database holds the fresh listings. The buy info
                // below is read from the local table, not from this response.
                DBManager.getInstance().addSold(data);
                for (SoldList soldList : data) {
                    List<Pair<Sold, BuyInfo>> soldbuyinfolist = new ArrayList<>();
                    for (Sold sold : soldList.getCharacters()) {
                        // Each Sold is paired with the BuyInfo the database holds for its lid, so
                        // purchase status reflects the local table at this moment.
                        Pair<Sold, BuyInfo> res = new Pair<>(sold, DBManager.getInstance().queryBuyInfo(sold.getLid()));
                        soldbuyinfolist.add(res);

                    }
                    // A new list is built for each SoldList, so each listing carries only its own
                    // pairs.
                    soldList.setSoldBuyInfoList(soldbuyinfolist);
                }
                soldView.showBuyList(data);
            }

            @Override
            public void onError(String string) {
                soldView.showError(string);
            }
        });
    }

}
