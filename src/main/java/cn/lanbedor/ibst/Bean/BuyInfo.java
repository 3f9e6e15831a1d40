/*
 * Serializable holder of four purchase values (lid, buy, price, viptill) read and written through
 * getters and setters; toString lists all four.
 */
package cn.lanbedor.ibst.Bean;

import java.io.Serializable;

public class BuyInfo implements Serializable {
    private int lid;
    private int buy;
    private int price;
    private long viptill;
    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getBuy() {
        return buy;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    /**
     * VIPAdapter shows this whole number directly before the unit, so a price of 30 appears as
     * "30元".
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getViptill() {
        return viptill;
    }

    public void setViptill(long viptill) {
        this.viptill = viptill;
    }

    @Override
    public String toString() {
        return "BuyInfo{" +
                "lid=" + lid +
                ", buy=" + buy +
                ", price=" + price +
                ", viptill=" + viptill +
                '}';
    }
}
