/*
 * Plain holder with getters and setters for one free lesson; FreeAdapter reads only url, loading
 * it as the tile picture.
 */
package cn.lanbedor.ibst.Bean;

/**
 * A free lesson (free.json data[]); url is its picture, typeId its tab (1..3).
 */
public class Free {
    /**
     * lid and cid are plain ints, so one that is never set reads as 0.
     */
    private int lid;
    private int cid;
    private String url;
    private int typeId;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

}
