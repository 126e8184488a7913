/*
 * Parses GeoJSON-backed zones, caches them and works out which event type ids are allowed at a
 * point. getAllowedTypesAtPoint selects the zones whose Polygon or MultiPolygon region contains
 * the point. It then applies their whitelists or blacklists to a list of event ids, which by
 * default comes from DisasterManager.getAllEventIds. The singleton is created lazily through an
 * AtomicReference.
 */
package com.garmerex.alerts.manager;

import android.support.annotation.Nullable;

import com.garmerex.alerts.model.regions.Zone;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ZonesManager {

	private static final AtomicReference<ZonesManager> instance = new AtomicReference<ZonesManager>();

	private Zone[] zones;

	/**
	 * Double-checked creation: the second get inside the lock stops two threads from each creating
	 * an instance.
	 */
	public static ZonesManager getInstance() {
		ZonesManager result = instance.get();

		if (result == null) {
			synchronized (instance) {
				result = instance.get();
				if (result == null) {
					result = new ZonesManager();
					instance.set(result);
				}
			}
		}

		return result;
	}

	public Zone[] getZones() {
		return zones;
	}

	public Zone[] parse(String json) {
		Gson parser = getGsonParser();

		zones = parser.fromJson(json, Zone[].class);

		return zones;
	}

	public Zone[] parse(InputStream jsonStream) {
		Gson parser = getGsonParser();

		zones = parser.fromJson(new InputStreamReader(jsonStream), Zone[].class);

		return zones;
	}

	/**
	 * The GeoJson adapters let each Zone's region deserialize into geometry types such as Polygon
	 * and MultiPolygon.
	 */
	protected Gson getGsonParser() {
		GsonBuilder builder = new GsonBuilder();

		GeoJson.registerAdapters(builder);

		return builder.create();
	}

	/**
	 * Regions that are neither Polygon nor MultiPolygon never match. A null array gives an empty
	 * list, and input order is kept.
	 */
	public List<Zone> getApplicableZones(@Nullable Zone[] zones, Point point) {
		List<Zone> applicableZones = new ArrayList<Zone>();

		if (zones != null) {
			for (Zone zone : zones) {
				if (zone.getRegion() instanceof Polygon
						&& Polygon.class.cast(zone.getRegion()).contains(point)) {

					applicableZones.add(zone);
				} else if (zone.getRegion() instanceof MultiPolygon
						&& MultiPolygon.class.cast(zone.getRegion()).contains(point)) {
					applicableZones.add(zone);
				}
			}
		}

		return applicableZones;

	}

	public List<Zone> getApplicableZones(Point point) {
		return getApplicableZones(zones, point);
	}

    public List<Integer> getAllowedTypesAtPoint(Point point) {
        return getAllowedTypesAtPoint(point, DisasterManager.getInstance().getAllEventIds());
    }

    public List<Integer> getAllowedTypesAtPoint(Point point, List<Integer> allEvents) {
        return getAllowedTypesAtPoint(point, allEvents, zones);
    }

    /**
     * Example: allEvents [1,2,3], with zone A whitelisting [2] and zone B blacklisting [3], both
     * containing the point. A whitelist exists, so the result is [2] and B's blacklist is ignored.
     * Without A the result is [1,2]. With no applicable zone, allEvents comes back unchanged.
     */
    public List<Integer> getAllowedTypesAtPoint(Point point, List<Integer> allEvents, Zone[] zones) {
        List<Zone> applicableZones = getApplicableZones(zones, point);

        if (applicableZones.size() > 0) {
            if (hasWhiteList(applicableZones)) {
                List<Integer> whiteListEvents = new ArrayList<Integer>();
                for (Zone zone : applicableZones) {
                    if (zone.hasWhiteList() && zone.getWhitelist().length > 0) {
                        for (int type : zone.getWhitelist()) {
                            whiteListEvents.add(type);
                        }
                    }
                }
                // The whitelists of all zones are joined, and duplicates are kept. A zone flagged
                // as whitelisted but with an empty array adds nothing, so the result can be empty.
                allEvents = whiteListEvents;
            } else {
                for (Zone zone : applicableZones) {
                    if (zone.getBlacklist() != null && zone.getBlacklist().length > 0) {
                        for (int type : zone.getBlacklist()) {
                            // The cast makes List.remove treat the value as an object, not an
                            // index. Only the first occurrence is removed, and the caller's list
                            // is changed in place.
                            allEvents.remove((Integer) type);
                        }
                    }
                }
            }
        }

        return allEvents;
    }

	/**
	 * True as soon as any applicable zone reports a whitelist.
	 */
	private boolean hasWhiteList(List<Zone> zones) {
		for (Zone zone : zones) {
			if (zone.hasWhiteList()) {
				return true;
			}
		}

		return false;
	}
}
