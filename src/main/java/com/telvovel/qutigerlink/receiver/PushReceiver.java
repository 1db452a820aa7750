/*
 * Handles JPush broadcasts in onReceive. A received notification sets the PUSH_HASNEW flag, adds
 * one to a badge counter in MySharedPreferences and shows that count on the launcher icon. An
 * opened notification starts GuiderActivity with the PUSH_ISPUSH extra set. Other actions are
 * ignored.
 */
package com.telvovel.qutigerlink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvovel.qutigerlink.activity.GuiderActivity;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import cn.jpush.android.api.JPushInterface;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Takes the push service's broadcasts: a received notice sets the "hasNew" flag and raises the
 * launcher badge; an opened one goes through GuiderActivity to NewsActivity.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            mySharedPreferences.setBooleanValue(Constants.PUSH_HASNEW, true);
            // The count is read, incremented and written back, so three received notices starting
            // from 0 leave the badge at 3.
            int count = mySharedPreferences.getIntValue(Constants.Badge_Count) + 1;
            mySharedPreferences.setIntValue(Constants.Badge_Count, count);
            ShortcutBadger.applyCount(context, count);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent guider = new Intent(context, GuiderActivity.class);
            guider.putExtra(Constants.PUSH_ISPUSH, true);
            // A receiver's context is not an activity, so NEW_TASK is required to start an
            // activity from it.
            guider.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(guider);
        }
    }
}
