/*
 * Loads the SoldList entries from a given URL and hands them to the listener.
 */
package cn.lanbedor.ibst.Model;

import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Interface.OnListener;

import java.util.List;

public interface SoldModel {
    void getSold(String url, OnListener<List<SoldList>> listener);
}
