/*
 * Plain holder for one item for sale; BuyAdapter shows pic_url and name, and uses lid to look up
 * the item's BuyInfo in the database.
 */
package cn.lanbedor.ibst.Bean;

/**
 * An item for sale (sold.json characters[]); extra is "t:<type>,p:<original price>".
 */
public class Sold {
    private int lid;
    private String name;
    private String introduce;
    private String pic_url;
    /**
     * Stored as the raw string; nothing here splits it into type and price.
     */
    private String extra;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
