/*
 * Keeps one process-wide list of map overlays and answers lookups on it. getInstance builds the
 * manager lazily and takes a lock on the shared AtomicReference, checking again inside the lock so
 * that concurrent first calls create a single instance. Overlays arrive either as a whole list
 * through setOverlays, which keeps the caller's list object itself, or one at a time through
 * addOverlay, which creates the list on first use. getOverlayNames, getSize and getOverlay all
 * read that same list in insertion order.
 */
package com.garmerex.util.mapoverlays;

import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MapOverlayManager {

    private static final AtomicReference<Object> instance = new AtomicReference<>();

    private List<MapOverlayAdapter> overlays;

    public static MapOverlayManager getInstance() {
        Object value = instance.get();
        if (value == null) {
            synchronized (instance) {
                value = instance.get();
                if (value == null) {
                    MapOverlayManager actualValue = new MapOverlayManager();
                    value = (actualValue == null ? instance : actualValue);
                    instance.set(value);
                }
            }
        }
        return (MapOverlayManager) (value == instance ? null : value);
    }

    public List<MapOverlayAdapter> getOverlays() {
        return overlays;
    }

    public void setOverlays(List<MapOverlayAdapter> overlays) {
        this.overlays = overlays;
    }

    protected MapOverlayManager() {
    }

    public String[] getOverlayNames() {
        final String[] overlayNames = new String[overlays.size()];
        for (int overlayIdx = 0; overlayIdx < overlays.size(); overlayIdx++) {
            overlayNames[overlayIdx] = overlays.get(overlayIdx).getOverlayName();
        }
        return overlayNames;
    }

    public int getSize() {
        return overlays == null ? 0 : overlays.size();
    }

    public void addOverlay(MapOverlayAdapter adapter) {
        if (overlays == null) {
            overlays = new ArrayList<>();
        }
        overlays.add(adapter);
    }

    /**
     * Returns the first overlay in list order whose class is overlayClass or a subclass of it, or
     * null when none matches.
     */
    public <T> T getOverlay(Class<T> overlayClass) {
        T ret = null;
        for (MapOverlayAdapter overlay : overlays) {
            if (overlayClass.isAssignableFrom(overlay.getClass())) {
                ret = overlayClass.cast(overlay);
                break;
            }
        }
        return ret;
    }
}
