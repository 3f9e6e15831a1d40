/*
 * Stub server (see StubServer): the vendor API of the old app, index.aspx / api.aspx / apiv3.aspx?func=N on any of
 * its hosts, dispatched by func name (each part adds its funcs to FUNCS), with the state it keeps while it runs;
 * the app version in inis/main.txt and the update package.
 */
package stub;

import java.util.HashMap;
import java.util.Map;

public class IptvApi {
    /** func name -> handler; add a line per func. */
    public static final Map<String, StubServer.Handler> FUNCS = new HashMap<>();
    /** Device uuid -> its SN (func=52), and SN -> VIP expiry in Unix seconds (func=7002). */
    public static final Map<String, String> SNS = new HashMap<>();
    public static final Map<String, Long> VIP_EXPIRY = new HashMap<>();
    /** The app version inis/main.txt gives; the app's own is 5. */
    public static int appVersion = 5;

    static {
        FUNCS.put("52", IptvApi::sn);
        FUNCS.put("7002", IptvApi::vipExpiry);
    }

    static void register() {
        for (String page : new String[] {"/index.aspx", "/api.aspx", "/apiv3.aspx"}) {
            StubServer.route("", page, IptvApi::dispatch);
        }
        StubServer.route("app.vendor.example", "/inis/main.txt", ex -> ex.text(appVersion + "\n")); // a text file, with its line end
        StubServer.route("downloads.example", "/lanbedor_67_", IptvApi::updatePackage);
        StubServer.route("", "/stub/appver", ex -> {
            appVersion = Integer.parseInt(ex.param("v"));
            ex.text("ok");
        });
        StubServer.route("", "/stub/vip", ex -> {
            VIP_EXPIRY.put(ex.param("sn"), System.currentTimeMillis() / 1000 + Long.parseLong(ex.param("days")) * 86400);
            ex.text("ok");
        });
    }

    static void dispatch(Exchange ex) throws Exception {
        StubServer.Handler h = FUNCS.get(ex.param("func", ""));
        if (h == null) {
            ex.notFound();
        } else {
            h.handle(ex);
        }
    }

    /** func=52&uuid=: the device's SN, made once per uuid and kept. */
    static synchronized void sn(Exchange ex) {
        ex.text(SNS.computeIfAbsent(ex.param("uuid", ""), u -> "" + (10000001 + SNS.size())));
    }

    /** func=7002&sn=: the VIP expiry of that SN in Unix seconds; 0 when none was bought. */
    static synchronized void vipExpiry(Exchange ex) {
        ex.text("" + VIP_EXPIRY.getOrDefault(ex.param("sn", ""), 0L));
    }

    /** lanbedor_67_<ver>.apk: a stand-in package of 100 KB, sent at about 50 KB/s so that progress shows. */
    static void updatePackage(Exchange ex) throws Exception {
        byte[] apk = new byte[100 * 1024];
        byte[] head = ("stand-in update package " + ex.path).getBytes();
        System.arraycopy(head, 0, apk, 0, head.length);
        ex.he.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.he.sendResponseHeaders(200, apk.length);
        try (java.io.OutputStream out = ex.he.getResponseBody()) {
            for (int i = 0; i < apk.length; i += 1024) {
                out.write(apk, i, 1024);
                out.flush();
                Thread.sleep(20);
            }
        }
    }
}
