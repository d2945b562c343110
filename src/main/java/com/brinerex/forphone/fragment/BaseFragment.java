/*
 * Gives fragments the host activity cast to their chosen type, plus short toasts. The cast in
 * getMainActivity is unchecked, so a host of the wrong type fails only where the result is used.
 */
package com.brinerex.forphone.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments: typed access to the hosting activity.
 */
public abstract class BaseFragment<T extends Activity> extends Fragment {

    @SuppressWarnings("unchecked")
    public T getMainActivity() {
        return (T) getActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
