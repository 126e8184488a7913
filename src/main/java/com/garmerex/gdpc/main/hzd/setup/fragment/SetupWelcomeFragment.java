/*
 * Shows the setup welcome screen and, when its continue button is pressed, registers the current
 * device on the user before setup advances. onCreateView inflates the layout, wires it with
 * Views.inject and localises it. The click handler fills a Device from the phone model, the app
 * id, the Android id and the stored push token, then hands control to the navigation listener.
 */
package com.garmerex.gdpc.main.hzd.setup.fragment;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.alerts.model.Device;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.DeviceUtils;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.SetupFragment;
import com.garmerex.storm.ContentSettings;

@Views.Injectable
public class SetupWelcomeFragment extends SetupFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_welcome_view, container, false);

		Views.inject(this, view);

		LocalisationHelper.localise((ViewGroup) view);

		return view;
	}

	@Views.OnClick
	public void onSetupWelcomeContinueButtonClick(View view)
	{
		Device currentDevice = new Device();
		currentDevice.setName(Build.MODEL);
		currentDevice.setSystem(ContentSettings.getInstance().getAppId());
		currentDevice.setIdentifier(DeviceUtils.getAndroidId(getActivity()));

		// A missing push_id preference gives an empty token, not null.
		currentDevice.setToken(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("push_id", ""));

		// Replaces any existing device array on the user with this single device.
		UserManager
				.getInstance()
				.getUser()
				.setDevices(new Device[] {currentDevice});

		onSetupNavigationListener.onSetupNavigationActionPositive(null);
	}
}
