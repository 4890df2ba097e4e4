/*
 * Holds two process-wide static lists of string IDs, a selected list and a cached list, with add,
 * remove, count and clear helpers. addSelected skips empty and already present IDs; addCached
 * merges a list and skips items it already holds. The getters return the live lists, so changes
 * made through them reach every later caller.
 */
package com.jalsaza.universitypie.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectionStore {
    private static ArrayList<String> selectedItems = new ArrayList<>();
    private static ArrayList<String> cachedItems = new ArrayList<>();

    public static void clearSelected() {
        if (selectedItems.size() != 0)
            selectedItems.clear();
    }

    public static int getSelectedCount() {
        return selectedItems.size();
    }


    public static void addSelected(String schoolId) {
        if (!TextUtils.isEmpty(schoolId)) {
            if (!selectedItems.contains(schoolId))
                selectedItems.add(schoolId);
        }
    }

    public static void
    removeSelected(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (selectedItems.contains(id))
                selectedItems.remove(id);
        }
    }

    /**
     * False for an empty ID or an empty selection, without searching the list.
     */
    public static boolean isSelected(String id) {
        return !TextUtils.isEmpty(id) && !AppUtils.isEmpty(selectedItems) && selectedItems.contains(id);
    }

    /**
     * Returns the stored list itself, so clearing or adding through it changes the shared
     * selection.
     */
    public static ArrayList<String> getSelected() {
        return selectedItems;
    }

    /**
     * Keeps existing order and appends only new items; for example, adding ["a","b"] to ["b"]
     * gives ["b","a"]. Empty input leaves the list unchanged.
     */
    public static void addCached(List<String> items) {
        if (!AppUtils.isEmpty(items)) {
            if (cachedItems == null) {
                cachedItems = new ArrayList<>(items);
                return;
            }
            for (String item : items) {
                if (!cachedItems.contains(item)) {
                    cachedItems.add(item);
                }
            }
        }
    }


    public static void removeCached(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (cachedItems != null && cachedItems.contains(id))
                cachedItems.remove(id);
        }
    }

    public static void clearCached() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
    }

    public static int getCachedCount() {
        return cachedItems != null ? cachedItems.size() : 0;
    }

    /**
     * Like getSelected, this returns the live list rather than a copy.
     */
    public static ArrayList<String> getCached() {
        return cachedItems;
    }
}
