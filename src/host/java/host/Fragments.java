/* Host part (not the app): the fragments an activity shows, for the start command's report. */
package host;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

class Fragments {
    /**
     * Visible support-library fragments are listed first, then framework fragments, joined with ",
     * "; when none is visible the result is an empty string, which Start.report uses to leave out
     * the fragments line.
     */
    static String visible(Activity a) {
        List<String> names = new ArrayList<>();
        if (a instanceof FragmentActivity) {
            for (android.support.v4.app.Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) names.add(f.getClass().getName());
            }
        }
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible()) names.add(f.getClass().getName());
        }
        return String.join(", ", names);
    }
}
