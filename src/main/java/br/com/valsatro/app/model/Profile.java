/*
 * Holds the signed-in user's profile as an orman entity: body data, goals, notification switches
 * and the daily nutrition targets. A static cache in getProfile serves the profile from
 * ProfileHelper. update and insert save through ProfileHelper, and update also stamps the time and
 * pushes user properties to Firebase Analytics and tags to OneSignal. Diet targets arrive from the
 * server through Retrofit. They are copied into the float fields, the raw result is kept through
 * SharedPreferencesManager, and update() persists them. Diet type, menu type and test group live
 * in the "appInfo" preferences. logout wipes preferences, alarms and singletons, then restarts the
 * process.
 */
package br.com.valsatro.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.quarenex.auth.Auth;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.activity.meetings.MeetingsRepositoryImpl;
import br.com.valsatro.app.alarms.ExerciseAlarm;
import br.com.valsatro.app.alarms.FastingAlarm;
import br.com.valsatro.app.alarms.MealAlarm;
import br.com.valsatro.app.alarms.MenuAlarm;
import br.com.valsatro.app.alarms.WashHandsAlarm;
import br.com.valsatro.app.alarms.WaterAlarm;
import br.com.valsatro.app.alarms.WeighingAlarm;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.api.model.DiaryObject;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.model.consts.Activity;
import br.com.valsatro.app.model.consts.Gender;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.model.consts.Goal;
import br.com.valsatro.app.model.consts.InfoNutritionist;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineDataPreferences;
import br.com.valsatro.app.storage.StorageHandler;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.FailCallback;
import br.com.valsatro.app.util.InappEventsHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.SharedPreferencesManager;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ValsaTroFormules;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;
import org.orman.sql.Query;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

@Entity(table = "profile")
public class Profile extends ModelSyncApi<Profile> {

    /**
     * Shared cache read and refilled only by getProfile; transient, so it is never stored.
     */
    private static transient Profile _profile;
    @PrimaryKey(autoIncrement = true)
    public int id;
    public String name;
    public String email;
    /** Kept for this run only: the password is never written to the database. */
    public transient String password;

    public String emailNutritionist;
    public InfoNutritionist infoNutritionist;
    public String locale;
    public String apiToken;
    /**
     * image, imageSync and imageTimestamp are set together only after a successful upload;
     * getImage downloads only when imageTimestamp is non-null.
     */
    public boolean image;
    public boolean imageSync;
    public Date imageTimestamp;
    public boolean notifyLiked = true;
    public boolean notifyComment = true;
    public boolean notifyConversation = true;
    public boolean notifyFollow = true;
    public boolean notifyFollowing = true;
    public boolean notifyInspirational = true;
    public boolean firstAccess;

    /**
     * Lazily filled by getWeightLog with the latest stored WeightLog; addWeight replaces or edits
     * it.
     */
    public transient WeightLog weight;
    /**
     * The daily water and exercise goals: the one stored row of each, added with its defaults when
     * there is none yet.
     */
    public transient DietWater dietWater = storedGoal(new DietWater());
    public transient DietExercise dietExercise = storedGoal(new DietExercise());

    /**
     * Meals of this profile, linked through DietMeal's "profile" field; TNUtil.setDiet fills them
     * from the local formula when the server gives no answer.
     */
    @OneToMany(onField = "profile", toType = DietMeal.class)
    public EntityList<Profile, DietMeal> diet;
    /**
     * The recommendation fields below hold whole numbers from the server (rounded or parsed as
     * int) but are stored as floats.
     */
    public float dietAmount;
    public int height;
    public float idealWeight;
    public float energyRecommendation;
    public float netCarbRecommendation;
    public float proteinRecommendation;
    public float fatRecommendation;
    public float fiberRecommendation;
    /**
     * Read by getAge only when birthdate is null, and still checked by notValid.
     */
    @Deprecated
    public int age;
    public Date birthdate;
    public GeneralGoal generalGoal;
    public Activity activity;
    public Goal goal;
    public Gender gender;
    public Date syncAt;
    public Date updatedAt;
    public boolean purchasedExport;
    public boolean purchasedRestore;


