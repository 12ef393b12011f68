/*
 * Records when the user accepted the terms, in a private preferences file behind one process-wide
 * instance. acceptTerms writes the time in whole seconds, and hasAcceptedTerms reads it back.
 */
package biz.bradavel.air4home.and.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TermsStore {
    private Context context;
    private SharedPreferences preferences;
    private static TermsStore instance;

    private TermsStore(Context ctx) {
        context = ctx;
        preferences = context.getSharedPreferences("TERMS_PREFS", Context.MODE_PRIVATE);
    }

    public static TermsStore getInstance(Context ctx) {
        if (instance == null) {
            // The application context is kept, so the shared instance never holds on to the
            // caller's activity or service.
            instance = new TermsStore(ctx.getApplicationContext());
        }
        return instance;
    }

    // An acceptance stays valid for one year after it was stored
    public boolean hasAcceptedTerms() {
        try {
            long epoch = preferences.getLong("TERMS_DATE", 0);
            // 0 is the default for a missing key, so it means the terms were never accepted.
            if (epoch == 0)
                return false;
            DateTime start = new DateTime(epoch * 1000L);
            DateTime now = new DateTime();
            DateTime expirationDate = start.plusYears(1);
            // An expiry equal to the current instant still counts as accepted.
            return !expirationDate.isBefore(now);
        } catch (Exception e) {
            return false;
        }
    }

    public void acceptTerms() {
        long now = new DateTime().withZone(DateTimeZone.UTC).getMillis()/1000L;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("TERMS_DATE", now);
        edit.commit();
    }
}
