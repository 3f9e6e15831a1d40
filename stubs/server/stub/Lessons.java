/*
 * Stub server (see StubServer): the new app's lesson play URLs, apiv3.aspx func=11. Not the vendor's server:
 * the URL of lesson cid of subject lid (a lesson of course.json) is made from the request; playing it is the
 * device's part.
 */
package stub;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lessons {
    static void register() {
        IbstApi.func("11", Lessons::playUrl);
    }

    /** func=11&platform=&lid=&cid=: the lesson's play URL (with a query, as the app appends "&platform="). */
    static void playUrl(Exchange ex) throws Exception {
        String lid = ex.param("lid", "");
        String cid = ex.param("cid", "");
        String json = java.nio.file.Files.readString(Files.find("static.vendor.example", "/inis4.2/course.json").toPath());
        Matcher total = Pattern.compile("\"lid\":" + lid + ",[^}]*\"total\":(\\d+)").matcher(json);
        if (!lid.matches("\\d+") || !cid.matches("\\d+") || Integer.parseInt(cid) < 1 || !total.find()
                || Integer.parseInt(cid) > Integer.parseInt(total.group(1))) {
            ex.text("err:nolesson");
            return;
        }
        ex.text("http://media.example/lesson/" + lid + "/" + cid + ".mp4?lid=" + lid + "&cid=" + cid);
    }
}
