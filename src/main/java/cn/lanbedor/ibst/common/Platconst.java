/*
 * Maps a platform channel code to per-channel settings written into the shared static fields of
 * Constants. For each of the 24 codes it lists, initConfige sets isShowCzFlash and APP_ID;
 * platform_dangbei is the only one that sets the flag to false. Any other string, including
 * platform_tongfang, which has no case, only sets the flag to true and leaves APP_ID as it was. It
 * must run before code reads those two fields, since until then isShowCzFlash is false and APP_ID
 * is null.
 */
package cn.lanbedor.ibst.common;

/**
 * Platform channel codes.
 * <p>
 * initConfige(String platform) : init the platform config
 */
public class Platconst {

    /**
     * The case labels below match against these constants with String.equals, so each value must
     * stay unique; two constants with equal values would make the switch fail to compile as
     * duplicate labels.
     */
    public static final String platform_ali = "ipv";
    public static final String platform_bst = "ipvbst";
    public static final String platform_js = "ipvj";
    public static final String platform_kukai = "ipvcw2";
    /**
     * No case in initConfige matches this code, so it takes the default branch.
     */
    public static final String platform_tongfang = "ipvt";
    public static final String platform_judou = "ipvjd";
    public static final String platform_huangwang = "ipvh1";
    public static final String platform_mi = "ipvm";
    public static final String platform_kangjia = "ipvkj";
    public static final String platform_qipo = "ipva";
    public static final String platform_aiqiyi = "ipvq";
    public static final String platform_leshi = "ipvl";
    public static final String platform_youku = "ipvyouku";
    public static final String platform_chuangwei = "ipvcw";
    public static final String platform_dangbei = "ipvqt19"; // dangbei multi screen
    public static final String platform_lenove = "ipvqt36"; //lenove
    public static final String platform_safa = "ipvqt30"; //safa
    public static final String platform_zhida = "ipvqt55"; //zhida
    public static final String platform_weijing = "ipvqt47"; //weijing
    public static final String platform_pptv = "ipvpptv"; //pptv
    public static final String platform_fengxing = "ipvqt49"; //fengxing
    public static final String platform_juyou = "ipvqt58"; //juyou
    public static final String platform_jsyd = "ipvqt54"; //jsyd
    public static final String platform_xunma = "ipvqt61"; //xunma
    public static final String platform_zhixiang = "ipvqt62"; //zhixiang


    /**
     * Expects a non-null code, because switching on a null String throws NullPointerException
     * before any case is tested. Calling it again with another code overwrites both fields, except
     * that the default branch keeps the previous APP_ID.
     */
    public static void initConfige(String platform) {
        // Matching is exact and case-sensitive: for example "IPV" matches no label and falls to
        // default, while "ipv" selects the platform_ali case.
        switch (platform) {
            case Platconst.platform_ali:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_ALI";
                // Each case ends in break; without it, control would fall through and the next
                // case would overwrite both fields.
                break;
            case Platconst.platform_js:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_JS";
                break;
            case Platconst.platform_bst:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_BST";
                break;
            case Platconst.platform_kukai:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_KUKAI";
                break;
            case Platconst.platform_qipo:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_QIPO";
                break;
            case Platconst.platform_mi:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_MI";
                break;
            case Platconst.platform_judou:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_JUDOU";
                break;
            case Platconst.platform_huangwang:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_HUANGWANG";
                break;
            case Platconst.platform_kangjia:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_KANGJIA";
                break;
            case Platconst.platform_aiqiyi:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_AIQIYI";
                break;
            case Platconst.platform_leshi:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_LESHI";
                break;
            case Platconst.platform_youku:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_YOUKU";
                break;
            case Platconst.platform_chuangwei:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_CHUANGWEI";
                break;
            case Platconst.platform_dangbei:
                Constants.isShowCzFlash = false;
                Constants.APP_ID = "YOUR_APP_ID_DANGBEI";
                break;
            case Platconst.platform_lenove:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_LENOVE";
                break;
            case Platconst.platform_safa:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_SAFA";
                break;
            case Platconst.platform_zhida:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_ZHIDA";
                break;
            case Platconst.platform_weijing:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_WEIJING";
                break;
            case Platconst.platform_pptv:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_PPTV";
                break;
            case Platconst.platform_fengxing:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_FENGXING";
                break;
            case Platconst.platform_juyou:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_JUYOU";
                break;
            case Platconst.platform_jsyd:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_JSYD";
                break;
            case Platconst.platform_xunma:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_XUNMA";
                break;
            case Platconst.platform_zhixiang:
                Constants.isShowCzFlash = true;
                Constants.APP_ID = "YOUR_APP_ID_ZHIXIANG";
                break;
            // Because this branch does not assign APP_ID, an unknown code after a known one keeps
            // the known code's value; for example initConfige("ipv") followed by initConfige("x")
            // leaves the platform_ali APP_ID in place.
            default:
                Constants.isShowCzFlash = true;
                break;
        }

    }
}
