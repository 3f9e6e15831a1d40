/*
 * Sets up the home screen as the activity's first fragment and turns Back on the top fragment into
 * an exit confirmation.
 */
package cn.lanbedor.ibst;

import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Widget.AppActivity;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;

/**
 * Home: hosts MainFragment on the menu entry given by the extra "choose" (the first by default)
 * and asks before exiting.
 */
public class MainActivity extends AppActivity {
    @Override
    protected UIFragment getFirstFragment() {
        // Without the extra, entry 0 is used; the value goes to MainFragment unchecked.
        return MainFragment.newInstance(getIntent().getIntExtra("choose", 0));
    }

    @Override
    protected void onBackTopFragment() {
        DialogUtils.getInstance(MainActivity.this).showExitAppDialog(new ClickListener() {
            @Override
            public void onclick() {
                // The activity finishes only after the dialog's confirm, so a single Back never
                // leaves the app.
                MainActivity.this.finish();
            }
        });
    }
}
