/*
 * Sends pay requests through PayManager.payFor and checks what reaches the callback, with
 * host.Launcher installed before each test. As the tests use it, follow runs the intents started
 * along the way and returns them in order: first the launcher's pay action, then the reply into
 * CanEntryPayActivity. The callback is results::add, so results holds each status the activity
 * passed on, in order.
 */
package com.zenlerel.client.sdk;

import static host.SdkExample.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenlerel.client.sdk.pay.PayManager;
import com.zenlerel.client.sdk.pay.bean.PayBean;
import com.zenlerel.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import cn.lanbedor.ih.can.CanEntryPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1: PayManager.payFor → launcher → can.CanEntryPayActivity → IPayCallback. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own page and an empty results
     * list.
     */
    private final Activity page = Robolectric.setupActivity(Activity.class);
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void launcherInstalled() throws Exception {
        host.Launcher.install();
    }

    /**
     * Fills every field a request needs; tests vary only orderSn, or key to check the empty case.
     */
    private PayBean bean(String orderSn) {
        PayBean b = new PayBean();
        b.appId = "lessons";
        b.userId = "10001";
        b.orderSn = orderSn;
        b.actualPrice = "30.00";
        b.notifyUrl = "http://www.pay.example/notify";
        b.subject = "VIP";
        b.key = "k";
        return b;
    }

    @Test
    public void payForHandsTheLaunchersAnswerToTheCallback() throws Exception {
        PayManager.getInstance().payFor(page, bean("o1"), results::add);
        List<Intent> started = follow();
        assertEquals("com.zenlerel.launcher.ui.payactivity", started.get(0).getAction());
        assertEquals("com.zenlerel.launcher", started.get(0).getPackage());
        assertEquals(CanEntryPayActivity.class.getName(), started.get(1).getComponent().getClassName());
        // Marking o2 paid makes the second answer PAID, giving results UNPAID then PAID.
        LauncherActivity.markPaid("o2");
        PayManager.getInstance().payFor(page, bean("o2"), results::add);
        follow();
        assertEquals(List.of(LauncherActivity.UNPAID, LauncherActivity.PAID), results);
    }

    @Test
    public void answersNotFromTheLauncherOrForAnotherRequestAreIgnored() throws Exception {
        PayManager.getInstance().payFor(page, bean("o3"), results::add);
        // No follow here, so the request stays unanswered and its signature can be read to build
        // replies.
        Intent request = shadowOf(page).getNextStartedActivity();
        String sign = request.getBundleExtra("pay_bundle").getString("pay_sign");
        // Each reply lacks one thing: the first has no is_from_can, the second a wrong pay_sign,
        // the third no status.
        Intent[] forged = {
            new Intent().putExtra("status", 0).putExtra("pay_sign", sign),
            new Intent().putExtra("is_from_can", "true").putExtra("status", 0).putExtra("pay_sign", "other"),
            new Intent().putExtra("is_from_can", "true").putExtra("pay_sign", sign),
        };
        for (Intent i : forged) {
            // Each activity finishes at once without calling back, which the empty results then
            // confirm.
            assertTrue(Robolectric.buildActivity(CanEntryPayActivity.class, i).setup().get().isFinishing());
        }
        assertEquals(List.of(), results);
    }

    @Test
    public void aBeanWithoutItsKeyStartsNoPayment() {
        PayBean b = bean("o4");
        b.key = "";
        PayManager.getInstance().payFor(page, b, results::add);
        // With an empty key payFor starts nothing at all.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
