/*
 * Gives each screen a fixed lifecycle: onCreateView inflates the layout id, then onViewCreated
 * runs initView before initData. Navigation goes through the holding AppActivity;
 * getHoldingActivity casts, so only an AppActivity can host these screens. When a covered screen
 * is shown again, restoreState runs in a posted message once the show has been applied, and focus
 * falls back to the root view if nothing inside got it.
 */
package cn.lanbedor.ibst.Widget.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Widget.AppActivity;

/**
 * Base of every screen: inflates getLayoutId, then initView and initData. Screens are pushed with
 * addFragment and closed with removeFragment; the covered screen saves its focus in its arguments
 * (saveStateToArguments) and gets it back in restoreState.
 */
public abstract class UIFragment extends BackHandledFragment {

    public UIFragment() {
        // Every instance starts with an empty arguments bundle, so saveStateToArguments can write
        // into getArguments without a null check.
        setArguments(new Bundle());
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData();
    }

    protected AppActivity getHoldingActivity() {
        return (AppActivity) getActivity();
    }

    protected void addFragment(UIFragment fragment) {
        // State is saved before the push, while this screen's views still hold their focus.
        saveStateToArguments();
        getHoldingActivity().addFragment(fragment);
    }

    protected void removeFragment() {
        getHoldingActivity().removeFragment(this);
    }

    /** Called before another screen covers this one. */
    protected void saveStateToArguments() {
    }

    /** Called when this screen is on top again. */
    protected void restoreState() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            // Posting delays the restore until the show has been applied, so a focus request
            // reaches a visible view.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    restoreState();
                    // Falls back to the root only when restoreState left no focus anywhere inside
                    // this view.
                    if (getView() != null && getView().findFocus() == null) {
                        getView().requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if this screen registered, so screens that never used the event bus
        // skip the call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventUtil.unregister(this);
        }
    }
}
