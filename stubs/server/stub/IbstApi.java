/*
 * Stub server (see StubServer): the vendor API functions of the new app (cn.lanbedor.ibst) on
 * www.vendor.example/apiv3.aspx (and www.kidsapp.example, the host of Constants' URLs), answering from the
 * server's state: 22 prices and purchases of a session, 9 VIP expiry of a session. The host is the old app's
 * vendor API too: the funcs of its dispatch (IptvApi.FUNCS, e.g. Account's 1 session, 2 binding QR, 5 bound
 * phone, 17 start log) are answered there for both apps. Its JSON files (static.vendor.example/inis4.2/
 * course.json, free.json, active/active.json) and pictures are served by Files from stubs/files/inis4.2.
 * Other parts add their funcs with func(n, handler).
 */
package stub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IbstApi {
    static final Map<String, StubServer.Handler> FUNCS = new HashMap<>();
    /** Price of each lid (all courses of course.json unless a part sets another). */
    static final Map<Integer, Integer> prices = new TreeMap<>();
    /** Name of each lid (course.json, and the plans of sold.json). */
    static final Map<Integer, String> names = new HashMap<>();
    /** session → bought lids; session → lid → paid-until (epoch seconds); session → VIP expiry. */
    static final Map<String, Set<Integer>> bought = new HashMap<>();
    static final Map<String, Map<Integer, Long>> till = new HashMap<>();
    static final Map<String, Long> vip = new HashMap<>();
    static final int COURSE_PRICE = 30;

    static void register() {
        StubServer.route("www.vendor.example", "/apiv3.aspx", IbstApi::dispatch);
        StubServer.route("www.kidsapp.example", "/apiv3.aspx", IbstApi::dispatch);
        func("9", ex -> ex.text(String.valueOf(vip.getOrDefault(ex.param("se", ""), 0L))));
        func("22", IbstApi::buyInfo);
    }

    static synchronized void func(String n, StubServer.Handler handler) {
        FUNCS.put(n, handler);
    }

    /** apiv3.aspx of a host both apps call: the old app's dispatch has its funcs, this app's the others. */
    static void dispatch(Exchange ex) throws Exception {
        if (IptvApi.FUNCS.containsKey(ex.param("func", "")) || !apiv3(ex)) IptvApi.dispatch(ex);
    }

    /** Answers a func of this app; false for one that is not here. */
    public static boolean apiv3(Exchange ex) throws Exception {
        StubServer.Handler h;
        synchronized (IbstApi.class) {
            h = FUNCS.get(ex.param("func", ""));
        }
        if (h == null) return false;
        synchronized (IbstApi.class) {
            h.handle(ex);
        }
        return true;
    }

    /** func=22: {"data":[{lid, buy, price, viptill}]} for every priced lid, as the session stands. */
    static void buyInfo(Exchange ex) throws Exception {
        loadPrices();
        String se = ex.param("se", "");
        Set<Integer> mine = bought.getOrDefault(se, Set.of());
        Map<Integer, Long> paidTill = till.getOrDefault(se, Map.of());
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (Map.Entry<Integer, Integer> e : prices.entrySet()) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"lid\":").append(e.getKey()).append(",\"buy\":").append(mine.contains(e.getKey()) ? 1 : 0)
                    .append(",\"price\":").append(e.getValue()).append(",\"viptill\":")
                    .append(paidTill.getOrDefault(e.getKey(), 0L)).append('}');
        }
        ex.json(sb.append("]}").toString());
    }

    /** The courses' lids from course.json, each at the course price. */
    static void loadPrices() throws Exception {
        if (!prices.isEmpty()) return;
        String json = java.nio.file.Files.readString(Files.find("static.vendor.example", "/inis4.2/course.json").toPath());
        Matcher m = Pattern.compile("\"lid\":(\\d+),\"name\":\"([^\"]*)\"").matcher(json);
        while (m.find()) {
            prices.putIfAbsent(Integer.parseInt(m.group(1)), COURSE_PRICE);
            names.put(Integer.parseInt(m.group(1)), m.group(2));
        }
    }
}
