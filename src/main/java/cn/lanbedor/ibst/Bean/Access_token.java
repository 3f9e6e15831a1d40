/*
 * Parsed WeChat token reply; Html5Fragment later sends its openid when requesting the session.
 */
package cn.lanbedor.ibst.Bean;

/**
 * WeChat's access_token reply.
 */
public class Access_token {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

}