    /**
     * Loads the first row of the table for the class of the given defaults. When the table is
     * empty it inserts the defaults and returns that object, so the next call finds a stored row.
     * It runs from the field initializers, so building any Profile queries the database once per
     * goal type. ValsatroDatabase.getInstance() is called ahead of the query and its result is not
     * used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Model<T>> T storedGoal(T defaults) {
        ValsatroDatabase.getInstance();
        // The cast holds because the class comes from the defaults object of type T.
        T goal = Model.fetchSingle(ModelQuery.select().from(defaults.getClass()).limit(1).getQuery(), (Class<T>) defaults.getClass());
        if (goal == null) {
            defaults.insert();
            goal = defaults;
        }
        return goal;
    }

    /**
     * Synchronized so that concurrent callers share one reload. The cache is replaced whenever it
     * is null or notValid() is true. For example, a cached profile with gender, height and goal
     * set but age 0 is fetched again from ProfileHelper on every call.
     */
    public static  synchronized Profile getProfile() {

        if (_profile == null || _profile.notValid())
        _profile = ProfileHelper.INSTANCE.getProfile();

        return _profile;
    }

    public float getWeight() {
        // Falls back to 70 when no weight has ever been logged; otherwise it returns the latest
        // logged weight.
        return getWeightLog() == null ? 70f : getWeightLog().weight;
    }

    public void setIdealWeight(float weight) {
        this.idealWeight = weight;
    }

    public float getIdealWeight() {
        return idealWeight;
    }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    /**
     * Stored outside the entity in "appInfo". The value 1 means the low-carb diet, sent as
     * "low_carb" by setDietAmount and generateDiet; any other value is sent as "valsatro". The
     * default is 0.
     */
    public int getDietType() {
        return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getInt("dietType", 0);
    }

    public void setDietType(short dietType) {
        // apply() writes asynchronously; the in-memory preferences already return the new value to
        // getDietType.
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .edit().putInt("dietType", dietType).apply();
    }

    public int getMenuType() {
        // Default is 1 when nothing has been stored yet.
        return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getInt("menuType", 1);
    }

    public void setMenuType(short menuType) {
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .edit().putInt("menuType", menuType).apply();
    }

    public float getDietAmount() {
        return dietAmount;
    }

    public float getEnergy() {
        return dietAmount;
    }

    public int getAge() {
        // A known birthdate always wins over the deprecated age field.
        if (this.birthdate != null) {
            return TNUtil.INSTANCE.getAgeFromDate(this.birthdate);
        } else {
            return age;
        }
    }

    public void updateFirebase() {
        // isLogged may migrate a legacy profile row as a side effect before this check.
        if (!isLogged()) {
            return;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ValsaTroApplication.context);

        mFirebaseAnalytics.setUserProperty("locale", ValsaTroApplication.getLocale());
        mFirebaseAnalytics.setUserProperty("language", ValsaTroApplication.getLanguage());
        mFirebaseAnalytics.setUserProperty("country", ValsaTroApplication.getCountry());
        mFirebaseAnalytics.setUserProperty("subscriber", BillingManager.userIsSubscriber() ? "true" : "false");
        mFirebaseAnalytics.setUserProperty("inspirational", notifyInspirational ? "true" : "false");

        // Optional properties are set only when they have a value; properties skipped here are not
        // cleared.
        if (User.scopeId() != 0) {
            mFirebaseAnalytics.setUserProperty("scope_id", String.valueOf(User.scopeId()));
        }

        if (User.id() != 0) {
            mFirebaseAnalytics.setUserProperty("user_id", String.valueOf(User.id()));
        }

        if (gender != null) {
            mFirebaseAnalytics.setUserProperty("gender", String.valueOf(gender.getKey()));
        }

        if (generalGoal != null) {
            mFirebaseAnalytics.setUserProperty("goal", generalGoal.getKey());
        }

        if (goal != null) {
            mFirebaseAnalytics.setUserProperty("week_goal", goal.getKey());
        }

        // getTestGroup picks and stores a group on first use, so this call can write preferences.
        mFirebaseAnalytics.setUserProperty("test_group", getTestGroup());
    }

