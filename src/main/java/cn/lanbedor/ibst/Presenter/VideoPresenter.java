/*
 * Declares requesting a video URL for a platform, lid and cid.
 */
package cn.lanbedor.ibst.Presenter;

public interface VideoPresenter {
    void getVideoUrl(String platform, int lid, int cid);
}
