/*
 * Validates the login and registration fields. The judge methods return true when a field is
 * empty, while isEmail returns true when the address is valid, so the two kinds read with opposite
 * sense. Every failed check shows a short toast through ToastUtil before it returns.
 */
package com.telvovel.qutigerlink.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.telvovel.qutigerlink.R;

/**
 * Checks of the account form fields; each check shows its own toast when it fails.
 */
public class AccountJudgeUtil {

    /** True (and a toast) when the phone or email field is empty. */
    public static boolean judgePhoneEmpty(Context context, String value) {
        return judgeEmpty(context, value, R.string.utils_phone_empty);
    }

    public static boolean judgeValidateCodeEmpty(Context context, String value) {
        return judgeEmpty(context, value, R.string.utils_validate_code_empty);
    }

    public static boolean judgePasswordEmpty(Context context, String value) {
        return judgeEmpty(context, value, R.string.utils_password_empty);
    }

    /** True for a valid address; otherwise a toast and false. */
    public static boolean isEmail(Context context, String value) {
        // A null value fails and shows the toast like any invalid address.
        if (value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            return true;
        }
        ToastUtil.shortToast(context, context.getString(R.string.utils_email_invalid));
        return false;
    }

    private static boolean judgeEmpty(Context context, String value, int textId) {
        // TextUtils.isEmpty treats null and "" as empty but not "  ", so a field holding only
        // spaces passes this check.
        if (!TextUtils.isEmpty(value)) {
            return false;
        }
        ToastUtil.shortToast(context, context.getString(textId));
        return true;
    }
}
