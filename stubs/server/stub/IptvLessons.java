/*
 * Stub server: the lessons part of the old app's vendor API (not the vendor's server). The catalogue is the
 * served file inis/catwithltype.ini (lid,ltype,lesson count). func=57 answers "lesson count,unlocked count" for
 * a lid: a paid lid (Billing.isPaid), a series that a paid package holds (its jpLid in BuyActivitynew<N>.ini) and a
 * free series (ltype 5 and up) are unlocked whole, others their first 3.
 * func=51 answers the video URL of an unlocked lid/cid and records the play per uuid; func=58 answers the
 * device's recently watched lessons from those plays, newest first, at most six "lid,cid" lines; "0,0" lines fill
 * in for none (three: the app's "nothing watched yet") or for a single one (the app reads two lines at least).
 */
package stub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IptvLessons {
    static final int FREE_EPISODES = 3;
    private static final Map<String, List<int[]>> plays = new ConcurrentHashMap<>();

    static void register() {
        IptvApi.FUNCS.put("57", IptvLessons::func57);
        IptvApi.FUNCS.put("51", IptvLessons::func51);
        IptvApi.FUNCS.put("58", IptvLessons::func58);
    }

    /** func=57&uuid=&para=lid: "lesson count,unlocked count". */
    static void func57(Exchange ex) throws Exception {
        int lid = num(ex.param("para"));
        int count = count(lid);
        if (count <= 0) ex.notFound();
        else ex.text(count + "," + unlocked(ex.param("uuid", ""), lid));
    }

    /** func=51&uuid=&lid=&cid=: the video URL of an unlocked lesson; the play is recorded. */
    static void func51(Exchange ex) throws Exception {
        String uuid = ex.param("uuid", "");
        int lid = num(ex.param("lid"));
        int cid = num(ex.param("cid"));
        if (cid < 1 || cid > unlocked(uuid, lid)) {
            ex.notFound();
            return;
        }
        List<int[]> list = plays.computeIfAbsent(uuid, k -> new ArrayList<>());
        synchronized (list) {
            list.removeIf(p -> p[0] == lid && p[1] == cid);
            list.add(0, new int[] {lid, cid});
        }
        ex.text("http://media.example/video/" + lid + "_" + cid + ".mp4");
    }

    /** func=58&uuid=: the latest plays, "lid,cid" a line. */
    static void func58(Exchange ex) {
        StringBuilder sb = new StringBuilder();
        List<int[]> list = plays.getOrDefault(ex.param("uuid", ""), new ArrayList<>());
        synchronized (list) {
            for (int i = 0; i < Math.min(6, Math.max(list.size(), list.isEmpty() ? 3 : 2)); i++) {
                int[] p = i < list.size() ? list.get(i) : new int[] {0, 0};
                sb.append(p[0]).append(',').append(p[1]).append('\n');
            }
        }
        ex.text(sb.toString());
    }

    /** Episodes of lid open to uuid. */
    static int unlocked(String uuid, int lid) throws Exception {
        int[] row = row(lid);
        if (row == null) return 0;
        return row[1] >= 5 || Billing.isPaid(uuid, lid) || paidPackage(uuid, lid) ? row[2]
                : Math.min(FREE_EPISODES, row[2]);
    }

    /** Whether a paid package holds lid: the package lines of BuyActivitynew<N>.ini (what the app reads) end lid,jpLid. */
    static boolean paidPackage(String uuid, int lid) throws Exception {
        File f;
        for (int n = 1; (f = Files.find("config.example", "/inis/BuyActivitynew" + n + ".ini")) != null; n++) {
            for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
                String[] c = line.trim().split(",");
                if (c.length >= 16 && num(c[15]) == lid && Billing.isPaid(uuid, num(c[14]))) return true;
            }
        }
        return false;
    }

    static int count(int lid) throws Exception {
        int[] row = row(lid);
        return row == null ? 0 : row[2];
    }

    /** The catalogue line lid,ltype,count of lid, or null. */
    static int[] row(int lid) throws Exception {
        File f = Files.find("app.vendor.example", "/inis/catwithltype.ini");
        for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
            String[] c = line.trim().split(",");
            if (c.length >= 3 && num(c[0]) == lid) return new int[] {lid, num(c[1]), num(c[2])};
        }
        return null;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
