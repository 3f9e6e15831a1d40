/*
 * Declares the main screen's loads: menu, subjects by id, free lists and play URLs.
 */
package cn.lanbedor.ibst.Presenter;

public interface MainPresenter {
    void loadMenu();
    void loadSubject(final int id);
    void loadFree();
    void updateFree(int type);

    void getPlayUrl(int lid, int cid);
}
