/*
 * Runs a screen of three toggles (flashlight, strobe, alarm) that both show and drive the state
 * held by the ToolkitManager singleton. Views are injected when the view is created;
 * onActivityCreated then attaches the preview surface, registers a broadcast receiver and sets the
 * toggles from the manager's current state. Each click changes the manager and its notifications.
 * Broadcasts on the toolkit action uncheck toggles when a tool is switched off from outside this
 * screen. Flashlight and strobe exclude each other: a click on either stops both, then restarts
 * only the chosen one.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.ToolkitManager;
import com.garmerex.gdpc.lib.manager.ToolkitManager.ToolkitBroadcastReceiver;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.ImSafeActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;

import java.util.List;

@Views.Injectable
public class ToolkitFragment extends BaseFragment {
    @Views.InjectView(R.id.surface_view)
    private SurfaceView surfaceView;

    /**
     * The order is fixed: index 0 is the flashlight, 1 the strobe and 2 the alarm, and every
     * method reaches the buttons by these indices.
     */
    @Views.InjectViews({R.id.flashlight, R.id.strobe, R.id.alarm})
    private List<CompoundButton> toggles;

    private ToolkitBroadcastReceiver receiver = new ToolkitBroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            ToolkitManager.Toolkit option = (ToolkitManager.Toolkit) intent.getExtras().getSerializable("toolkit");

            // FLASH_LIGHT and STROBE both uncheck the two light toggles, because they share the
            // same light; ALARM unchecks only the alarm, and any other value leaves all toggles
            // unchanged.
            if(option == ToolkitManager.Toolkit.FLASH_LIGHT){
                toggles.get(0).setChecked(false);
                toggles.get(1).setChecked(false);
            }else if(option == ToolkitManager.Toolkit.STROBE){
                toggles.get(0).setChecked(false);
                toggles.get(1).setChecked(false);
            }else if(option == ToolkitManager.Toolkit.ALARM){
                toggles.get(2).setChecked(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toolkit_view, container, false);

        Views.inject(this, view);
        LocalisationHelper.localise((ViewGroup) view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder's type is set before the holder is passed below as the flashlight's preview
        // display.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The manager must be initialised before its flashlight and alarm are used.
        ToolkitManager.getInstance().initialise(getContext());
        ToolkitManager.getInstance().getFlashLight().setPreviewDisplay(surfaceView.getHolder());

        getActivity().registerReceiver(receiver, new IntentFilter("com.garmerex.gdpc.hzd.toolkit"));

        // Strobe is tested first, so while the strobe runs only its toggle is checked, not the
        // flashlight's; the alarm is checked on its own.
        if(ToolkitManager.getInstance().isStrobeOn()){
            toggles.get(1).setChecked(true);
        }else if(ToolkitManager.getInstance().getFlashLight().isOn()){
            toggles.get(0).setChecked(true);
        }

        if(ToolkitManager.getInstance().getAlarm().isPlaying()){
            toggles.get(2).setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(receiver);

        // The flashlight is released only when neither light toggle is checked, so a light that is
        // still on keeps running after the fragment is gone.
        if(!toggles.get(0).isChecked() && !toggles.get(1).isChecked()){
            ToolkitManager.getInstance().getFlashLight().destroy();
        }
    }

    @Views.OnClick
    public void onImsafeContainerClick(ViewGroup container) {
        final Intent imSafe = new Intent(getContext(), ImSafeActivity.class);
        startActivity(imSafe);
    }

    @Views.OnClick
    public void onFlashlightContainerClick(ViewGroup container) {
        // The label reports the new state, so a toggle that is checked now sends "Off".
        AnalyticsHelper.sendEvent("Toolkit", "Flashlight", toggles.get(0).isChecked() ? "Off" : "On");

        toggles.get(0).setChecked(!toggles.get(0).isChecked());
        toggles.get(1).setChecked(false);

        // Both lights and their notifications are reset first; for example, tapping the flashlight
        // while the strobe runs sets toggle 0 true and toggle 1 false, stops the strobe, then
        // turns the flashlight on and shows its notification.
        ToolkitManager.getInstance().strobeOff();
        ToolkitManager.getInstance().getFlashLight().turnOff();

        ToolkitManager.getInstance().removeNotification(ToolkitManager.Toolkit.FLASH_LIGHT);
        ToolkitManager.getInstance().removeNotification(ToolkitManager.Toolkit.STROBE);

        if (toggles.get(0).isChecked()) {
            ToolkitManager.getInstance().getFlashLight().turnOn();
            ToolkitManager.getInstance().toggleNotification(ToolkitManager.Toolkit.FLASH_LIGHT);
        }
    }

    @Views.OnClick
    public void onStrobeContainerClick(ViewGroup container) {
        AnalyticsHelper.sendEvent("Toolkit", "Strobe light", toggles.get(1).isChecked() ? "Off" : "On");

        toggles.get(0).setChecked(false);
        toggles.get(1).setChecked(!toggles.get(1).isChecked());

        // Same reset as the flashlight click, so a running flashlight stops before the strobe
        // starts.
        ToolkitManager.getInstance().strobeOff();
        ToolkitManager.getInstance().getFlashLight().turnOff();

        ToolkitManager.getInstance().removeNotification(ToolkitManager.Toolkit.FLASH_LIGHT);
        ToolkitManager.getInstance().removeNotification(ToolkitManager.Toolkit.STROBE);

        if (toggles.get(1).isChecked()) {
            ToolkitManager.getInstance().strobeOn();
            ToolkitManager.getInstance().toggleNotification(ToolkitManager.Toolkit.STROBE);
        }
    }

    @Views.OnClick
    public void onAlarmContainerClick(ViewGroup container) {
        AnalyticsHelper.sendEvent("Toolkit", "Alarm", toggles.get(2).isChecked() ? "Off" : "On");

        toggles.get(2).setChecked(!toggles.get(2).isChecked());

        // The alarm player and its notification are both toggled, with no check of state, so they
        // stay in step with the toggle only while all three start out matching.
        ToolkitManager.getInstance().getAlarm().togglePlay();
        ToolkitManager.getInstance().toggleNotification(ToolkitManager.Toolkit.ALARM);
    }
}
