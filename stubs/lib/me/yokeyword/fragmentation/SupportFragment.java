package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Replacement for the Fragmentation library's SupportFragment (not served), written from the
 * app's callers on the support Fragment API. Fragments are kept under their class name as tag.
 * A fragment is "support visible" while it is resumed, not hidden, its user-visible hint is set
 * (ViewPager pages) and its parent fragment, if any, is support visible. This is checked again
 * on resume and pause, on show and hide (showHideFragment, and the caller covered by start() and
 * uncovered by Back) and on setUserVisibleHint; each change calls onSupportVisible or
 * onSupportInvisible and is passed down to the child fragments. onLazyInitView runs once, just
 * before the first onSupportVisible.
 */
public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    private void updateSupportVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (parent == null || ((SupportFragment) parent).mSupportVisible);
        if (visible == mSupportVisible) return;
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) ((SupportFragment) child).updateSupportVisible();
        }
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** Hook for the result of a fragment started for a result; the app starts none that way. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Opens {@code to} over this fragment in the same container, on the back stack: Back closes it. */
    public void start(SupportFragment to) {
        // The caller is hidden and the new fragment is added to the back stack, but no transition
        // animation is played, unlike Fragmentation's start(), which animates by default.
        getFragmentManager().beginTransaction()
                .add(getId(), to, to.getClass().getName())
                .hide(this)
                .addToBackStack(null)
                .commit();
    }

    /** Adds the fragments as children in one container; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, fragments[i], fragments[i].getClass().getName());
            if (i != showPosition) ft.hide(fragments[i]);
        }
        ft.commit();
    }

    public void showHideFragment(SupportFragment show, SupportFragment hide) {
        getChildFragmentManager().beginTransaction().show(show).hide(hide).commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }
}
