/*
 * onCreate runs its setup in a fixed order: the router is initialised before the routes are
 * mounted, and the database is opened last, after the injector. The static fields are shared by
 * the whole process. activity follows the last resumed AppCompatActivity and is cleared only when
 * that same activity is destroyed. The locale helpers read the static context, so they work only
 * after attachBaseContext.
 */
package br.com.valsatro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import br.com.quarenex.router.Router;
import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.di.ValsatroInjector;
import br.com.valsatro.app.material.router.QuarenexRoutes;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;
import br.com.valsatro.app.mvp.di.component.DaggerApplicationComponent;
import br.com.valsatro.app.mvp.di.module.ApplicationModule;
import timber.log.Timber;

/**
 * The application: keeps the static context, the activity in front and the Dagger component, and
 * starts at launch the logging, the router, the core injector and the local database.
 */
public class ValsaTroApplication extends Application {

    public static final String DIALOG_ERROR_BUS_EVENT_NAME = "dialog_error";
    private static final String LOCALE_PREFS = "locale";

    public static Context context;
    public static AppCompatActivity activity;
    public static ApplicationComponent component;
    /**
     * Set at the start of onCreate from elapsedRealtime, so logTimeFromStart measures from there,
     * time in deep sleep included.
     */
    private static long startTime;

    /** The static context is there from attach on, before any component of the app is made. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = SystemClock.elapsedRealtime();
        Timber.plant(new Timber.DebugTree());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity a) { }

            @Override
            public void onActivityResumed(Activity a) {
                // Other activities leave the field pointing at the last AppCompat one that was
                // resumed.
                if (a instanceof AppCompatActivity) activity = (AppCompatActivity) a;
            }

            @Override
            public void onActivityPaused(Activity a) { }

            @Override
            public void onActivityStopped(Activity a) { }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The field is cleared only when the destroyed activity is the one held, so
                // destroying an activity in the background keeps the front one.
                if (activity == a) activity = null;
            }
        });
        Router.INSTANCE.init(getString(R.string.scheme), null, null, this, null);
        QuarenexRoutes.INSTANCE.mount();
        component = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        ValsatroInjector.INSTANCE.initialise(this);
        // getInstance builds the database on its first call, from the static context set in
        // attachBaseContext.
        ValsatroDatabase.getInstance();
    }

    /** The content locale ("pt", "en", "es", "fr"): the one chosen in the app, else the resources'. */
    public static String getLocale() {
        // The prefs file and the key are both named "locale", and setLocale writes that same key.
        return context.getSharedPreferences(LOCALE_PREFS, Context.MODE_PRIVATE)
                .getString("locale", context.getString(R.string.locale));
    }

    public static void setLocale(String locale) {
        // apply writes to disk asynchronously, but a getLocale right after it already sees the new
        // value in memory.
        context.getSharedPreferences(LOCALE_PREFS, Context.MODE_PRIVATE).edit().putString("locale", locale).apply();
    }

    public static String getLanguage() {
        // These read the default locale, not the saved content locale, so they can differ from
        // getLocale.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static void logTimeFromStart(String tag) {
        // For example, the tag "home" logged 1500 ms after onCreate began writes "home: 1500 ms
        // from start".
        Timber.d("%s: %d ms from start", tag, SystemClock.elapsedRealtime() - startTime);
    }
}
