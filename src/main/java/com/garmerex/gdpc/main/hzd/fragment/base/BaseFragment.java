/*
 * A support-library fragment base that caches its host activity as a Context when attached and
 * returns that cached value from getContext.
 */
package com.garmerex.gdpc.main.hzd.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
    private Context context;

    // GETTER & SETTER METHODS /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Context getContext()
    {
        return context;
    }

    // OVERRIDE METHODS ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // getContext returns null until onAttach has run, because the field is only set here.
        context = getActivity();
    }
}
