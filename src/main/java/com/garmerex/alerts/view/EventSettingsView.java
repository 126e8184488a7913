/*
 * A vertical settings card for one disaster event: a header with title, icon and an enable switch,
 * plus one row each for the notify, sound and severity settings. populateFor picks a Setting
 * controller by each configuration's type and records it in addedSettings under a fixed key.
 * getLocationSetting later copies the controllers' values back into the held
 * MonitoredLocationSetting. The header is inflated by the constructors, and populateFor relies on
 * the views found there.
 */
package com.garmerex.alerts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.R;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.settings.BooleanSetting;
import com.garmerex.alerts.view.settings.FixedSetting;
import com.garmerex.alerts.view.settings.SliderSetting;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class EventSettingsView extends LinearLayout {
    // UI components
    @Getter private TextView settingTitle;
    @Getter private CompoundButton enabled;
    /**
     * Read at toggle time, so it may be set before or after populateFor.
     */
    @Getter @Setter private CompoundButton.OnCheckedChangeListener enabledButtonToggledListener;
    @Getter private SeekBar seekBar;
    /**
     * Handed to each SliderSetting when populateFor creates it, so it must be set before
     * populateFor to reach those sliders.
     */
    @Getter @Setter private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    @Getter private ImageView settingsIcon;

    // Data model
    @Getter private DisasterEvent event;
    /**
     * The object that getLocationSetting writes into and returns. populateFor keeps the caller's
     * instance or, for an allowed type with none given, creates a default one.
     */
    private MonitoredLocationSetting locationSetting;
    // Stores settings added to this view
    @Getter
    private Map<String, Setting> addedSettings = new HashMap<>();

    public EventSettingsView(Context context) {
        super(context);
        setupLayout();
    }

    public EventSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public void populateFor(DisasterEvent eventConfig) {
        populateFor(eventConfig, null);
    }

    public void populateFor(DisasterEvent eventConfig, MonitoredLocationSetting locationSetting) {
        populateFor(eventConfig, locationSetting, true);
    }

    public void populateFor(DisasterEvent eventConfig, MonitoredLocationSetting locationSetting, boolean allowedType) {
        // A disallowed type gets a disabled switch and a faded card, keeps the given
        // locationSetting as is, and receives no setting rows.
        if (!allowedType) {
            enabled.setEnabled(false);
            this.setAlpha(0.6f);
        } else {
            if (locationSetting == null) {
                // Create a default location setting so we don't have to
                // do null checks later.
                locationSetting = new MonitoredLocationSetting();
                // Defaults come from each configuration's properties when the event has a config;
                // otherwise only the event id is set.
                locationSetting.setEvent(eventConfig.getId());
                if (eventConfig.getConfig() != null) {
                    locationSetting.setSeverity(eventConfig.getConfig().getSeverity().getProperties().getDefaultValue());
                    locationSetting.setNotify(eventConfig.getConfig().getNotify().getProperties().getDefaultValue());
                    locationSetting.setSound(eventConfig.getConfig().getSound().getProperties().getDefaultValue());
                }

                // With no saved setting the event starts switched off; an existing one switches it
                // on.
                enabled.setChecked(false);
            } else {
                enabled.setChecked(true);
            }
        }

        event = eventConfig;
        this.locationSetting = locationSetting;

        settingTitle.setText(eventConfig.getName(ModuleSettings.LOCALE.getLanguage()));

        // Clear existing items
        ((LinearLayout)findViewById(R.id.subview_container)).removeAllViewsInLayout();
        addedSettings.clear();

        // Allowed events must carry a config, because its three configurations are read here
        // directly.
        if (allowedType) {
            // Add all subViews
            DisasterEventConfiguration[] settings = {
                    eventConfig.getConfig().getNotify(),
                    eventConfig.getConfig().getSound(),
                    eventConfig.getConfig().getSeverity()
            };

            Object[] values = {
                    locationSetting.getNotify(),
                    locationSetting.getSound(),
                    locationSetting.getSeverity()
            };

            // The three arrays are index-aligned: settings[i], values[i] and keys[i] describe the
            // same setting.
            String[] keys = {
              "notify",
                    "sound",
                    "severity"
            };

            for (int i = 0; i < settings.length; i++) {
                DisasterEventConfiguration setting = settings[i];

                Setting settingViewController;

                // Type names match case-insensitively. An unknown type skips the entry and leaves
                // its key out of addedSettings, so getLocationSetting keeps the stored value for
                // it.
                if ("boolean".equalsIgnoreCase(setting.getType())) {
                    settingViewController = new BooleanSetting();
                } else if ("slider".equalsIgnoreCase(setting.getType())) {
                    settingViewController = new SliderSetting(seekBarChangeListener);
                    // seekBar ends up as the slider of the last slider-type setting; if none is
                    // created, it keeps whatever an earlier call left.
                    seekBar = ((SliderSetting) settingViewController).getSlider();
                } else if ("fixed".equalsIgnoreCase(setting.getType())) {
                    settingViewController = new FixedSetting();
                } else {
                    continue;
                }

                addedSettings.put(keys[i], settingViewController);
                addSubSettingView(setting, settingViewController, values[i]);
            }

        }
    }

    public MonitoredLocationSetting getLocationSetting() {
        if (!enabled.isChecked()) {
            // User wants no locationSetting
            return null;
        }

        // Each present controller's value overwrites the matching field, so the returned object is
        // the same instance populateFor stored, now updated.
        if (addedSettings.containsKey("notify")) {
            locationSetting.setNotify(addedSettings.get("notify").getValue());
        }
        if (addedSettings.containsKey("sound")) {
            locationSetting.setSound(addedSettings.get("sound").getValue());
        }
        if (addedSettings.containsKey("severity")) {
            locationSetting.setSeverity(addedSettings.get("severity").getValue());
        }
        return locationSetting;
    }

    private void addSubSettingView(DisasterEventConfiguration setting, Setting settingViewController, Object existingValue) {
        if (getContext() == null) {
            throw new NullPointerException("Parent context is null in EventSettingsView");
        }

        // getView runs before configure; a controller that returns a null view is still configured
        // and stays in addedSettings, it just has no visible row.
        View settingView = settingViewController.getView(LayoutInflater.from(getContext()),
                (LinearLayout)findViewById(R.id.subview_container));

        settingViewController.configure(setting, existingValue);

        if (settingView != null) {
            ((LinearLayout)findViewById(R.id.subview_container)).addView(settingView);
        }
        // else don't add the view
    }

    private void addDividerView() {
        if (getContext() != null) {
            LayoutInflater.from(getContext()).inflate(R.layout.setting_divider, this, true);
        }
    }

    private void setupLayout() {
        setSaveEnabled(false); // the view's own state is not saved (child view states still are)
        this.setOrientation(LinearLayout.VERTICAL);
        addDefaultHeader();
    }

    private void addDefaultHeader() {
        if (getContext() != null) {
            // With attachToRoot true the header layout becomes children of this view, which is why
            // findViewById below can locate its parts.
            LayoutInflater.from(getContext()).inflate(R.layout.setting_view, this, true);
            this.settingTitle = (TextView)findViewById(R.id.title);
            enabled = (CompoundButton)findViewById(R.id.enabled);
            settingsIcon = (ImageView) findViewById(R.id.setting_icon);
            // Set before the listener is attached, so this initial state triggers no callback.
            enabled.setChecked(false);

            // enable or disable sub values when the switchbox is toggled
            enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    findViewById(R.id.subview_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    if (enabledButtonToggledListener != null) {
                        enabledButtonToggledListener.onCheckedChanged(compoundButton, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Contract for a setting row controller; E is the value type passed in by configure and read
     * back by getValue.
     */
    public interface Setting<E> {

        String getType();
        void configure(DisasterEventConfiguration setting, E existingValue);

        View getView(LayoutInflater inflater, ViewGroup container);

        E getValue();
    }
}
