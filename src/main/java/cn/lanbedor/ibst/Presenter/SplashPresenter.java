/*
 * Declares the startup loads: subjects, active event, free list, version statistics and prices.
 */
package cn.lanbedor.ibst.Presenter;

public interface SplashPresenter {
    // 获取课程
    void loadSubject();
    // 获取正在进行的活动
    void loadActive();
    // 获取免费信息
    void loadFreeList();
    // 统计
    void statisticsVer(String uuid);
    // 获取价格
    void loadPrice(String session);
}
