/*
 * Parses a JSON array of disasters, keeps the result in the shared disasters field and answers
 * lookups over it. Both parse overloads use the same Gson with a custom DisasterEventConfiguration
 * deserializer, and each call replaces the cached array. Until a parse has run, getDisasters and
 * every id lookup return null, and getAllEventIds returns an empty list. Lookups are linear scans:
 * by disaster id, by event id inside one disaster, or by event id across all disasters.
 */
package com.garmerex.alerts.manager;

import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.model.disaster.property.BooleanConfigurationProperty;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DisasterManager {
	
	private static DisasterManager instance;
	
	private Disaster[] disasters;
	
	public static DisasterManager getInstance() {
		if(instance == null) {
			synchronized (DisasterManager.class) {
				if(instance == null) {
					instance = new DisasterManager();
				}
			}
		}
		
		return instance;
	}
	
	public Disaster[] getDisasters() {
		return disasters;
	}
	
	public Disaster[] parse(String json) {
		Gson parser = getGsonParser();
		
		disasters = parser.fromJson(json, Disaster[].class);
		
		return disasters;
	}
	
	protected Gson getGsonParser() {
		// The plain fields are bound with a new Gson that lacks this adapter, so the call does not
		// recurse back into it. The "properties" object is then re-read as a concrete class picked
		// by the "type" string: "slider" gives SliderConfigurationProperty and "boolean" gives
		// BooleanConfigurationProperty. Any other type keeps what the plain pass produced.
		return new GsonBuilder().registerTypeAdapter(DisasterEventConfiguration.class, new JsonDeserializer<DisasterEventConfiguration>() {
			@Override
			public DisasterEventConfiguration deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
				final DisasterEventConfiguration event = new Gson().fromJson(json, DisasterEventConfiguration.class);
				
				if(event.getType().equals("slider")) {
					final SliderConfigurationProperty properties = context.deserialize(json.getAsJsonObject().get("properties"), SliderConfigurationProperty.class);
					event.setProperties(properties);
				} else if(event.getType().equals("boolean")) {
					final BooleanConfigurationProperty properties = context.deserialize(json.getAsJsonObject().get("properties"), BooleanConfigurationProperty.class);
					event.setProperties(properties);
				}
				
				return event;
			}
		}).create();
	}
	
	public Disaster[] parse(InputStream jsonStream) {
		Gson parser = getGsonParser();
		
		// The caller keeps ownership of the stream; it is not closed here.
		disasters = parser.fromJson(new InputStreamReader(jsonStream), Disaster[].class);
		
		return disasters;
	}
	
	public DisasterEvent[] getEventsForDisaster(Disaster disaster) {
		return getEventsForDisaster(disaster.getId());
	}
	
	/**
	 * Returns the events of the first disaster whose id matches. The result is null if nothing was
	 * parsed, the array is empty or no id matches.
	 */
	public DisasterEvent[] getEventsForDisaster(int disasterId) {
		DisasterEvent[] result = null;
		if(disasters != null && disasters.length != 0) {
			for(Disaster disaster : disasters) {
				if(disaster.getId() == disasterId) {
					result = disaster.getEvents();
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns null when the disaster is not found, and also when it has no event with that id.
	 */
	public DisasterEvent getEventForDisaster(int disasterId, int eventId) {
		DisasterEvent result = null;
		DisasterEvent[] events = getEventsForDisaster(disasterId);

		if(events != null) {
			for(DisasterEvent event : events) {
				if(event.getId() == eventId) {
					result = event;
					break;
				}
			}
		}

		return result;
	}
	
	public DisasterConfiguration getSettingsForDisasterEvent(DisasterEvent event) {
		return getSettingsForDisasterEvent(event.getId());
	}
	
	/**
	 * Event ids are matched across all disasters rather than within one. The first match wins, and
	 * null entries in the disasters array are skipped.
	 */
	public DisasterConfiguration getSettingsForDisasterEvent(int eventId) {
		DisasterConfiguration result = null;
		if(disasters != null && disasters.length != 0) {
			for(Disaster disaster : disasters) {
				if(disaster != null ) {
					DisasterEvent[] events = disaster.getEvents();
					for(DisasterEvent event : events) {
						if(event.getId() == eventId) {
							return event.getConfig();
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Each pass calls getEventForDisaster, which rescans disasters by id. If two disasters share
	 * an id, only the first one's events are ever checked.
	 */
	public Disaster getDisasterForEventId(int id){
		Disaster result = null;
		if(disasters == null) {
			return result;
		}
		for(Disaster disaster : getDisasters()){
            DisasterEvent event = getEventForDisaster(disaster.getId(), id);
            if (event != null){
                result = disaster;
                break;
            }
        }

        return result;


	}

    /**
     * Flattens the event ids in disaster order and keeps duplicates. A new mutable list is
     * returned, because ZonesManager removes ids from it in place.
     */
    public List<Integer> getAllEventIds() {
        List<Integer> eventIds = new ArrayList<Integer>();
        if (disasters == null) {
            return eventIds;
        }

        for (Disaster disaster : disasters) {
            for (DisasterEvent disasterEvent : disaster.getEvents()) {
                eventIds.add(disasterEvent.getId());
            }
        }

        return eventIds;
    }

}
