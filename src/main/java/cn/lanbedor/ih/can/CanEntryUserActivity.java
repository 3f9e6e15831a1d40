package cn.lanbedor.ih.can;

import com.zenlerel.client.sdk.user.EntryActivity;

/**
 * The host's page for the CAN launcher's login calls (UserActionManager) and their answers.
 */
public class CanEntryUserActivity extends EntryActivity {
}
