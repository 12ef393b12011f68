/*
 * Sets up process-wide services when the app starts and hands out lazily built date formats. A
 * static block puts the SpongyCastle build of the Bouncy Castle provider first in the JCA provider
 * list before any instance code runs, so later security lookups that name no provider try it
 * first. onCreate sets up analytics, logging and Firebase, then the stores and helpers, and
 * finally queues a geofence service job and adds or removes geofences according to the
 * notification setting. The geofence step reads devices through DeviceStore.get(), so it depends
 * on DeviceStore.init having run earlier in the same method.
 */
package biz.bradavel.air4home.and;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.location.GeofenceService;
import biz.bradavel.air4home.and.model.DeviceAir;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import location.GeofenceManager;
import location.SettingsPrefs;

import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import logging.LogHandler;
import logging.Logger;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class BradavelApp extends Application {
    static {
        // Slot 1 is the most preferred position, and providers already at or after it shift down
        // one place; if a provider with the same name is already installed, the call returns -1
        // and the order stays as it was.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Each getter creates its format on the first request and then reuses it, so the default
     * locale is read once, at that first call.
     */
    protected static SimpleDateFormat dateTimeFormat;
    protected static SimpleDateFormat zonedDateFormat;
    protected static SimpleDateFormat dayDateFormat;
    protected static SimpleDateFormat isoTimestampFormat;
    protected static SimpleDateFormat timeFormat;

    public static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("HH:mm EEE, d MMMM yyyy", Locale.getDefault());
        }
        return dateTimeFormat;
    }

    public static SimpleDateFormat getZonedDateFormat() {
        if (zonedDateFormat == null) {
            zonedDateFormat = new SimpleDateFormat("EEE d MMMM yyyy HH:mm (ZZZZZ)", Locale.getDefault());
        }
        return zonedDateFormat;
    }

    public static SimpleDateFormat getDayDateFormat() {
        if (dayDateFormat == null) {
            dayDateFormat = new SimpleDateFormat("EEE, d MMMM yyyy", Locale.getDefault());
        }
        return dayDateFormat;
    }

    public static SimpleDateFormat getIsoTimestampFormat() {
        if (isoTimestampFormat == null) {
            isoTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZZ", Locale.getDefault());
        }
        return isoTimestampFormat;
    }

    public static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return timeFormat;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context appContext = getApplicationContext();

        // The call is made for its effect; the returned analytics instance is not stored.
        FirebaseAnalytics.getInstance(appContext);

        Logger.getHandlers().add(new LogHandler());
        // The level uses an android.util.Log priority constant, INFO being 4.
        Logger.setLevel(Log.INFO);

        FirebaseApp.initializeApp(appContext);

        // These initializers run before the geofence block below, which reads DeviceStore.get().
        DeviceManager.init(appContext);
        DeviceStore.init(appContext);
        TokenStore.init(appContext);
        UserSession.init(appContext);
        ShareStore.init(appContext);
        SecurityHelper.init();

        // The work is queued to GeofenceService (a JobIntentService ignores startService from API
        // 26). A failure is ignored so start-up continues.
        try {
            Intent intent = new Intent(this, GeofenceService.class);
            intent.putExtra("ClearNofitifcation", true);
            GeofenceService.enqueueTransition(this, intent);
        } catch (Exception ignored) {
        }

        // With notifications on, geofences are added for every stored device; with them off,
        // existing geofences are removed, and any exception is dropped so onCreate still
        // completes.
        try {
            SettingsPrefs settings = SettingsPrefs.getInstance(getApplicationContext());
            GeofenceManager manager = new GeofenceManager(getApplicationContext());

            if (settings.areNotificationsEnabled()) {
                List<DeviceAir> devices = DeviceStore.get().getDevices();
                manager.addGeofences(devices);
            } else {
                manager.removeGeofences();
            }
        } catch (Exception ignored) {
        }
    }
}
