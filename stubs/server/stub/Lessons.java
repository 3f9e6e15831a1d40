/*
 * Stub server (see StubServer): the new app's lesson play URLs, apiv3.aspx func=11. Not the vendor's server:
 * the URL of lesson cid of subject lid is made from the request; playing it is the device's part.
 */
package stub;

public class Lessons {
    /** func=11&platform=&lid=&cid=: the lesson's play URL (with a query, as the app appends "&platform="). */
    static void playUrl(Exchange ex) {
        String lid = ex.param("lid", "");
        String cid = ex.param("cid", "");
        if (!lid.matches("\\d+") || !cid.matches("\\d+") || Integer.parseInt(cid) < 1) {
            ex.text("err:para");
            return;
        }
        ex.text("http://media.example/lesson/" + lid + "/" + cid + ".mp4?lid=" + lid + "&cid=" + cid);
    }
}
