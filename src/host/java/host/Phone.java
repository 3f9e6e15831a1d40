/*
 * Host part (not the app): the user's phone, for the start command's key SCAN. It scans the QR code on the
 * screen: on a WeChat login page (a WebView) it confirms the login, and the TV's browser, which the host has
 * none of, follows the redirect and hands the page's alert to the app; any other QR is the phone-binding
 * code, and the phone binds itself to the session shown (the stub server's /stub/ calls).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Phone {
    public static void scan(Activity a) throws Exception {
        scan(a, "tvuser");
    }

    /** Scans as the WeChat user of that nickname. */
    public static void scan(Activity a, String nickname) throws Exception {
        WebView web = a == null ? null : find(a.getWindow().getDecorView());
        String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (page == null || !page.contains("open.weixin.qq.com")) {
            System.out.println("   phone: bound " + get("http://www.vendor.example/stub/bind"));
            return;
        }
        get(page);
        String redirect = get("http://open.weixin.qq.com/stub/wx/scan?nickname=" + nickname).trim();
        Matcher m = Pattern.compile("alert\\(\"([^\"]*)\"\\)").matcher(get(redirect));
        if (m.find()) {
            System.out.println("   phone: WeChat login confirmed");
            shadowOf(web).getWebChromeClient().onJsAlert(web, redirect, m.group(1), new JsResult(r -> { }));
        }
    }

    static WebView find(View v) {
        if (v instanceof WebView && v.isShown()) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
