/*
 * Stand-in for Huan's cashier, the pay SDK activity that the huanwang build's PayUtils starts for a result (a
 * billing stand-in, not Huan's SDK). It shows the item and price of the order it is given (extra "order", the
 * app's func=15 reply {"orderNo","name","price"}, with "lid" and "session"). OK asks the vendor's deal order
 * (func=16) whether the order is paid and answers RESULT_OK with the int extra "state": 1 paid, 0 unpaid. Only a
 * test's own call (/stub/pay on the stub server) makes an order paid. BACK answers RESULT_CANCELED.
 */
package tv.huan.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanbedor.ibst.common.Constants;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CashierActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("欢网收银台");
        title.setTextSize(36);
        title.setGravity(Gravity.CENTER);
        page.addView(title);
        try {
            JSONObject order = new JSONObject(in.getStringExtra("order"));
            for (String line : new String[] {"订单：" + order.getString("orderNo"), "商品：" + order.getString("name"),
                    "价格：" + order.getInt("price") + "元"}) {
                TextView text = new TextView(this);
                text.setText(line);
                text.setTextSize(28);
                text.setGravity(Gravity.CENTER);
                page.addView(text);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("not an order: " + in.getStringExtra("order"), e);
        }
        Button ok = new Button(this);
        ok.setText("确认支付");
        ok.setOnClickListener(v -> {
            v.setEnabled(false);
            new Thread(() -> {
                int state = 0;
                try (InputStream answer = new URL(Constants.dealOrder + "&se=" + in.getStringExtra("session") + "&lid="
                        + in.getIntExtra("lid", 0) + "&order=" + URLEncoder.encode(in.getStringExtra("order"), "UTF-8")).openStream()) {
                    state = "ok".equals(new String(answer.readAllBytes(), StandardCharsets.UTF_8).trim()) ? 1 : 0;
                } catch (java.io.IOException unpaid) {
                    // no answer: not paid
                }
                final int paid = state;
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("state", paid));
                    finish();
                });
            }).start();
        });
        page.addView(ok);
        setContentView(page);
        ok.requestFocus();
    }
}
