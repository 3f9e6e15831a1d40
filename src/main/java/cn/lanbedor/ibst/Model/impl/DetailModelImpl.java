/*
 * Loads one course and its purchase record from the local database by lid, synchronously, and
 * hands both to the listener as a pair or reports a single error message.
 */
package cn.lanbedor.ibst.Model.impl;

import android.util.Pair;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.DetailModel;
import cn.lanbedor.ibst.SQLite.DBManager;

public class DetailModelImpl implements DetailModel {
    @Override
    public void updateSubjectBuy(int lid,OnListener<Pair<Subject, BuyInfo>> listener) {
        Subject subject = DBManager.getInstance().querySubjectByLid(lid);
        BuyInfo buyInfo = DBManager.getInstance().queryBuyInfo(lid);
        // Both rows must exist and carry the same lid; any other outcome yields no pair.
        if (subject == null || buyInfo == null || subject.getLid() != buyInfo.getLid()) {
            listener.onError("获取课程失败");
        } else {
            listener.onSuccess(new Pair<>(subject, buyInfo));
        }
    }
}
