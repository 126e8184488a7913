/*
 * Builds one checkable row for an incident and turns taps on it into listener callbacks. getView
 * inflates the row, fills in the localised name and drawable, wires the click handler and keeps
 * the row's free-text field, so it has to run before any tap is handled. Each tap flips the
 * checked state. For FREE_TEXT incidents a tap also shows or hides the field and attaches or
 * detaches a watcher that reports every edit with its validity. Other incidents just report
 * onChecked or onUnchecked. isValid and getFreeText let the owner read the row's current input.
 */
package com.garmerex.gdpc.main.hzd.report.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentType;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.gdpc.main.hzd.report.helper.LocalisedStringHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * A specialised class used to construct a view for displaying an incident, and handling the
 * interactions related to that view.
 */
public class IncidentCheckedViewFactory {
    private final ViewGroup containerView;
    private final Incident incident;
    private final IncidentCheckedListener incidentCheckedListener;
    private final LayoutInflater inflater;

    /**
     * Assigned in getView; until then it is null, the free-text handlers do nothing and
     * getFreeText returns null.
     */
    private EditText incidentFreeText;

    public IncidentCheckedViewFactory(@NonNull Incident incident,
                                      @NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup containerView,
                                      @Nullable IncidentCheckedListener incidentCheckedListener) {
        this.incident = incident;
        this.inflater = inflater;
        this.containerView = containerView;
        this.incidentCheckedListener = incidentCheckedListener;
    }

    /**
     * Each call inflates a fresh row and repoints incidentFreeText at that row's field, so the
     * factory follows only the last view built. Passing false leaves adding the row to the
     * container to the caller.
     */
    public View getView(@NonNull Context context) {
        View contentView = inflater.inflate(R.layout.incident_view, containerView, false);
        LocalisationHelper.localise(contentView);
        CheckedTextView incidentCheckedTextView = (CheckedTextView) contentView.findViewById(R.id.incident_checkbox);
        String name = LocalisedStringHelper.getString(incident.getName());
        incidentCheckedTextView.setText(name);
        incidentCheckedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof CheckedTextView) {
                    onIncidentChecked((CheckedTextView) view);
                }
            }
        });
        ImageView imageView = (ImageView) contentView.findViewById(R.id.report_incident_item_image);

        int imageRes = IncidentHelper.getImageResource(context, incident);
        imageView.setImageResource(imageRes);

        incidentFreeText = (EditText) contentView.findViewById(R.id.incident_free_text);

        return contentView;
    }

    private void onIncidentChecked(CheckedTextView checkedTextView) {
        // The new state is the inverse of the current one and is applied before notifying, so
        // listeners always see the state the row displays.
        final boolean checked = !checkedTextView.isChecked();

        checkedTextView.setChecked(checked);

        if (incident.getType() == IncidentType.FREE_TEXT) {
            handleFreeTextEntry(checked);
        } else {
            handleStandardEntry(checked);
        }
    }

    private void handleFreeTextEntry(boolean checked) {
        if (checked) {
            if (incidentFreeText != null) {
                // The watcher is attached only while checked, so edits reach the listener only for
                // a checked row; the validity sent here is usually false, because unchecking
                // clears the text.
                incidentFreeText.addTextChangedListener(textWatcher);
                incidentFreeText.setVisibility(View.VISIBLE);
                incidentFreeText.requestFocus();
                if (incidentCheckedListener != null) {
                    incidentCheckedListener.onFreeTextChecked(incident, isValid());
                }
            }
        } else {
            if (incidentFreeText != null) {
                // The watcher is removed before the text is cleared, so clearing does not fire an
                // onFreeTextChange with empty text.
                incidentFreeText.removeTextChangedListener(textWatcher);
                incidentFreeText.setVisibility(View.GONE);
                incidentFreeText.getText().clear();
                if (incidentCheckedListener != null) {
                    incidentCheckedListener.onFreeTextUnchecked(incident);
                }
            }
        }
    }


    /**
     * Non-free-text incidents are always valid; free text needs at least one character, and
     * TextUtils.isEmpty checks only length, so " " counts as valid.
     */
    public boolean isValid() {
        return incident.getType() != IncidentType.FREE_TEXT
                || !TextUtils.isEmpty(getFreeText());
    }

    public String getFreeText() {
        return incidentFreeText != null ? incidentFreeText.getText().toString() : null;
    }


    /**
     * Sends the full current text on each change, together with validity recomputed from the
     * field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (incidentCheckedListener != null) {
                incidentCheckedListener.onFreeTextChange(incident, s.toString(), isValid());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Forwards the new checked state as onChecked or onUnchecked; with no listener the tap only
     * changes the row's check mark.
     */
    private void handleStandardEntry(boolean isChecked) {
        if (isChecked) {
            if (incidentCheckedListener != null) {
                incidentCheckedListener.onChecked(incident);
            }
        } else {
            if (incidentCheckedListener != null) {
                incidentCheckedListener.onUnchecked(incident);
            }
        }
    }

    /**
     * Free-text callbacks carry the current validity, so the owner can track whether each checked
     * free-text row has text without calling isValid.
     */
    public interface IncidentCheckedListener {
        void onChecked(Incident incident);

        void onUnchecked(Incident incident);

        void onFreeTextChecked(Incident incident, boolean valid);

        void onFreeTextUnchecked(Incident incident);

        void onFreeTextChange(Incident incident, String freeText, boolean valid);
    }
}
