/*
 * Keeps the grouped country list in a static map that prepare loads once per process, and filters
 * it in search. prepare loads on the calling thread and then runs the callback immediately; search
 * needs prepare to have run first.
 */
package com.telvovel.qutigerlink.country;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches the country list. prepare() loads the list from the resources once and then runs the
 * callback.
 */
public class SearchEngine {
    /**
     * Maps a first letter to its countries, each a {name, dial code} array; it stays null until
     * prepare runs.
     */
    private static HashMap<Character, ArrayList<String[]>> sCountries;

    public static void prepare(Context context, Runnable callback) {
        if (sCountries == null) {
            // The application context is passed so no activity is held by the static map.
            sCountries = CountryUtils.getGroupedCountryList(context.getApplicationContext());
        }
        callback.run();
    }

    /**
     * The groups, in letter order, with the countries {name, dial code} whose name contains the
     * lower-case keyword or whose dial code starts with it. Groups left empty are dropped.
     */
    public static LinkedHashMap<Character, ArrayList<String[]>> search(String keyword) {
        LinkedHashMap<Character, ArrayList<String[]>> found = new LinkedHashMap<>();
        for (Map.Entry<Character, ArrayList<String[]>> group : sCountries.entrySet()) {
            ArrayList<String[]> countries = new ArrayList<>();
            for (String[] country : group.getValue()) {
                // Only the name is lower-cased, not the keyword. "ch" matches a name containing
                // "Ch", but "Ch" matches no name; "8" matches every dial code that starts with 8.
                if (country[0].toLowerCase().contains(keyword) || country[1].startsWith(keyword)) {
                    countries.add(country);
                }
            }
            // Dropping empty groups keeps the list free of title rows with nothing under them.
            if (!countries.isEmpty()) {
                found.put(group.getKey(), countries);
            }
        }
        return found;
    }
}
