// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportFragment: a support Fragment with its
// host activity in _mActivity, told through onSupportVisible/onSupportInvisible when it becomes shown
// and resumed, or hidden or paused.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SupportFragment extends Fragment {

    public FragmentActivity _mActivity;

    private boolean mSupportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) dispatchSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) dispatchSupportVisible(!hidden);
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) return;
        mSupportVisible = visible;
        if (visible) onSupportVisible();
        else onSupportInvisible();
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }
}
