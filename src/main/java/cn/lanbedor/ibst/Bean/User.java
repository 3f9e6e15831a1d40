/*
 * Plain holder for the logged-in user; Html5Fragment stores it through PreferencesUtility, and
 * MineRecyclerAdapter shows its nickname on the first tile.
 */
package cn.lanbedor.ibst.Bean;

/**
 * A logged-in user (WeChat userinfo fields).
 */
public class User {
    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

}
