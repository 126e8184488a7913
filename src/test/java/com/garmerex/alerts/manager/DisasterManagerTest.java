/*
 * Parses disaster definitions from JSON through DisasterManager and checks the lookups it answers,
 * for the shared instance and for a new, unparsed one.
 */
package com.garmerex.alerts.manager;

import android.app.Application;

import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.alerts.model.disaster.property.BooleanConfigurationProperty;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisasterManagerTest {

    /**
     * Disaster 1 holds event 11, with notify and severity settings, and event 12 with none;
     * disaster 2 holds event 21.
     */
    private static final String DISASTERS = ("["
            + "{'id':1,'name':{'en':'Flood'},'events':["
            + "{'id':11,'name':{'en':'Flood Warning'},'config':{"
            + "'notify':{'type':'boolean','properties':{'default':true}},"
            + "'severity':{'type':'slider','properties':{'default':2,'interval':1,'range':{'start':1,'end':5}}}}},"
            + "{'id':12,'name':{'en':'Flood Watch'}}]},"
            + "{'id':2,'name':{'en':'Earthquake'},'events':[{'id':21,'name':{'en':'Earthquake'}}]}]").replace('\'', '"');

    @Test
    public void parsesDisastersAndAnswersFromThem() {
        // Parses into the shared instance, which the lookups below read.
        DisasterManager.getInstance().parse(DISASTERS);

        DisasterConfiguration config = DisasterManager.getInstance().getSettingsForDisasterEvent(11);
        assertTrue(config.getNotify().getProperties() instanceof BooleanConfigurationProperty);
        assertEquals(true, config.getNotify().getProperties().getDefaultValue());
        SliderConfigurationProperty severity = (SliderConfigurationProperty) config.getSeverity().getProperties();
        // The slider's range end, 5, comes from the nested range object.
        assertEquals(5, severity.getRange().getEnd());

        assertEquals("Flood Watch", DisasterManager.getInstance().getEventForDisaster(1, 12).getName("en"));
        // Event 21 belongs to disaster 2, so asking for it under disaster 1 gives null.
        assertNull(DisasterManager.getInstance().getEventForDisaster(1, 21));
        // Event ids come in the order of the disasters and their events in the JSON.
        assertEquals(Arrays.asList(11, 12, 21), DisasterManager.getInstance().getAllEventIds());
    }

    @Test
    public void answersNothingBeforeAnyParse() {
        // A new manager, not the shared one, so whatever the shared one parsed is not seen.
        DisasterManager manager = new DisasterManager();

        assertNull(manager.getDisasterForEventId(11));
        assertEquals(Collections.emptyList(), manager.getAllEventIds());
    }
}
