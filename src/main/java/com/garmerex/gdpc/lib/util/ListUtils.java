package com.garmerex.gdpc.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils class for performing list manipulation tasks.
 *
 */

public class ListUtils {

    /**
     * Remove null elements from input List, by creating a new arrayList and returning this instead.
     *
     * @param input List
     * @return Input list without null elements
     */
    public static <T> List<T> removeNulls(List<T> input) {

        // Always returns a new list and leaves the input unchanged. A null input throws.
        List<T> output = new ArrayList<>(input.size());

        for (T item : input) {
            if (item != null) {
                output.add(item);
            }
        }

        return output;
    }

}
