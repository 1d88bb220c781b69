/*
 * Reports app installs and purchases to a remote API, keyed by an app id and by a customer token
 * kept in private shared preferences. init works once per process. It stores the Application and
 * builds a single-worker persistent job queue. When no token is saved, it also starts a background
 * task that reads the advertising id and then queues the install request. The install response
 * stores the token and can pass URL query parameters to a listener. Purchases are queued only once
 * a token exists. All state is static, so the logging calls do nothing until init has run.
 */
package br.com.quarenex.redirapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Redirapp {
    private static final String BASE_API_URL = "https://api.redirapp.com";
    /**
     * Every job uses this priority and the same group, so jobs run one at a time in queue order.
     */
    private static final int REQUEST_PRIORITY = 1000;

    /**
     * Used both as the preferences file name and as the job group, which makes install and
     * purchase jobs run one after another.
     */
    private static final String SHARED_PREFERENCES_KEY = "redirapp";
    private static final String SHARED_PREFERENCES_CUSTOMER_TOKEN_KEY = "customerToken";

    /**
     * Static state set by init; the first init wins and later calls are ignored.
     */
    private static JobManager jobManager;
    private static Application application;
    private static Redirapp.InitParametersListener initParametersListener;
    private static String appId;

    // Number of currently started activities.
    private static int sessionDepth;
    /**
     * Written by GaidTask on a background thread and read when the install job runs; stays null if
     * the advertising id could not be read.
     */
    private static String gaid;

    public static void init(Context context, String appId) {
        // This guard makes init idempotent: a second call, even with a different appId, changes
        // nothing, although the listener overload still replaces the listener before reaching
        // here.
        if (application != null) {
            return;
        }

        application = (Application) context.getApplicationContext();
        Redirapp.appId = appId;

        // With the minimum and maximum consumer counts both set to 1, jobs run one at a time on a
        // single worker that stays alive for 120 seconds when idle.
        Configuration.Builder builder = new Configuration.Builder(application)
                                                         .id("redirapp")
                                                         .minConsumerCount(1)
                                                         .maxConsumerCount(1)
                                                         .loadFactor(5)
                                                         .consumerKeepAlive(120);
        jobManager = new JobManager(builder.build());

        // Only a device without a stored token reports an install; once the install response
        // stores one, later launches skip this step.
        if (getCustomerToken() == null) {
            logInstallation();
        }

        registerSessionCallbacks();
    }

    public static void init(Context context, String appId, InitParametersListener initParametersListener) {
        // Set before init so the listener is in place when an install response arrives, even if
        // init then returns early.
        Redirapp.initParametersListener = initParametersListener;

        init(context, appId);
    }

    private static void logInstallation() {
        if (application == null) {
            return;
        }

        if (getCustomerToken() == null) {
            new GaidTask().execute();
        }
    }

    public static void logPurchase(double amount, String sku) {
        logPurchase(amount, "USD", sku);
    }

    public static void logPurchase(final double amount, final String currency, final String sku) {
        if (application == null) {
            return;
        }

        // Validates the currency code; throws for unknown codes.
        Currency.getInstance(currency);

        // A purchase is dropped rather than queued if the install call has not yet stored a token,
        // or if the stored token is empty.
        if (getCustomerToken() == null || getCustomerToken().isEmpty()) {
            return;
        }

        // requireNetwork holds the job until the device is connected, and persist keeps it across
        // process restarts; the job reads the token again when it runs.
        jobManager.addJobInBackground(new Job(new com.birbit.android.jobqueue.Params(REQUEST_PRIORITY).requireNetwork().persist().groupBy(SHARED_PREFERENCES_KEY)) {
            @Override
            public void onAdded() {
            }

            @Override
            public void onRun() throws Throwable {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String url = BASE_API_URL + "/apps/" + appId + "/log_purchase";
                OkHttpClient client = new OkHttpClient();

                JSONObject json = new JSONObject();
                json.put("customer_token", getCustomerToken());
                json.put("amount", amount);
                json.put("currency", currency);
                json.put("sku", sku);
                RequestBody body = RequestBody.create(JSON, json.toString());
                Request request = new Request.Builder()
                                             .url(url)
                                             .header("User-Agent", System.getProperty("http.agent"))
                                             .post(body)
                                             .build();
                // The response is closed without checking its status, so a non-2xx reply ends the
                // job as done; only a thrown exception triggers another attempt.
                client.newCall(request).execute().close();
            }

            @Override
            protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
            }

            @Override
            protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
                return RetryConstraint.RETRY;
            }
        });
    }

    private static void registerSessionCallbacks() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sessionDepth++;
                if (sessionDepth == 1) {
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The floor at zero keeps the count from going negative if callbacks were
                // registered after an activity had already started.
                if (sessionDepth > 0) {
                    sessionDepth--;
                }
                if (sessionDepth == 0) {
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Runs on the main thread from onPostExecute, after the advertising id lookup has finished or
     * failed.
     */
    static void onGaidFetched() {
        sendLogInstallationRequest();
    }

    private static void sendLogInstallationRequest() {
        jobManager.addJobInBackground(new Job(new com.birbit.android.jobqueue.Params(REQUEST_PRIORITY).requireNetwork().persist().groupBy(SHARED_PREFERENCES_KEY)) {
            @Override
            public void onAdded() {
            }

            @Override
            public void onRun() throws Throwable {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String url = BASE_API_URL + "/apps/" + appId + "/log_install";
                OkHttpClient client = new OkHttpClient();

                JSONObject json = new JSONObject();
                // ANDROID_ID is sent as the device token alongside gaid, which may be null;
                // JSONObject.put with a null value removes the key.
                json.put("device_token", Settings.Secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                json.put("gaid", gaid);
                RequestBody body = RequestBody.create(JSON, json.toString());
                Request request = new Request.Builder()
                                             .url(url)
                                             .header("User-Agent", System.getProperty("http.agent"))
                                             .post(body)
                                             .build();
                Response response = client.newCall(request).execute();
                // On success the token is saved, which stops future launches from logging an
                // install; an unsuccessful status leaves no token, and the job ends without
                // retrying.
                if (response.isSuccessful()) {
                    JSONObject responseJson = new JSONObject(response.body().string());
                    setCustomerToken(responseJson.getString("customer_token"));

                    if (initParametersListener != null) {
                        // For example, a url ending in ?a=1&b=x%20y gives {a=1, b=x y}. A url with
                        // no query gives null, and then the listener is not called. The listener
                        // runs on the job's worker thread.
                        Map<String, String> parameters = splitQuery(responseJson.getString("url"));
                        if (parameters != null) {
                            initParametersListener.onInitParameters(parameters);
                        }
                    }
                }
                response.close();
            }

            @Override
            protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
            }

            @Override
            protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
                return RetryConstraint.RETRY;
            }
        });
    }

    private static SharedPreferences getPrefs() {
        return application.getSharedPreferences(Redirapp.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private static void setCustomerToken(String customerToken) {
        getPrefs().edit().putString(SHARED_PREFERENCES_CUSTOMER_TOKEN_KEY, customerToken).apply();
    }

    private static String getCustomerToken() {
        return getPrefs().getString(SHARED_PREFERENCES_CUSTOMER_TOKEN_KEY, null);
    }

    /**
     * Keys and values are URL-decoded as UTF-8 and kept in query order. A later duplicate key
     * overwrites an earlier one, a pair without '=' maps to an empty string, and a malformed url
     * returns null.
     */
    private static Map<String, String> splitQuery(String url) {
        try {
            URL u = new URL(url);
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            String query = u.getQuery();
            if (query == null) {
                return null;
            }
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    parameters.put(URLDecoder.decode(pair, "UTF-8"), "");
                    continue;
                }
                parameters.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
            return parameters;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface InitParametersListener {
        void onInitParameters(Map<String, String> parameters);
    }

    /**
     * Runs the advertising id lookup off the main thread, as the Play services client requires;
     * any failure is printed and gaid stays unset.
     */
    public static class GaidTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (adInfo != null) {
                gaid = adInfo.getId();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            Redirapp.onGaidFetched();
        }
    }
}
