/*
 * Stub server: billing stand-in (not the vendor's payment service). It answers unpaid: func=53 lists only the
 * lids a test has marked paid for a uuid, func=21 is a plain placeholder image in place of the payment QR code.
 * Only a test's own call marks a lid paid: GET /stub/billing?uuid=<uuid>&lid=<lid>[&paid=0].
 * Other routes read the state with Billing.isPaid(uuid, lid) (e.g. func=57's unlocked episodes), and hand
 * func=53/21 on their hosts to Billing.func(ex).
 */
package stub;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class Billing {
    private static final Map<String, Set<Integer>> paid = new ConcurrentHashMap<>();

    static void register() {
        StubServer.route("", "/stub/billing", ex -> {
            int lid = Integer.parseInt(ex.param("lid", "0"));
            Set<Integer> lids = paid.computeIfAbsent(ex.param("uuid", ""), k -> new TreeSet<>());
            synchronized (lids) {
                if ("0".equals(ex.param("paid"))) lids.remove(lid);
                else lids.add(lid);
            }
            ex.text("ok");
        });
        StubServer.route("config.example", "/index.aspx", Billing::serve);
        StubServer.route("www.pay.example", "/api.aspx", Billing::serve);
    }

    static void serve(Exchange ex) throws Exception {
        if (!func(ex)) ex.notFound();
    }

    /** Answers func=53 and func=21 (for any host's dispatcher); false for any other func. */
    public static boolean func(Exchange ex) throws Exception {
        switch (ex.param("func", "")) {
            case "53": func53(ex); return true;
            case "21": func21(ex); return true;
            default: return false;
        }
    }

    public static boolean isPaid(String uuid, int lid) {
        Set<Integer> lids = paid.get(uuid == null ? "" : uuid);
        if (lids == null) return false;
        synchronized (lids) {
            return lids.contains(lid);
        }
    }

    /** func=53&uuid=: one "lid,1" line per paid lid. */
    static void func53(Exchange ex) {
        StringBuilder sb = new StringBuilder("#lid,paid\n");
        Set<Integer> lids = paid.get(ex.param("uuid", ""));
        if (lids != null) {
            synchronized (lids) {
                for (int lid : lids) sb.append(lid).append(",1\n");
            }
        }
        ex.text(sb.toString());
    }

    /** func=21&sn=&lid=: the payment QR code, here a plain image. */
    static void func21(Exchange ex) throws Exception {
        ex.send(200, "image/png", Files.placeholder("qr" + ex.param("sn") + "/" + ex.param("lid"), 150, 150));
    }
}
