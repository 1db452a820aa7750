package com.telvovel.qutigerlink.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.telvovel.qutigerlink.db.MySharedPreferences;

/**
 * Shows the chosen country on the account screens.
 */
public class SetUiUtil {

    /**
     * codeTV gets "+<countryId>" (callers cut the "+" off again); nameTV gets the chosen
     * country's name, and keeps its layout text while none was chosen.
     */
    public static void setCountryId(Context context, MySharedPreferences prefs, TextView codeTV, TextView nameTV) {
        codeTV.setText("+" + prefs.getStringValue("countryId"));
        String name = prefs.getStringValue("countryName");
        if (!TextUtils.isEmpty(name)) {
            nameTV.setText(name);
        }
    }
}
