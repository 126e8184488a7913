package com.garmerex.gdpc.lib.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finds views in a view tree.
 */
public class ViewUtils {

    /**
     * Every descendant of the parent (not the parent itself) that is an instance of the type, depth first in
     * layout order; an empty list for a null parent.
     */
    public static ArrayList<View> findAllChildrenByInstance(ViewGroup parent, Class<?> type) {
        ArrayList<View> found = new ArrayList<View>();
        // A null parent gives an empty list, never null.
        if (parent == null) {
            return found;
        }

        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            if (type.isInstance(child)) {
                found.add(child);
            }

            if (child instanceof ViewGroup) {
                // The group's own match is added before its descendants, which keeps depth-first
                // layout order.
                found.addAll(findAllChildrenByInstance((ViewGroup) child, type));
            }
        }

        return found;
    }
}
