/*
 * Builds and shows themed AlertDialogs for login prompts, exit confirmations, plain messages and
 * custom views with purchase buttons. Each public method sets up an AlertDialog.Builder with the
 * Lanbedor_Dialog style and the stored context, wires its action button to a ClickListener, and
 * passes the dialog to show. show displays the dialog first and only then restyles its buttons and
 * message view. It resizes their text through DensityUtil.getRealSize and gives the buttons a
 * state-based text color. Buttons given a null click listener just dismiss the dialog.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.R;

/**
 * 构建Dialog
 */
public class DialogUtils {

    private static final String TAG = DialogUtils.class.getSimpleName();
    /**
     * Every builder here uses this context, so it has to be able to host a dialog window, such as
     * an Activity.
     */
    private Context mContext;

    public DialogUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Returns a new instance per call, so dialogs share nothing through this object.
     */
    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    public void showLoginDialog(final ClickListener listener) {
        // Cancel sits in the positive slot and go-to-login in the negative slot, so on-screen
        // order follows the theme's button layout. The listener must be non-null, because the
        // click calls it with no check.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(R.string.unLogin)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.go_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onclick();
                    }
                })
                .create();
        show(alertDialog);
    }

    public void showLoginExitDialog(final ClickListener listener) {
        // Unlike the login prompt, confirmation here is the positive button and cancel is the
        // negative one.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(R.string.exit_login_message)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.onclick();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        show(alertDialog);
    }

    public void showExitAppDialog(final ClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onclick();
                    }
                })
                .create();
        show(alertDialog);
    }

    public void showMessageDialog(String string) {
        // Offers only a cancel button, which just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(string).setNegativeButton(R.string.cancel, null)
                .create();
        show(alertDialog);
    }

    public void showMessageDialog(String string, String btnString, final ClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(string)
                .setPositiveButton(btnString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This overload and the string-resource overload with a listener both
                        // check for null, so a null listener leaves the button dismiss-only.
                        if (listener != null) {
                            listener.onclick();
                        }
                    }
                }).create();
        show(alertDialog);
    }

    public void showMessageDialog(@StringRes int string) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(string)
                .setNegativeButton(R.string.cancel, null)
                .create();
        show(alertDialog);
    }

    public void showMessageDialog(@StringRes int string, final ClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setMessage(string)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onclick();
                        }
                    }
                })
                .create();
        show(alertDialog);
    }

    public void showViewDialog(View dialog, final ClickListener negativeListener) {
        // The buy action sits on the negative button and fires negativeListener, which must be
        // non-null.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setView(dialog)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        negativeListener.onclick();
                    }
                }).create();
        show(alertDialog);
    }

    public void showViewDialog(View dialog, final ClickListener negativeListener, final ClickListener neutralListener) {
        // Shows three buttons: cancel, buy_one and buy_vip. The negative and neutral listeners are
        // both called with no null check, so both must be supplied.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Lanbedor_Dialog)
                .setView(dialog)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.buy_one, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        negativeListener.onclick();
                    }
                })
                .setNeutralButton(R.string.buy_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        neutralListener.onclick();
                    }
                }).create();
        show(alertDialog);
    }

    /**
     * Restyling must come after show, because AlertDialog creates its buttons and message view
     * only when it is shown. Before that, getButton returns null.
     */
    private void show(AlertDialog alertDialog){
        alertDialog.show();
        Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neutralBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        // getTextSize returns pixels, which getRealSize converts to dp before scaling back to a
        // screen-relative pixel size.
        if (negativeBtn != null) {
            // COMPLEX_UNIT_PX is required because getRealSize already returns pixels. The default
            // sp unit would scale the value by density a second time.
            negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealSize(negativeBtn.getTextSize()));
            negativeBtn.setTextColor(createColorStateList(0xFF86D5FF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF6A6C6E));
        }
        if (positiveBtn != null) {
            positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealSize(positiveBtn.getTextSize()));
            positiveBtn.setTextColor(createColorStateList(0xFF86D5FF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF6A6C6E));
        }
        if (neutralBtn != null) {
            neutralBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealSize(neutralBtn.getTextSize()));
            neutralBtn.setTextColor(createColorStateList(0xFF86D5FF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF6A6C6E));
        }
        if (message != null) {
            // The message size comes from the base_textSize dimension rather than the view's
            // current size, so every dialog's message uses the same scaled size.
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealSize(mContext.getResources().getDimension(R.dimen.base_textSize)));
        }
    }

    /**
     * ColorStateList uses the first state set that matches, so order matters. Pressed-and-enabled
     * is checked before plain enabled, and the final empty set is the fallback.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        // Colors pair with states by index. The unable color applies only through the
        // window_focused entry, so a disabled button gets it in a focused window but falls back to
        // normal in an unfocused one.
        int[] colors = new int[]{pressed, focused, normal, focused, unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * Delegates to DensityUtil with the stored context, so sizes follow the metrics of the screen
     * this dialog appears on.
     */
    private int getRealSize(float size) {
        return DensityUtil.getInstance().getRealSize(mContext, size);
    }
}
