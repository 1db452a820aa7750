/*
 * Fills two labels on the account screens from the saved "countryId" and "countryName"
 * preferences. It does this by scanning the grouped country list for entries whose code matches
 * the saved code.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;
import android.widget.TextView;

import com.telvovel.qutigerlink.country.CountryUtils;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import java.util.List;

/**
 * Shows the chosen country on the account screens.
 */
public class SetUiUtil {

    /**
     * codeTV gets "+<countryId>" (callers cut the "+" off again); nameTV the country of that code:
     * the chosen one while the code is its code, else the first of the country list with it.
     */
    public static void setCountryId(Context context, MySharedPreferences prefs, TextView codeTV, TextView nameTV) {
        String code = prefs.getStringValue("countryId");
        codeTV.setText("+" + code);
        String chosen = prefs.getStringValue("countryName");
        String name = null;
        // Each entry is [name, code]. Example: code "1" shared by two countries with the second
        // one's name saved gives the second; a saved name left over from another code lets the
        // first listed "1" win. No match leaves nameTV as it was.
        for (List<String[]> group : CountryUtils.getGroupedCountryList(context).values()) {
            for (String[] country : group) {
                if (country[1].equals(code) && (name == null || country[0].equals(chosen))) {
                    name = country[0];
                }
            }
        }
        if (name != null) {
            nameTV.setText(name);
        }
    }
}
