package com.garmerex.gdpc.main.hzd.report.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.crowdsourcing.model.incident.IncidentGenerics;
import com.garmerex.crowdsourcing.model.incident.IncidentThanksStrings;
import com.garmerex.gdpc.main.hzd.report.model.ThanksMessage;

import java.util.List;

/**
 * Static helper class for creating appropriate Thank you messages, based on crowdsourcing incidents
 */
public class ThanksMessageHelper {

    /**
     * A generic message is shown for null, empty or multiple selections; only exactly one
     * selection gets that incident's own message.
     */
    public static ThanksMessage getThankYouMessage(@NonNull Context context, @Nullable List<Incident> selectedIncidents) {
        if (selectedIncidents != null && selectedIncidents.size() == 1) {
            Incident selectedIncident = selectedIncidents.get(0);
            return getThankYouMessage(context, selectedIncident);
        } else {
            return getGenericThankYouMessage(context, null);
        }
    }

    /**
     * Uses the incident's own thanks strings when present, otherwise the generic strings with this
     * incident's image. Because getString returns "" rather than null, an untranslated title or
     * body still takes this path as empty text.
     */
    public static ThanksMessage getThankYouMessage(@NonNull Context context, @Nullable Incident selectedIncident) {
        if (selectedIncident != null) {
            IncidentThanksStrings incidentThanksStrings = selectedIncident.getThanks();
            if (incidentThanksStrings != null) {
                String title = LocalisedStringHelper.getString(incidentThanksStrings.getTitle());
                String body = LocalisedStringHelper.getString(incidentThanksStrings.getBody());
                if (title != null && body != null) {
                    int imageRes = IncidentHelper.getImageResource(context, selectedIncident);
                    return new ThanksMessage(title, body, imageRes);
                }
            }
        }

        return getGenericThankYouMessage(context, selectedIncident);
    }

    /**
     * Fetch the generic ThanksMessage to display, with a given icon
     * @param context that is used to fetch the incident data and the image resource
     * @param incident the incident whose image is used for the generated ThanksMessage, if not null
     * @return the ThanksMessage object that is used to show the thank you screen, or null if there are no generic strings
     */
    private static ThanksMessage getGenericThankYouMessage(@NonNull Context context, @Nullable Incident incident) {
        IncidentData incidentData = IncidentHelper.getIncidentData(context);
        if (incidentData != null) {
            IncidentGenerics incidentGenerics = incidentData.getGenerics();
            if (incidentGenerics != null) {
                String title = LocalisedStringHelper.getString(incidentGenerics.getThanksTitle());
                String body = LocalisedStringHelper.getString(incidentGenerics.getThanksBody());
                int imageRes = IncidentHelper.getImageResource(context, incident);

                return new ThanksMessage(title, body, imageRes);
            }
        }
        return null;
    }
}
