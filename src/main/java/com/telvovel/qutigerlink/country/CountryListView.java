/*
 * Shows the grouped countries through GroupListView. onSearch asks SearchEngine for the matching
 * groups and turns each country into a "name +code" row. It also keeps the matching arrays in
 * mShown, so getCountry can map a click's group and child positions back to the {name, code} pair.
 */
package com.telvovel.qutigerlink.country;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The countries grouped by first letter, "name +code" per row, narrowed by onSearch. Needs
 * SearchEngine.prepare to have run.
 */
public class CountryListView extends GroupListView {
    /** the groups shown, each a list of {name, dial code} */
    private final List<ArrayList<String[]>> mShown = new ArrayList<>();

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An empty keyword matches every country, because contains("") and startsWith("") are
        // always true. SearchEngine.prepare must have run before this view is inflated, or search
        // meets a null map.
        onSearch("");
    }

    public void onSearch(String keyword) {
        List<String> titles = new ArrayList<>();
        List<List<String>> items = new ArrayList<>();
        // Cleared and refilled in the same group order as titles, so group indexes in mShown match
        // those passed to setGroups.
        mShown.clear();
        for (Map.Entry<Character, ArrayList<String[]>> group : SearchEngine.search(keyword).entrySet()) {
            List<String> texts = new ArrayList<>();
            for (String[] country : group.getValue()) {
                texts.add(country[0] + " +" + country[1]);
            }
            titles.add(String.valueOf(group.getKey()));
            items.add(texts);
            mShown.add(group.getValue());
        }
        setGroups(titles, items);
    }

    /**
     * A title row reports childPosition -1, which this get would reject, so callers must check for
     * it first.
     */
    public String[] getCountry(int groupPosition, int childPosition) {
        return mShown.get(groupPosition).get(childPosition);
    }
}
