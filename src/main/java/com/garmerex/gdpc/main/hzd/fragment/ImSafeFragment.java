package com.garmerex.gdpc.main.hzd.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.alerts.util.AddressFormatter;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.view.UnRotatableProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

@Views.Injectable
public class ImSafeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
    /**
     * Keys in the default shared preferences for the saved message text and the include-location
     * flag. Both are read in onActivityCreated.
     */
    public static final String PREFS_IM_SAFE_MESSAGE = "im_safe";
    public static final String PREFS_SHARE_LOCATION = "share_location";
    @Views.InjectView(R.id.app_container) private LinearLayout appContainer;
    @Views.InjectView(R.id.message) private EditText message;
    @Views.InjectView(R.id.include_location) private CheckBox currentLocation;
    /**
     * Each row's tag is its index into this list, so the list must not be reordered or replaced
     * after the rows are built.
     */
    private List<ResolveInfo> shareIntents = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v =  inflater.inflate(R.layout.imsafe_view, container, false);
        // Fills the @InjectView fields from the inflated layout, so it must run before any of them
        // is used in onActivityCreated.
        Views.inject(this, v);
        LocalisationHelper.localise((ViewGroup) v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The listener is attached before the saved state is restored, so restoring a checked
        // state fires onCheckedChanged and stores the same value again. The saved flag defaults to
        // true, meaning location is included until the user unchecks it.
        currentLocation.setOnCheckedChangeListener(this);
        shareIntents = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

        // Set share location checkbox
        currentLocation.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREFS_SHARE_LOCATION, true));
        // Set share message
        message.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREFS_IM_SAFE_MESSAGE, ""));
        // When a saved message exists, the keyboard is kept hidden; it is left alone only when the
        // field starts empty.
        if (!TextUtils.isEmpty(message.getText())) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Counts rows so that each tag equals the position of its ResolveInfo in shareIntents; for
        // example, the third app gets tag 2.
        int i = 0;

        for (ResolveInfo shareItem : shareIntents) {
            // Inflating with attachToRoot false applies appContainer's layout params without
            // attaching, and addView below adds the row exactly once.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.imsafe_app_stub, appContainer, false);
            ((TextView) v.findViewById(R.id.title)).setText(shareItem.loadLabel(getActivity().getPackageManager()));
            ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(shareItem.loadIcon(getActivity().getPackageManager()));
            v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            v.setTag(i++);
            v.setOnClickListener(this);
            appContainer.addView(v);
        }

    }

    @Override
    public void onClick(View v)
    {
        // A clicked view without a tag cannot be mapped to an app, so only an error toast is
        // shown.
        if (v.getTag() == null) {
            Toast.makeText(getActivity(), LocalisationHelper.localise("_IM_SAFE_SHARE_ERROR"), Toast.LENGTH_SHORT).show();
            return;
        }

        int position = (Integer) v.getTag();

        // Rejects tags outside the list, for example tag 5 when only three apps were found.
        if (position >= shareIntents.size() || position < 0) {
            Toast.makeText(getActivity(), LocalisationHelper.localise("_IM_SAFE_SHARE_ERROR"), Toast.LENGTH_SHORT).show();
            return;
        }

        final ResolveInfo shareMethod = shareIntents.get(position);

        // Location is looked up only when services are available and the box is checked. Otherwise
        // sharing happens at once with an empty location, and share(String) then adds the
        // location-failed toast if the box is checked.
        if (Bearing.isLocationServicesAvailable(getActivity()) && currentLocation.isChecked()) {
            final Context context = getActivity();
            final UnRotatableProgressDialog progress = new UnRotatableProgressDialog(getActivity());
            progress.setMessage(LocalisationHelper.localise("_IMSAFE_LOADINGINDICATOR_LOCATION"));
            progress.show(context);

            // Start location retrieval and only include current location if we were able to
            Bearing.with(context).locate()
                .accuracy(Accuracy.MEDIUM)
                .fallback(1, 30000)
                .cache(true, 600000) // 10 minute cache
                .listen(new LocationListener() {
                    // Each fix is reverse-geocoded. The first address, formatted with all of its
                    // lines, is preferred, and an empty or failed result falls back to the raw
                    // coordinates.
                    @Override public void onUpdate(final Location location) {
                        Bearing.with(context)
                            .geocode(location)
                            .listen(new GeocodingTask.Listener() {
                                @Override
                                public void onSuccess(List<Address> addresses) {
                                    // These callbacks arrive asynchronously, possibly after the
                                    // fragment has left its activity. Without this check,
                                    // getActivity could be null and startActivity would fail.
                                    if (!isAdded()) return;
                                    if (addresses != null && addresses.size() > 0) {
                                        progress.dismiss(getActivity());
                                        share(shareMethod, new AddressFormatter(addresses.get(0)).includeAllLines().build());
                                    }
                                    else {
                                        progress.dismiss(getActivity());
                                        share(shareMethod, location);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    if (!isAdded()) return;
                                    progress.dismiss(getActivity());
                                    share(shareMethod, location);
                                }
                            })
                            .start();
                    }

                    // Location retrieval failed, share without a location
                    @Override public void onFailure() {
                        // A failed location lookup still shares. The empty string makes
                        // share(String) show the location-failed toast and send the message
                        // without a location.
                        if (!isAdded()) return;
                        progress.dismiss(getActivity());
                        share(shareMethod, "");
                    }
                }).start();
        } else {
            share(shareMethod, "");
        }
    }

    /**
     * %f gives six decimals, for example " Latitude: 51.500000, Longitude: -0.120000". The leading
     * space follows the ". " added in share(String). A null location is treated the same as a
     * failed lookup.
     */
    private void share(ResolveInfo shareMethod, Location location) {
        if (location != null) {
            AnalyticsHelper.sendEvent("I'm Safe", "Send Location");
            share(shareMethod, String.format(" Latitude: %f, Longitude: %f", location.getLatitude(), location.getLongitude()));
        } else {
            share(shareMethod, "");
        }
    }

    /**
     * Builds the text as the typed message (or the localised title when it is empty), then ". "
     * plus the location, then a space and the localised signature. For example, "Safe" with
     * location "Town Hall" gives "Safe. Town Hall <signature>".
     */
    private void share(ResolveInfo shareMethod, String location) {
        String messageWithLocation = message.getText().toString();

        if (messageWithLocation.isEmpty()) {
            messageWithLocation = LocalisationHelper.localise("_IMSAFE_NAVIGATION_TITLE");
        }

        if (currentLocation.isChecked()) {
            // An empty location with the box checked only produces a toast; the message is still
            // shared without a location.
            if (TextUtils.isEmpty(location)) {
                Toast.makeText(getActivity(), LocalisationHelper.localise("_IMSAFE_LOCATION_FAILED"), Toast.LENGTH_SHORT).show();
            }
            else {
                messageWithLocation += ". " + location;
            }
        }

        messageWithLocation += " " + LocalisationHelper.localise("_IMSAFE_MESSAGE_SIGNATURE");
        AnalyticsHelper.sendEvent("I'm Safe", "Share");

        // Construct share intent targeting the chosen app
        Intent i = new Intent(Intent.ACTION_SEND);
        // Setting the class name sends the intent straight to the tapped app's activity instead of
        // showing a chooser.
        i.setClassName(shareMethod.activityInfo.packageName, shareMethod.activityInfo.name);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, LocalisationHelper.localise("_IMSAFE_EMAIL_SUBJECT"));
        i.putExtra(android.content.Intent.EXTRA_TEXT, messageWithLocation);
        startActivity(i);
    }

    @Override
    public void onDestroyView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Only non-empty text that differs from the stored value is saved. Clearing the field
        // therefore keeps the old saved message, and the "Edit" event fires only on a real change.
        if (!TextUtils.isEmpty(message.getText().toString()) && !prefs.getString(PREFS_IM_SAFE_MESSAGE, "").equals(message.getText().toString())) {
            AnalyticsHelper.sendEvent("I'm Safe", "Edit");
            prefs.edit().putString(PREFS_IM_SAFE_MESSAGE, message.getText().toString()).apply();
        }

        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Every toggle, including the one triggered by restoring the state, is written immediately
        // with apply, which saves asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREFS_SHARE_LOCATION, isChecked).apply();
    }
}
