/*
 * Screen that receives one video URL as text, or an error message.
 */
package cn.lanbedor.ibst.Interface;

public interface VideoUrlView {
    void showVideoUrl(String url);
    void showError(String error);
}
