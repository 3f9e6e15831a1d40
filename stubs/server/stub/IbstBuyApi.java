/*
 * Stub server (see StubServer): the purchase side of the new app's vendor API, added to IbstApi's funcs: 15 an
 * order for a session (Account's func=1) and lid, {"orderNo","name","price"}, 16 the cashier settling an order
 * (a billing stand-in: an order stays unpaid until a test pays it with /stub/pay?order=<orderNo> or ?se=&lid=).
 * The plans and packages are static.vendor.example/inis4.2/sold.json (stubs/files); a paid VIP plan (typeId 6)
 * extends the session's VIP expiry (func=9), a paid package marks the lid bought for a year (func=22).
 */
package stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IbstBuyApi {
    static final long DAY = 24 * 60 * 60;
    /** VIP plan lid → days it adds; price of each plan and package lid (read from sold.json). */
    static final Map<Integer, Integer> planDays = new HashMap<>();
    static final Map<Integer, Integer> salePrices = new HashMap<>();
    /** Order id → {session, lid, paid, settled by the cashier}. */
    static final Map<String, Object[]> orders = new LinkedHashMap<>();

    static void register() {
        try {
            loadSold();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        IbstApi.func("15", IbstBuyApi::order);
        IbstApi.func("16", IbstBuyApi::settle);
        StubServer.route("", "/stub/pay", ex -> {
            synchronized (IbstApi.class) {
                ex.text(pay(ex.param("order", openOrder(ex.param("se", ""), Integer.parseInt(ex.param("lid", "0"))))) ? "ok" : "err:no order");
            }
        });
    }

    /**
     * func=15&se=&lid=: the session's order for the lid that the cashier has not settled yet (paid or not), else a
     * new one; err:DUP when the lid is already held.
     */
    static void order(Exchange ex) {
        String se = ex.param("se", "");
        int lid = Integer.parseInt(ex.param("lid", "0"));
        if (se.isEmpty()) {
            ex.text("err:miss para");
        } else if (!salePrices.containsKey(lid) && !IbstApi.prices.containsKey(lid)) {
            ex.text("err:no lid");
        } else if (openOrder(se, lid) != null) {
            ex.text(payload(openOrder(se, lid), lid));
        } else if (!planDays.containsKey(lid) && IbstApi.bought.getOrDefault(se, Set.of()).contains(lid)) {
            ex.text("err:DUP");
        } else {
            String id = "ORD" + (1000 + orders.size());
            orders.put(id, new Object[] {se, lid, false, false});
            ex.text(payload(id, lid));
        }
    }

    /** The order as func=15 gives it to the app, which hands it on to the cashier. */
    static String payload(String id, int lid) {
        return "{\"orderNo\":\"" + id + "\",\"name\":\"" + IbstApi.names.get(lid) + "\",\"price\":" + IbstApi.prices.get(lid) + "}";
    }

    /** The order of a session and lid that is not settled yet, or null. */
    static String openOrder(String se, int lid) {
        for (Map.Entry<String, Object[]> e : orders.entrySet()) {
            Object[] o = e.getValue();
            if (o[0].equals(se) && (Integer) o[1] == lid && !(Boolean) o[3]) return e.getKey();
        }
        return null;
    }

    /** func=16&se=&lid=&order=: "ok" once the order is paid (it is then settled), else err:unpaid (err:no order for another's). */
    static void settle(Exchange ex) {
        Matcher no = Pattern.compile("\"orderNo\":\"([^\"]*)\"").matcher(ex.param("order", ""));
        Object[] o = no.find() ? orders.get(no.group(1)) : null;
        if (o == null || !o[0].equals(ex.param("se", ""))) {
            ex.text("err:no order");
        } else {
            o[3] = o[2];
            ex.text((Boolean) o[2] ? "ok" : "err:unpaid");
        }
    }

    /** Test-only: pays an order and gives the session what it bought. */
    static boolean pay(String id) {
        Object[] o = id == null ? null : orders.get(id);
        if (o == null) return false;
        if (!(Boolean) o[2]) {
            o[2] = true;
            String se = (String) o[0];
            int lid = (Integer) o[1];
            long now = System.currentTimeMillis() / 1000;
            if (planDays.containsKey(lid)) {
                IbstApi.vip.put(se, Math.max(now, IbstApi.vip.getOrDefault(se, 0L)) + planDays.get(lid) * DAY);
            } else {
                IbstApi.bought.computeIfAbsent(se, k -> new HashSet<>()).add(lid);
                Map<Integer, Long> till = IbstApi.till.computeIfAbsent(se, k -> new HashMap<>());
                till.put(lid, Math.max(now, till.getOrDefault(lid, 0L)) + 365 * DAY);
            }
        }
        return true;
    }

    /** Plans (typeId 6: days from "d:<days>" in extra) and packages of sold.json, with their prices ("price"). */
    static void loadSold() throws Exception {
        if (!salePrices.isEmpty()) return;
        IbstApi.loadPrices();
        String json = java.nio.file.Files.readString(Files.find("static.vendor.example", "/inis4.2/sold.json").toPath());
        Matcher group = Pattern.compile("\"typeId\":(\\d+)|\"lid\":(\\d+),\"name\":\"([^\"]*)\"[^}]*?\"extra\":\"([^\"]*)\"[^}]*?\"price\":(\\d+)").matcher(json);
        int typeId = 0;
        while (group.find()) {
            if (group.group(1) != null) {
                typeId = Integer.parseInt(group.group(1));
                continue;
            }
            int lid = Integer.parseInt(group.group(2));
            salePrices.put(lid, Integer.parseInt(group.group(5)));
            IbstApi.prices.put(lid, Integer.parseInt(group.group(5)));
            IbstApi.names.put(lid, group.group(3));
            Matcher d = Pattern.compile("d:(\\d+)").matcher(group.group(4));
            if (typeId == 6 && d.find()) planDays.put(lid, Integer.parseInt(d.group(1)));
        }
    }
}
