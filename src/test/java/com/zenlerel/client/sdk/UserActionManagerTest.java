/*
 * Checks the user calls of UserActionManager against host.Launcher, installed before each test,
 * with follow running the intents each call starts. The callback record turns each answer into
 * "what user", so whole answers compare as strings. launcherActions keeps only intents that carry
 * an action, which drops the explicit reply into the entry activity. Exit notices go through
 * registLoginEixt and stop after unregistLoginExit.
 */
package com.zenlerel.client.sdk;

import static host.SdkExample.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenlerel.client.sdk.user.ICallback;
import com.zenlerel.client.sdk.user.manage.UserActionManager;
import com.zenlerel.launcher.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: UserActionManager → launcher → can.CanEntryUserActivity → callbacks; S3: ExitLoginReceive. */
@RunWith(RobolectricTestRunner.class)
public class UserActionManagerTest {
    private final Activity page = Robolectric.setupActivity(Activity.class);
    /**
     * getInstance gives one manager shared by every test in the JVM.
     */
    private final UserActionManager users = UserActionManager.getInstance();
    private final List<String> answers = new ArrayList<>();
    private final ICallback record = (what, user) -> answers.add(what + " " + user);

    @Before
    public void launcherInstalled() throws Exception {
        host.Launcher.install();
    }

    /** The launcher actions that one call sent, in order. */
    private List<String> launcherActions() throws Exception {
        List<String> actions = new ArrayList<>();
        for (Intent i : follow()) {
            if (i.getAction() != null) actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void eachLoginSignsInThroughItsLauncherScreenAndReturnsTheUser() throws Exception {
        users.WeixinLoginGetUser(page, "lessons", "p1", record);
        // A Weixin login sends two launcher actions, Login and then translucent.
        assertEquals(List.of("com.zenlerel.action.Login", "com.zenlerel.action.translucent"), launcherActions());
        users.phoneLoginGetUser(page, "lessons", "p1", record);
        assertEquals("com.zenlerel.action.LoginByMobile", launcherActions().get(0));
        users.toRegisterGetUser(page, "lessons", "p1", record);
        assertEquals("com.zenlerel.action.Signup", launcherActions().get(0));
        users.forGetPassWordGetUser(page, "lessons", "p1", record);
        assertEquals("com.zenlerel.action.forgetPassword", launcherActions().get(0));
        // The four calls must give the same answer: status 0 and a user named from the arguments,
        // "p1" and "lessons" as p1_lessons.
        assertEquals(4, answers.size());
        for (String a : answers) {
            assertEquals(answers.get(0), a);
        }
        assertTrue(answers.get(0).matches("0 User\\{userId=\\d+, userName='p1_lessons', .*"));
    }

    @Test
    public void noSignedInUserGivesAFailureAndNoUser() throws Exception {
        // Signing out first leaves no current user, so the answer is status 1 with a null user.
        LauncherActivity.exitLogin(page);
        users.getCurrentUser(page, "lessons", "p1", record);
        follow();
        assertEquals(List.of("1 null"), answers);
    }

    @Test
    public void exitLoginReportsTheStatusAndUserId() throws Exception {
        users.WeixinLoginGetUser(page, "lessons", "p1", record);
        follow();
        List<String> exits = new ArrayList<>();
        users.registLoginEixt(page, (status, userId) -> exits.add(status + " " + userId));
        LauncherActivity.exitLogin(page);
        follow();
        // The expected id is cut from the earlier login answer, so 0 and that user's id must
        // arrive.
        assertEquals(List.of("0 " + answers.get(0).replaceAll(".*userId=(\\d+).*", "$1")), exits);
        users.unregistLoginExit(page);
        LauncherActivity.exitLogin(page);
        follow();
        // After unregistLoginExit the second sign-out adds nothing, and exits keeps its single
        // entry.
        assertEquals(1, exits.size());
    }
}
