/*
 * Stub server (see StubServer): the accounts of the vendor API (funcs of IptvApi's dispatch: 1 session for an openid,
 * 2 phone-binding QR, 5 bound phone, 17 start log, s009 campaign QR) and a plain stand-in for WeChat sign-in
 * (the QR page, the redirect page that hands the code to the app, api.weixin.qq.com token, auth, user info,
 * refresh). Not WeChat's service: the phone's part (scanning a QR) is a test or host call under /stub/.
 * Billing stays unpaid: the s009 purchase QR leads nowhere.
 */
package stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Account {
    /** session → openid; openid → session, nickname, bound phone. */
    static final Map<String, String> sessionUser = new HashMap<>();
    static final Map<String, String> userSession = new HashMap<>();
    static final Map<String, String> nicknames = new HashMap<>();
    static final Map<String, String> phones = new HashMap<>();
    /** WeChat: one-time codes, access and refresh tokens → openid. */
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    /** The QR pages last shown: WeChat login {redirect_uri, state}, and the session of the last binding QR. */
    static String[] wxQr;
    static String bindQrSession;
    static boolean expireNext;

    static void register() {
        for (String func : new String[] {"1", "2", "5", "17", "s009"}) {
            IptvApi.FUNCS.put(func, Account::apiv3);
        }
        StubServer.route("www.vendor.example", "/ottwx/redirect.html", Account::redirectPage);
        StubServer.route("open.weixin.qq.com", "/connect/qrconnect", Account::qrPage);
        StubServer.route("api.weixin.qq.com", "/sns/", Account::weixin);
        StubServer.route("", "/stub/wx/scan", Account::scan);
        StubServer.route("", "/stub/wx/expire", ex -> { // the next access token is issued expired
            synchronized (Account.class) {
                expireNext = true;
            }
            ex.text("ok");
        });
        StubServer.route("", "/stub/bind", Account::bind);
    }

    /** The account funcs of apiv3.aspx (IptvApi's dispatch on every host of the vendor API). */
    static synchronized void apiv3(Exchange ex) throws Exception {
        String se = ex.param("se", "");
        switch (ex.param("func", "")) {
            case "1": { // session for the openid of a WeChat login, on this device and channel
                String openid = ex.param("openid", "");
                if (openid.isEmpty() || ex.param("platform", "").isEmpty()) {
                    ex.text("");
                } else {
                    ex.text(userSession.computeIfAbsent(openid, o -> {
                        String s = "se" + UUID.randomUUID().toString().replace("-", "");
                        sessionUser.put(s, o);
                        return s;
                    }));
                }
                return;
            }
            case "5": { // the phone bound to the session's user, empty when none
                String openid = sessionUser.get(se);
                ex.text(openid == null ? "" : phones.getOrDefault(openid, ""));
                return;
            }
            case "2": // QR code that the phone scans to bind itself to the session
                bindQrSession = se;
                ex.send(200, "image/png", Files.placeholder("bind " + se, 250, 250));
                return;
            case "17": // start log: uuid and version
                ex.text("ok");
                return;
            case "s009": // campaign purchase QR: billing stand-in, nothing is ever paid
                ex.send(200, "image/png", Files.placeholder("pay " + ex.param("lid"), 250, 250));
        }
    }

    /** WeChat's QR login page; it waits for the phone (/stub/wx/scan), which then opens redirect_uri. */
    static synchronized void qrPage(Exchange ex) {
        wxQr = new String[] {ex.param("redirect_uri", ""), ex.param("state", "")};
        ex.send(200, "text/html; charset=utf-8", ("<html><body><p>WeChat login: scan the code with your phone</p>"
                + "<img src=\"/connect/qrcode/" + ex.param("appid") + ".png\" width=\"280\"></body></html>").getBytes());
    }

    /** The phone scans the WeChat QR and confirms: answers the redirect (with a new code) the page then opens. */
    static synchronized void scan(Exchange ex) {
        if (wxQr == null) {
            ex.send(409, "text/plain", "no WeChat QR is shown".getBytes());
            return;
        }
        String nickname = ex.param("nickname", "tvuser");
        String openid = "o" + Integer.toHexString(nickname.hashCode());
        nicknames.put(openid, nickname);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, openid);
        ex.text(wxQr[0] + (wxQr[0].contains("?") ? "&" : "?") + "code=" + code + "&state=" + wxQr[1]);
        wxQr = null;
    }

    /** The vendor's redirect page: hands the code to the app through a JavaScript alert. */
    static void redirectPage(Exchange ex) {
        String code = ex.param("code", "").replaceAll("[^0-9A-Za-z]", "");
        ex.send(200, "text/html; charset=utf-8",
                ("<html><body><script>alert(\"code=" + code + "\");</script></body></html>").getBytes());
    }

    /** api.weixin.qq.com: token for a code, token check, user info, token refresh. */
    static synchronized void weixin(Exchange ex) {
        String openid;
        switch (ex.path) {
            case "/sns/oauth2/access_token":
                openid = codes.remove(ex.param("code", ""));
                if (openid == null) {
                    ex.json("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                } else {
                    ex.json(token(openid));
                }
                return;
            case "/sns/oauth2/refresh_token":
                openid = refreshTokens.get(ex.param("refresh_token", ""));
                if (openid == null) {
                    ex.json("{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
                } else {
                    ex.json(token(openid));
                }
                return;
            case "/sns/auth":
            case "/sns/userinfo":
                openid = tokens.get(ex.param("access_token", ""));
                if (openid == null || !openid.equals(ex.param("openid"))) {
                    ex.json("{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}");
                } else if (ex.path.equals("/sns/auth")) {
                    ex.json("{\"errcode\":0,\"errmsg\":\"ok\"}");
                } else {
                    // This stub always gives sex 0, an empty headimgurl and a unionid made from
                    // the openid, and leaves out the province, city, country and privilege fields
                    // that WeChat's userinfo returns.
                    ex.json("{\"openid\":\"" + openid + "\",\"nickname\":\"" + nicknames.get(openid)
                            + "\",\"sex\":0,\"headimgurl\":\"\",\"unionid\":\"u" + openid + "\"}");
                }
                return;
            default:
                ex.notFound();
        }
    }

    private static String token(String openid) {
        String access = "at" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "rt" + UUID.randomUUID().toString().replace("-", "");
        // An access token issued after /stub/wx/expire is never stored, so auth and userinfo
        // reject it at once; any other stays valid for good whatever expires_in says, whereas
        // WeChat's tokens stop working after expires_in seconds.
        if (!expireNext) tokens.put(access, openid);
        expireNext = false;
        // Refresh tokens are kept here for as long as the server runs, whereas WeChat's last 30
        // days.
        refreshTokens.put(refresh, openid);
        return "{\"access_token\":\"" + access + "\",\"expires_in\":7200,\"refresh_token\":\"" + refresh
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_login\"}";
    }

    /** The phone scans the binding QR: binds a phone (default one) to the user of the session (default: last QR's). */
    static synchronized void bind(Exchange ex) {
        String openid = sessionUser.get(ex.param("se", bindQrSession == null ? "" : bindQrSession));
        if (openid == null) {
            ex.send(409, "text/plain", "no such session".getBytes());
            return;
        }
        String phone = ex.param("phone", "13800138000");
        phones.put(openid, phone);
        ex.text(phone);
    }
}
