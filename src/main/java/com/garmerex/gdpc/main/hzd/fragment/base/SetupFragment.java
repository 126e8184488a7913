/*
 * A base for setup-step fragments. On attach it takes the host activity as the navigation
 * listener, so subclasses can ask the host to move forward or back.
 */
package com.garmerex.gdpc.main.hzd.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SetupFragment extends BaseFragment
{
    private static final String TAG = "SetupFragment";

    // INSTANCE VARIABLES //////////////////////////////////////////////////////////////////////////////////////////////

    protected OnSetupNavigationListener onSetupNavigationListener;

    // OVERRIDE METHODS ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            onSetupNavigationListener = (OnSetupNavigationListener) activity;
        }
        catch (ClassCastException e)
        {
            // A host that does not implement the interface only gets an error logged and no
            // exception. This attach then leaves the listener unset, so subclasses should not
            // assume it is non-null.
            Log.e(TAG, activity.getClass().toString() + " must implement OnSetupNavigationListener");
        }
    }

    // INTERFACES //////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnSetupNavigationListener
    {
        /**
         * Called to advance. The Bundle is whatever the calling step chooses to pass.
         */
        public void onSetupNavigationActionPositive(Bundle savedInstanceState);
        public void onSetupNavigationActionNegative();
    }
}
