/*
 * Decides locally whether cid may be played before asking the backend for its URL. The subject and
 * BuyInfo for lid come from DBManager, so both must already be stored. Only when the check passes
 * does VideoModelImpl fetch the URL, which then goes to showVideoUrl.
 */
package cn.lanbedor.ibst.Presenter.impl;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Subject;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Interface.VideoUrlView;
import cn.lanbedor.ibst.Model.impl.VideoModelImpl;
import cn.lanbedor.ibst.Presenter.VideoPresenter;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.common.Constants;

public class VideoPresenterImpl implements VideoPresenter {
    private VideoModelImpl lanbedorVideoModel;
    private VideoUrlView videoUrlView;

    public VideoPresenterImpl(VideoUrlView videoUrlView) {
        this.lanbedorVideoModel = new VideoModelImpl();
        this.videoUrlView = videoUrlView;
    }

    @Override
    public void getVideoUrl(String platform, int lid,int cid) {
        Subject subject = DBManager.getInstance().querySubjectByLid(lid);
        BuyInfo buyInfo = DBManager.getInstance().queryBuyInfo(lid);
        // time is in milliseconds and is divided by 1000 in the check, because viptill is compared
        // in seconds. Play is refused only when all four tests hold, for example open 3, cid 4,
        // buy 0, vipDay 0 and a viptill in the past. With cid 3, or a nonzero buy, or a positive
        // vipDay, or a future viptill, the request goes ahead.
        long time = System.currentTimeMillis();
        // 超出免费集数且未购买、非VIP时不可播放
        if (subject.getOpen()<cid&&(buyInfo.getBuy()==0)&&(Constants.vipDay<=0)&&(buyInfo.getViptill()<(time/1000))){
            videoUrlView.showError("该视频属于付费视频，需订购后观看");
        }else {
            lanbedorVideoModel.getVideoUrl("http://www.vendor.example/apiv3.aspx?func=11&platform=" + Constants.platform + "&lid=" + lid+"&cid="+cid, platform, new OnListener<String>() {
                @Override
                public void onSuccess(String url) {
                    videoUrlView.showVideoUrl(url);
                }

                @Override
                public void onError(String string) {
                    videoUrlView.showError(string);
                }
            });
        }
       
    }
}