    public void updateOneSignal() {

        // Returns early only when the user is not logged in and the device is not on API 23; on
        // API 23 the update runs even without a login.
        if (!isLogged() && android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            return;
        }

        OSDeviceState status = OneSignal.getDeviceState();

        if  (status != null) {

            final String userId = status.getUserId();

            Log.d("TN-OneSignal", "Ids Available");

            final SharedPreferences prefs = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
            final String prefOneSignalId = prefs.getString("oneSignalId", "");
            final SharedPreferences.Editor editor = prefs.edit();

            // The device id goes to the server only when it differs from the one last confirmed.
            // It is remembered only after the server answers success, so a failed or unsuccessful
            // call is retried on the next update.
            if(!prefOneSignalId.equals(userId)) {
                Log.d("TN-OneSignal", "Will send token");
                ClientAPI.getAuthProtocol().setToken("onesignal", userId, new retrofit.Callback<LinkedTreeMap>() {
                    @Override
                    public void success(LinkedTreeMap linkedTreeMap, Response response) {
                        Log.d("TN-OneSignal", "Resultado do serviço set token");
                        if (JsonUtil.getBoolean(linkedTreeMap, "success", false)) {
                            editor.putString("oneSignalId", userId);
                            // commit() writes synchronously on the Retrofit callback thread.
                            editor.commit();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }

        // Mirrors the Firebase properties as OneSignal tags, except that scope_id and user_id are
        // put as numbers rather than strings.
        JSONObject tags = new JSONObject();
        try {
            tags.put("locale", ValsaTroApplication.getLocale());
            tags.put("language", ValsaTroApplication.getLanguage());
            tags.put("country", ValsaTroApplication.getCountry());
            tags.put("subscriber", BillingManager.userIsSubscriber() ? "true" : "false");
            tags.put("inspirational", notifyInspirational ? "true" : "false");

            if (User.scopeId() != 0) {
                tags.put("scope_id", User.scopeId());
            }

            if (User.id() != 0) {
                tags.put("user_id", User.id());
            }

            if (gender != null) {
                tags.put("gender", gender.getKey());
            }

            if (generalGoal != null) {
                tags.put("goal", generalGoal.getKey());
            }

            if (goal != null) {
                tags.put("week_goal", goal.getKey());
            }

            tags.put("test_group", getTestGroup());

            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("signal", "signal " + e.getMessage());
        }
    }

    /**
     * Picks one of six groups at random on first use and stores it in "appInfo". Later calls
     * return the stored group. logout clears "appInfo", so the user can land in a new group on the
     * next run.
     */
    public String getTestGroup() {
        String group = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getString("testGroup", null);


        if (group == null) {
            String[] values = {"A", "B", "C", "D", "E", "F"};
            Random random = new Random();
            // nextInt(6) gives 0 to 5, one index per entry of values.
            group = values[random.nextInt(6)];
            ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .edit().putString("testGroup", group).apply();
        }

        return group;

    }

    public String profileImage() {
        // Uses the id of the cached profile from getProfile, not this instance's id.
        return "https://profile-images.example/profiles/" + getProfile().id + ".jpg";
    }

    public void updateServices() {
        // OneSignal is updated before Firebase; both read the same fields and preferences.
        updateOneSignal();
        updateFirebase();
    }

    /**
     * Fetches the current plan from the server. Each target is rounded to a whole number, for
     * example 1849.6 energy becomes 1850. The diet type is set to 1 when the plan's diet equals
     * "low_carb", ignoring case, and to 0 otherwise. The fields change only in memory, because
     * update() is not called; the diet type is written to preferences.
     */
    public void getActualDiet(final Callback callback) {

        ClientAPI.getProtocol().getUserNutriData(new retrofit.Callback<DiaryObject>() {
            @Override
            public void success(DiaryObject result, Response response) {
                String json = new Gson().toJson(result.getPlan());
                // The whole plan is kept as JSON so other screens can read the recommendation
                // without this object.
                SharedPreferencesManager.getPreferences(ValsaTroApplication.context).saveDietRecommendation(json.toString());
                dietAmount = (int) Math.round(result.getPlan().getDietRecommendation());
                energyRecommendation = (int) Math.round(result.getPlan().getEnergy());
                netCarbRecommendation = (int) Math.round(result.getPlan().getCarb());
                proteinRecommendation = (int) Math.round(result.getPlan().getProtein());
                fatRecommendation = (int) Math.round(result.getPlan().getFat());
                fiberRecommendation = (int) Math.round(result.getPlan().getFiber());

                int dietType = 0;
                if(result.getPlan().getDiet().toLowerCase().equals("low_carb")){
                    dietType = 1;
                }

                setDietType((short) dietType);

                callback.onSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                // The caller is told of the failure first; the meals are then filled from the
                // local formula as a fallback.
                callback.onError(new Exception());
                TNUtil util = TNUtil.INSTANCE;
                util.setDiet(diet, ValsaTroFormules.getDiet(getProfile()));
            }
        });
    }

    /**
     * Saves through ProfileHelper instead of the inherited sync. It stamps the update time and
     * refreshes the push and analytics services, then runs the callback synchronously on the
     * caller's thread.
     */
    @Override
    public void updateWithCallback(final ClientAPI.AfterCallback afterCallback) {
        ProfileHelper.INSTANCE.updateProfile(this);
        setUpdateAt(new Date());
        this.updateServices();
        if (afterCallback != null) {
            afterCallback.onAfterCallback();
        }
    }

    @Override
    public void update() {
        ProfileHelper.INSTANCE.updateProfile(this);
        setUpdateAt(new Date());
        this.updateServices();
    }

    @Override
    public void insert() {
        ProfileHelper.INSTANCE.updateProfile(this);
    }

    /**
     * Each alarm type has its next scheduled alarm cancelled and its enabled flag turned off, so
     * nothing fires after logout. Meal alarms are turned off through disableAllAlarms instead.
     */
    private void cancelAlarms(AppCompatActivity activity) {
        FastingAlarm.Companion.setAlarmEnabled(false);

        //Alarmes
        FastingAlarm.Companion.cancelNextAlarm();
        MealAlarm.Companion.disableAllAlarms();
        WaterAlarm.Companion.cancelNextAlarm();
        WaterAlarm.Companion.setAlarmEnabled(false);
        WashHandsAlarm.Companion.cancelNextAlarm();
        WashHandsAlarm.Companion.setAlarmEnabled(false);
        ExerciseAlarm.Companion.cancelNextAlarm();
        ExerciseAlarm.Companion.setAlarmEnabled(false);
        WeighingAlarm.Companion.cancelNextAlarm();
        WeighingAlarm.Companion.setAlarmEnabled(false);
        MenuAlarm.Companion.setAlarmEnabled(false);
        MenuAlarm.Companion.cancelNextAlarm();
    }

    public void logout(AppCompatActivity activity) {
        // commit() writes each file synchronously, so the cleared preferences are on disk before
        // the process restart below.
        PreferenceManager.getDefaultSharedPreferences(ValsaTroApplication.context).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("CheckPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("TNSubscriptions", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("CheckPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("ParseTN", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("AnswerTN", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("JSONTN", Context.MODE_PRIVATE).edit().clear().commit();
        ValsaTroApplication.context.getSharedPreferences("onboarding_load_shared", Context.MODE_PRIVATE).edit().clear().commit();
        // Alarms are cancelled after the preference files are cleared.
        cancelAlarms(activity);
        InappEventsHelper.Static.clearShared();
        UpdateOfflineDataPreferences.INSTANCE.clear();
        MeetingsRepositoryImpl.provideRepository(ValsaTroApplication.context).clearMeetingsRepository();
        SharedPreferencesManager.getPreferences(activity).clearCouponsPref();

        // Drops Picasso's cached copy of the local image so the next user does not see it; the
        // file itself is removed only by removeAllImages.
        Picasso.get()
                .invalidate(getImageFile());

        // The profile, auth and instance singletons are cleared after every preference and cache
        // above.
        ProfileHelper.INSTANCE.clear();
        Auth.INSTANCE.clear();
        InstanceHelper.INSTANCE.clear();

        Timber.tag("TN-Logout").d("Reiniciando...");

        // disconnect One Signal
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            OneSignal.disablePush(true);
        }

        Timber.tag("onRebirthEvent").d("logout trigger");
        // Listeners get RebirthEvent before the restart, while the process is still alive.
        EventBus.getDefault().post(new RebirthEvent());

        // Kills and relaunches the app process; nothing should be placed after this call.
        ProcessPhoenix.triggerRebirth(ValsaTroApplication.component.context());
    }

    private static String getImageFileFolder() {
        return "Profiles";
    }

    private String getImageFileName() {
        return "profile.jpg";
    }

    /**
     * Builds files/Profiles/profile.jpg in app-private storage and creates the folder when needed;
     * returns null only if the folder cannot be made. The file name is fixed, so one local image
     * is kept whatever the profile id.
     */
    public File getImageFile() {
        File fileFolder = new File(ValsaTroApplication.context.getFilesDir() + File.separator
                + getImageFileFolder());

        if (!fileFolder.exists()) {
            if (!fileFolder.mkdirs()) {
                return null;
            }
        }

        return new File(fileFolder.getPath() + File.separator + getImageFileName());
    }

    public String getImageName() {
        // The remote object name depends on the id; for example, id 42 gives "42.jpg".
        return id + ".jpg";
    }

    /**
     * Tries the sources in order: no folder gives null, an existing local file is returned at
     * once, and otherwise a download runs only if an upload was recorded and a storage handler
     * exists. The listener gets the local file after a successful download and null in every other
     * case. It can be called synchronously or later from the download callback.
     */
    public void getImage(final OnImageCompleteListener listener) {
        final File file = getImageFile();

        if (file == null) {
            listener.onImageComplete(null);
        } else if (file.exists()) {
            listener.onImageComplete(file);
        } else if (imageTimestamp != null) {
            StorageHandler storageHandler = StorageHandler.get(ValsaTroApplication.context,
                    getStorageName());

            if (storageHandler != null) {
                storageHandler.download(getImageName(), file, new StorageHandler.OnUploadCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        listener.onImageComplete(success ? file : null);
                    }
                });
            } else {
                listener.onImageComplete(null);
            }
        } else {
            listener.onImageComplete(null);
        }
    }

    /**
     * Deletes the entries directly inside the Profiles folder; a subfolder that is not empty would
     * not be removed by File.delete.
     */
    public static void removeAllImages() {

        File directory = new File(ValsaTroApplication.context.getFilesDir() + File.separator
                + getImageFileFolder());

        if (directory.exists() && directory.exists() &&
                directory.isDirectory()) {
            String[] children = directory.list();

            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }
    }

    /**
     * When apiToken is null it looks for a profile row in the legacy table. If that row has a
     * token, the row is handed to ProfileHelper, the table is dropped and a login from the
     * database is logged. A missing row, a row without a token or any query error (for example,
     * the table already dropped) returns false. The result is always read from this instance's own
     * apiToken, and an empty string counts as logged out.
     */
    public boolean isLogged() {
        if (this.apiToken == null) {
            Query query = ModelQuery.select().from(Profile.class).limit(1).getQuery();
            Profile profile = null;
            try {
                profile = Model.fetchSingle(query, Profile.class);
            } catch (Exception ignored) {
                return false;
            }
            if (profile != null && profile.apiToken != null) {
                ProfileHelper.INSTANCE.updateProfile(profile);
                profile.deleteProfileTable();
            } else {
                return false;
            }

            Analytics.INSTANCE.logLoginFromDB();
        }

        return (!TextUtils.isEmpty(apiToken));
    }

    /**
     * Drives the reload in getProfile: true when gender, a positive age, a positive height or goal
     * is missing.
     */
    public boolean notValid() {
        if (gender == null) {
            return true;
        }

        if (age <= 0) {
            return true;
        }

        if (height <= 0) {
            return true;
        }
        return goal == null;
    }

    /**
     * Stricter check than notValid: it requires generalGoal, goal, a positive height, gender,
     * birthdate and activity, and does not look at the deprecated age.
     */
    public boolean isIncomplete() {
        if (this.generalGoal == null) {
            return true;
        }
        if (this.goal == null) {
            return true;
        }
        if (this.height <= 0) {
            return true;
        }
        if (this.gender == null) {
            return true;
        }
        if (this.birthdate == null) {
            return true;
        }
        if (this.activity == null) {
            return true;
        }

        return false;
    }

    public WeightLog getWeightLog() {
        // When no log exists the field stays null, so every call queries again until a weight is
        // added.
        if (weight == null) {
            weight = WeightLog.lastWeightLog();
        }
        return weight;
    }

    /**
     * Only one entry is kept per day. Logging 80 and then 79.5 on the same day leaves a single
     * entry of 79.5. A weight on a new day inserts a fresh WeightLog and makes it the cached one.
     */
    public void addWeight(float weight) {
        if (getWeightLog() != null && TNUtil.INSTANCE.dateIsToday(getWeightLog().date)) {
            this.weight.weight = weight;
            this.weight.update();
        } else {
            this.weight = new WeightLog();
            this.weight.date = new Date();
            this.weight.weight = weight;
            this.weight.insert();
        }
    }

    public void setDietAmount(final int amount, final br.com.valsatro.app.util.Callback callback, final FailCallback failCallback) {
        // A zero or negative amount is ignored, and neither callback is called.
        if (amount <= 0) {
            return;
        }

        LinkedTreeMap params = new LinkedTreeMap();

        try {
            // The diet name sent comes from the stored diet type, not from a parameter.
            params.put("diet", getDietType() == 1 ? "low_carb" : "valsatro");
            params.put("diet_recommendation", amount);
        } catch (Exception e) {
            return;
        }
        ClientAPI.getProtocol().setDietAmount(params, new retrofit.Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap rawData, Response response) {
                // On success the server's "result" is kept as the recommendation. The new amount
                // is saved with update(), which also refreshes the services, before the caller is
                // told.
                SharedPreferencesManager.getPreferences(ValsaTroApplication.context).saveDietRecommendation(rawData.get("result").toString());
                dietAmount = amount;
                update();
                callback.onComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Profile Update Amount:", error.getMessage());
                failCallback.onFail();
            }
        });
    }

    /**
     * First fills the meals from the local formula so there is always a diet. It then asks
     * recoveryDiet for a plan already stored on the server, and stops if one is found. Otherwise
     * it requests a new plan from the cached profile's data. recoveryDiet makes a blocking call,
     * so this method waits for the server.
     */
    public void generateDiet() {
        TNUtil util = TNUtil.INSTANCE;
        util.setDiet(diet, ValsaTroFormules.getDiet(getProfile()));

        if (recoveryDiet()) {
            return;
        }

        LinkedTreeMap params = new LinkedTreeMap();

        try {
            params.put("diet", getProfile().getDietType() == 1 ? "low_carb" : "valsatro");
            params.put("gender", getProfile().gender.getKey2());
            params.put("height", getProfile().height);
            params.put("weight", getProfile().getWeight());
            params.put("birthdate", util.dateFormat(getProfile().birthdate));
            params.put("ideal_weight", getProfile().getIdealWeight());
        } catch (Exception e) {
            return;
        }

        ClientAPI.getProtocol().generateNewDiet(params, new retrofit.Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap rawData, Response response) {
                SharedPreferencesManager.getPreferences(ValsaTroApplication.context).saveDietRecommendation(rawData.get("result").toString());
                // Missing keys in "result" become 0 through the JsonUtil defaults.
                dietAmount = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "diet_recommendation", 0);
                energyRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "energy", 0);
                netCarbRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "carb", 0);
                proteinRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "protein", 0);
                fatRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "fat", 0);
                fiberRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "fiber", 0);
                update();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the local formula diet is applied again.
                TNUtil util = TNUtil.INSTANCE;
                util.setDiet(diet, ValsaTroFormules.getDiet(getProfile()));
            }
        });

    }

    /**
     * Requests a plan for the given diet type without storing that type. The local formula diet is
     * applied first, and only when the meal list exists. callback.onComplete is called on the
     * offline, bad-parameter, success and failure paths, so the callback alone does not tell the
     * caller whether new values arrived.
     */
    public void generateDiet(short dietType, final br.com.valsatro.app.util.Callback callback) {

        if (diet != null) {
            TNUtil util = TNUtil.INSTANCE;
            util.setDiet(diet, ValsaTroFormules.getDiet(getProfile()));
        }

        if (!TNUtil.isOnline()) {
            callback.onComplete();
            return;
        }


        LinkedTreeMap params = new LinkedTreeMap();

        try {
            params.put("diet", dietType == 1 ? "low_carb" : "valsatro");
            params.put("gender", getProfile().gender.getKey2());
            params.put("height", getProfile().height);
            params.put("weight", getProfile().getWeight());
            params.put("birthdate", TNUtil.INSTANCE.dateFormat(getProfile().birthdate));
            params.put("ideal_weight", getProfile().getIdealWeight());
        } catch (Exception e) {
            callback.onComplete();
            return;
        }

        ClientAPI.getProtocol().generateNewDiet(params, new retrofit.Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap rawData, Response response) {
                SharedPreferencesManager.getPreferences(ValsaTroApplication.context).saveDietRecommendation(rawData.get("result").toString());
                dietAmount = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "diet_recommendation", 0);
                energyRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "energy", 0);
                netCarbRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "carb", 0);
                proteinRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "protein", 0);
                fatRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "fat", 0);
                fiberRecommendation = JsonUtil.getInt((LinkedTreeMap) rawData.get("result"), "fiber", 0);
                update();
                // The callback runs after update(), so the caller sees the new values already
                // saved.
                callback.onComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onComplete();
            }
        });
    }

    /**
     * Makes a blocking request for the plan stored on the server; any exception, including one
     * from calling on the main thread, returns false. On success the diet type is taken from
     * result.diet: "low_carb" gives 1, and any other value or a missing key gives 0. The targets
     * are copied and saved with update(). The returned value is the server's success flag.
     */
    public boolean recoveryDiet() {
        LinkedTreeMap recovery;
        try {
            recovery = ClientAPI.getProtocol().getDiet();
        } catch (Exception e) {
            return false;
        }

        boolean success = JsonUtil.getBoolean(recovery, "success", false);

        if (success) {
            SharedPreferencesManager.getPreferences(ValsaTroApplication.context).saveDietRecommendation(recovery.get("result").toString());
            int dietType = !JsonUtil.getString((LinkedTreeMap)recovery.get("result"), "diet", "valsatro").equals("low_carb") ? 0 : 1;
            setDietType((short) dietType);
            dietAmount = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "diet_recommendation", 0);
            energyRecommendation = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "energy", 0);
            netCarbRecommendation = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "carb", 0);
            proteinRecommendation = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "protein", 0);
            fatRecommendation = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "fat", 0);
            fiberRecommendation = JsonUtil.getInt((LinkedTreeMap) recovery.get("result"), "fiber", 0);
            update();
        }

        return success;
    }

    public float[] getDietRecomendation() {
        // One slot per NutritionalInfoType, indexed by ordinal. Saturated fat, trans fat and sugar
        // have no target and are set to 0. Any other constant in the enum also stays 0.
        float[] values = new float[NutritionalInfoType.values().length];

        values[NutritionalInfoType.Carbohydrate.ordinal()] = netCarbRecommendation;
        values[NutritionalInfoType.Protein.ordinal()] = proteinRecommendation;
        values[NutritionalInfoType.Fat.ordinal()] = fatRecommendation;
        values[NutritionalInfoType.Fiber.ordinal()] = fiberRecommendation;
        values[NutritionalInfoType.FatSat.ordinal()] = 0;
        values[NutritionalInfoType.FatTrans.ordinal()] = 0;
        values[NutritionalInfoType.Sugar.ordinal()] = 0;
        values[NutritionalInfoType.Energy.ordinal()] = energyRecommendation;

        return values;
    }

    /**
     * Sets every target first and then saves once through update(), instead of saving after each
     * field.
     */
    public void updateDiet(int diet, int energy, int carb, int protein, int fat, int fiber) {
        dietAmount = diet;
        energyRecommendation = energy;
        netCarbRecommendation = carb;
        proteinRecommendation = protein;
        fatRecommendation = fat;
        fiberRecommendation = fiber;
        update();
    }


    /**
     * Runs only when the user is logged in and the local image exists. imageSync is cleared before
     * the upload starts. On success the flags and timestamp are set and saved, and Picasso is told
     * to forget both the remote address and the local file so the new image shows. The callback is
     * not called when the user is logged out, there is no file or there is no storage handler.
     */
    public void uploadImage(final Callback callback) {
        if (isLogged()) {
            imageSync = false;

            if (getImageFile().exists()) {
                final StorageHandler storageHandler = StorageHandler.get(ValsaTroApplication.context,
                        getStorageName());

                if (storageHandler != null) {
                    storageHandler.upload(getImageName(), getImageFile(), new StorageHandler.OnUploadCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (!success) {
                                callback.onError(new Exception());
                                return;
                            }

                            imageSync = true;
                            imageTimestamp = new Date();
                            image = true;
                            update();

                            Picasso.get()
                                    .invalidate(storageHandler.getUrl(getImageName()));

                            Picasso.get()
                                    .invalidate(getImageFile());

                            callback.onSuccess();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same upload as the callback version, but results are not reported; a failed upload leaves
     * imageSync false.
     */
    public void uploadImage() {
        if (isLogged()) {
            imageSync = false;

            if (getImageFile().exists()) {
                final StorageHandler storageHandler = StorageHandler.get(ValsaTroApplication.context,
                        getStorageName());

                if (storageHandler != null) {
                    storageHandler.upload(getImageName(), getImageFile(), new StorageHandler.OnUploadCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (!success) {
                                return;
                            }

                            imageSync = true;
                            imageTimestamp = new Date();
                            image = true;
                            update();

                            Picasso.get()
                                    .invalidate(storageHandler.getUrl(getImageName()));

                            Picasso.get()
                                    .invalidate(getImageFile());
                        }
                    });
                }
            }
        }
    }

    /**
     * Bucket or folder name passed to StorageHandler.get for both upload and download.
     */
    public String getStorageName() {
        return "profiles";
    }

    public interface OnImageCompleteListener {
        /**
         * Receives the local image file, or null when none is available.
         */
        void onImageComplete(File file);
    }

    /**
     * Drops the legacy profile table inside a transaction; isLogged calls it after moving the old
     * row to ProfileHelper.
     */
    public void deleteProfileTable() {
        SQLiteDatabase db = ValsatroDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public String getRoute() {
        return "users";
    }

    @Override
    public Object getObjectApi() {
        return new ProfileApi(this);
    }

    /**
     * Asks the server to delete one of the user's foods by id; no local data is changed. The
     * callback gets the Retrofit error on failure.
     */
    public void deleteProfileFood(int id, final Callback callback) {
        ClientAPI.getNutriProtocol().deleteMyFood(id, new retrofit.Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                callback.onSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(error);
            }
        });
    }
}
