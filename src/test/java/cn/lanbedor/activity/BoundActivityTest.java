/*
 * Checks that the phone-binding screen closes only after a phone is bound to the current session,
 * and that destroying the screen stops its repeated checks. Each test takes a session from the
 * stub server and watches isFinishing through Wait.until, which lets real time and the main looper
 * move on together.
 */
package cn.lanbedor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lanbedor.utils.Configure;

import host.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** O26: the phone-binding screen shows the binding QR and closes once the phone is bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class BoundActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.ensureStarted();
    }

    @Test
    public void closesWhenThePhoneScansTheCode() throws Exception {
        Configure.session = Phone.get("http://api.example/apiv3.aspx?func=1&openid=obound&uuid=u1&platform=ipvh1");
        BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().get();
        // Six seconds with no phone bound must leave the screen open, so only a binding can finish
        // it.
        assertFalse(Wait.until(a::isFinishing, 6000));
        Phone.scan(a); // the phone scans the QR shown: it binds to that session
        assertTrue(Wait.until(a::isFinishing, 7000));
    }

    @Test
    public void leavingThePageStopsTheChecks() throws Exception {
        Configure.session = Phone.get("http://api.example/apiv3.aspx?func=1&openid=o" + System.nanoTime() + "&uuid=u1&platform=ipvh1");
        Phone.get("http://api.example/stub/bind?se=" + Configure.session); // a phone is bound: a check would close the page
        // The whole lifecycle runs to destroy before any time passes, so a check that was still
        // running would find the binding and finish the screen.
        BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().pause().stop().destroy().get();
        assertFalse(Wait.until(a::isFinishing, 7000));
    }
}
