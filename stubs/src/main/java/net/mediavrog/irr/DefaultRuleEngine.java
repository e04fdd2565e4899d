/*
 * Stand-in for integrated-rating-request's net.mediavrog.irr.DefaultRuleEngine: decides when the
 * rating prompt shows. It counts app starts (and days the app was used) in its own
 * SharedPreferences; the prompt shows once the app has started minAppStarts times and until the
 * user has answered it once.
 */
package net.mediavrog.irr;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultRuleEngine {
    static final String PREFS_NAME = "irr_default_rule_engine";
    static final String KEY_APP_STARTS = "appStarts";
    static final String KEY_DAYS_USED_APP = "daysUsedApp";
    static final String KEY_LAST_APP_START = "lastAppStart";
    static final String KEY_DECIDED = "decided";
    static final int DEFAULT_MIN_APP_STARTS = 5;

    final int minAppStarts;

    public DefaultRuleEngine(int minAppStarts) {
        this.minAppStarts = minAppStarts;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Counts one app start, and one more day used when the last start was on another day. */
    public static void trackAppStart(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int appStarts = prefs.getInt(KEY_APP_STARTS, 0) + 1;
        int daysUsed = prefs.getInt(KEY_DAYS_USED_APP, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (!prefs.getString(KEY_LAST_APP_START, today).equals(today)) {
            daysUsed++;
        }
        prefs.edit().putInt(KEY_APP_STARTS, appStarts)
                .putString(KEY_LAST_APP_START, today)
                .putInt(KEY_DAYS_USED_APP, daysUsed)
                .apply();
    }

    public boolean shouldShow(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return !prefs.getBoolean(KEY_DECIDED, false) && prefs.getInt(KEY_APP_STARTS, 0) >= minAppStarts;
    }

    /** Records the user's answer so the prompt does not show again; subclasses add their own handling and call super. */
    public static class DefaultOnUserDecisionListener implements OnUserDecisionListener {
        @Override
        public void onAccept(Context context, IntegratedRatingRequestLayout.State state) {
            getPreferences(context).edit().putBoolean(KEY_DECIDED, true).apply();
        }

        @Override
        public void onDismiss(Context context, IntegratedRatingRequestLayout.State state) {
            getPreferences(context).edit().putBoolean(KEY_DECIDED, true).apply();
        }
    }
}
