/*
 * Builds the FileProvider authority by appending ".fileprovider" to the package name, so it
 * follows the application id.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;

/**
 * The FileProvider authority, as declared in the manifest.
 */
public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
