/*
 * Declares one request: fetch a subject's purchase info by lid.
 */
package cn.lanbedor.ibst.Presenter;

public interface DetailPresenter {
    void queerySubjectBuyInfo(int lid);
}
