/*
 * Builds and shows a loading dialog in code: a spinner, then a line of text, with no title. The
 * one-argument form fills in the localized loading text and hands off to the two-argument form.
 * The timed form builds on that and schedules its own check on the main thread. Every dialog these
 * methods return is already showing, so callers only keep it in order to close it later, usually
 * through closeDialog.
 */
package com.telvovel.qutigerlink.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovel.qutigerlink.R;

/**
 * The loading dialog (a spinner and a line of text), built in code.
 */
public class DialogUtil {

    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, context.getString(R.string.utils_loading));
    }

    public static Dialog createLoadingDialog(Context context, String message) {
        // The 16 dp padding goes around the whole row, and the text's left padding reuses it to
        // space the text away from the spinner.
        int pad = UiUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        textView.setText(message);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because the window refuses it
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touches outside the dialog do not dismiss it, but back still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * A loading dialog that closes itself after timeoutMs and then toasts timeoutText, unless
     * it was closed before.
     */
    public static Dialog createLoadingDialogOT(final Context context, int timeoutMs, final String timeoutText) {
        final Dialog dialog = createLoadingDialog(context);
        // The check runs on the main looper after timeoutMs. Example: with timeoutMs 10000 and
        // closeDialog called at 3 s, the check at 10 s finds the dialog not showing and shows no
        // toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // isShowing is the only link to an earlier close, so a dialog closed in time never
                // produces the timeout toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    ToastUtil.shortToast(context, timeoutText);
                }
            }
        }, timeoutMs);
        return dialog;
    }

    /** Null or an already closed dialog is fine. */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
