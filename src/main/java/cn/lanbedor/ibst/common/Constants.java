/*
 * Holds app-wide values: four mutable static fields that other code fills in at run time
 * (Platconst.initConfige sets isShowCzFlash and APP_ID), four distinct request codes, and fixed
 * endpoint strings. Most endpoint strings end in a query parameter name followed by "=", so a
 * request is built by appending one value to the constant.
 */
package cn.lanbedor.ibst.common;

/**
 * <p/>
 * 常量类
 */
public class Constants {

    public static boolean isShowCzFlash; // whether to show the company flash screen
    /**
     * Not written by Platconst.initConfige, so it stays null until other code assigns it.
     */
    public static String platform;
    /**
     * Starts at 0 until some other code assigns it.
     */
    public static int vipDay;

    /**
     * The default branch of Platconst.initConfige does not touch this field, so an unknown
     * platform code keeps the previous value, which is null on first use.
     */
    public static String APP_ID;

    //request code
    public final static int DAMAI_REQUEST_PAY_CASH_CODE = 1;
    /**
     * Codes 1 to 4 are all distinct, so a result handler can tell them apart; any new code needs
     * an unused value.
     */
    public final static int DANGBEI_REQUEST_PAY_CASH_CODE = 2;
    public final static int HUANWANG_REQUEST_PAY_CASH_CODE = 3;
    public final static int DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE = 4;

    public static final String getSession = "http://www.kidsapp.example/apiv3.aspx?func=1&openid=";
    /**
     * The WeChat OAuth access-token request; only the authorization code is appended after
     * "code=".
     */
    public static final String getAccesstoken = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=";
    /**
     * The access token is appended first, and any further parameters must follow it.
     */
    public static final String getUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=";
    public static final String getPhone = "http://www.kidsapp.example/apiv3.aspx?func=5&se=";
    public static final String boundQrCode = "http://www.kidsapp.example/apiv3.aspx?func=2&se=";
    public static final String interface_vip = "http://www.kidsapp.example/apiv3.aspx?func=9&se=";
    public static final String getPayType = "http://www.kidsapp.example/apiv3.aspx?func=23&platform=";
    public static final String createOrder = "http://www.kidsapp.example/apiv3.aspx?func=15&se=";
    /**
     * Unlike its neighbours, this ends after func=16 with no open parameter at the end.
     */
    public static final String dealOrder = "http://www.kidsapp.example/apiv3.aspx?func=16";
    public static final String getBuyInfo = "http://www.kidsapp.example/apiv3.aspx?func=22&se=";
    public static final String getVideoUrl = "http://www.kidsapp.example/apiv3.aspx?func=11&platform=";
    /**
     * Already carries a fixed ver parameter before uuid=, so only the uuid is appended.
     */
    public static final String ver = "http://www.kidsapp.example/apiv3.aspx?func=17&ver=6&uuid=";
    public static final String about = "http://www.kidsapp.example/aboutus.htm";
    public static final String lanbedor_pay_code = "http://www.kidsapp.example/apiv3.aspx?func=12&lid=";


    /**
     * These are complete addresses with no open query parameter at the end.
     */
    public static final String help = "http://static.kidsapp.example/inis4.2/help/index.html";
    public static final String free = "http://static.kidsapp.example/inis4.2/free.json";
    public static final String sold = "http://static.kidsapp.example/inis4.2/sold.json";
    public static final String course = "http://static.kidsapp.example/inis4.2/course.json";
    public static final String active = "http://static.kidsapp.example/inis4.2/active/active.json";
    public static final String login_html = "http://static.kidsapp.example/inis4.2/login/index.html";

}
