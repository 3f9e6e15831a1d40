/*
 * Groups a type label with a list of Sold items, an int type id and a list pairing Sold items with
 * BuyInfo. The constructor sets only the label and the list, so typeId stays 0 and soldBuyInfoList
 * stays null until their setters are called.
 */
package cn.lanbedor.ibst.Bean;

import android.util.Pair;

import java.util.List;

public class SoldList{
    private String type;
    private int typeId;
    private List<Sold> characters;
    private List<Pair<Sold,BuyInfo>> soldBuyInfoList;
    public SoldList(String s, List<Sold> subjects) {
        type=s;
        characters=subjects;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Sold> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Sold> characters) {
        this.characters = characters;
    }
    public void setTypeId(int id){
        typeId=id;
    }
    public int getTypeId(){
        return typeId;
    }

    public List<Pair<Sold, BuyInfo>> getSoldBuyInfoList() {
        return soldBuyInfoList;
    }

    public void setSoldBuyInfoList(List<Pair<Sold, BuyInfo>> soldBuyInfoList) {
        this.soldBuyInfoList = soldBuyInfoList;
    }
}
