/*
 * Runs a one-container fragment stack for screens built on UIFragment. onCreate adds the first
 * screen only on a fresh start, because after recreation the fragment manager restores its own
 * fragments. addFragment hides the current top and pushes the new screen onto the back stack;
 * removeFragment pops it, or removes a fragment that is not on top. onBackPressed first asks the
 * fragment that last reported itself through setSelectedFragment, then pops, and calls
 * onBackTopFragment when nothing is left to pop.
 */
package cn.lanbedor.ibst.Widget;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import cn.lanbedor.ibst.R;
import cn.lanbedor.ibst.Widget.Fragment.BackHandledFragment;
import cn.lanbedor.ibst.Widget.Fragment.BackHandledInterface;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;

/**
 * Holds a stack of UIFragments in one container: the first fragment comes from getFirstFragment,
 * Back is offered to the selected fragment, then pops the stack, and at the last fragment calls
 * onBackTopFragment.
 */
public abstract class AppActivity extends AppCompatActivity implements BackHandledInterface {
    /**
     * Set by BackHandledFragment when it starts or is shown again, so it can point at a fragment
     * that is no longer on top; onBackPressed therefore compares it with the top before using it.
     */
    private BackHandledFragment selectedFragment;

    protected abstract UIFragment getFirstFragment();

    /** Back with only one fragment left; finishes by default. */
    protected void onBackTopFragment() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        if (savedInstanceState == null) {
            // commitNow makes the first fragment present before onCreate returns, so
            // findFragmentById already finds it on the first Back.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, getFirstFragment()).commitNow();
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /** Hides the top fragment and shows the new one on top (the covered one is shown again on Back). */
    public void addFragment(UIFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.Fragment top = fm.findFragmentById(R.id.fragment_container);
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        if (top != null) {
            ft.hide(top);
        }
        // Allowing state loss lets a screen be pushed after onSaveInstanceState, but such a push
        // is not kept if the activity is recreated.
        ft.add(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /** Removes the given fragment; when it is the top one the fragment below is shown again. */
    public void removeFragment(UIFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Only the current top can be popped, and only when the back stack holds an entry; any
        // other fragment is removed by its own transaction, and the back stack count stays the
        // same.
        if (fm.getBackStackEntryCount() > 0 && fm.findFragmentById(R.id.fragment_container) == fragment) {
            // the window gives the focus to no view meanwhile: the screen shown again restores its own
            ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Pops synchronously so focusability can be restored right afterwards, before the
            // revealed screen's posted restoreState runs.
            fm.popBackStackImmediate();
            container.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The identity check against the top stops a selected fragment that is not on top from
        // consuming Back.
        if (top == selectedFragment && selectedFragment != null && selectedFragment.onBackPressed()) {
            return;
        }
        // The first fragment is added without a back stack entry, so when the count is 0 Back
        // reaches onBackTopFragment instead of removing it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && top instanceof UIFragment) {
            removeFragment((UIFragment) top);
        } else {
            onBackTopFragment();
        }
    }
}
