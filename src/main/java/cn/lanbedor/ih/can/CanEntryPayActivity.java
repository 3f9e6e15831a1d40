package cn.lanbedor.ih.can;

import com.zenlerel.client.sdk.pay.controller.CanPayBaseActivity;

/**
 * The host's page that the CAN launcher returns the payment result to (PayBean's activity_name).
 */
public class CanEntryPayActivity extends CanPayBaseActivity {
}
