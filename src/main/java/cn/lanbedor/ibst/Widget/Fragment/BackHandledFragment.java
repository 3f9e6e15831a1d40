/*
 * Registers itself with a BackHandledInterface activity as the fragment that receives Back, both
 * when it starts and when it is shown again after being hidden. The activity keeps only the latest
 * one that registered.
 */
package cn.lanbedor.ibst.Widget.Fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that is offered Back first while it is shown; onBackPressed returns true when it
 * handled the key.
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * The default consumes nothing, so the activity goes on to pop or finish.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
