/*
 * Resolves a video URL for a given platform string and returns it as text.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Interface.OnListener;

public interface VideoModel {
    void getVideoUrl(String url, String platform, OnListener<String> listener);
}
