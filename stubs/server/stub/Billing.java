/*
 * Stub server: billing stand-in (not the vendor's payment service). It answers unpaid: func=53 lists only the
 * lids a test has marked paid for a uuid, func=21 is a plain placeholder image in place of the payment QR code.
 * Only a test's own call marks a lid paid: GET /stub/billing?uuid=<uuid>&lid=<lid>[&paid=0].
 * func=53 and func=21 join the old app's API dispatch (IptvApi.FUNCS, any host); other routes read the state with
 * Billing.isPaid(uuid, lid) (e.g. func=57's unlocked episodes).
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
        IptvApi.FUNCS.put("53", Billing::func53);
        IptvApi.FUNCS.put("21", Billing::func21);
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
