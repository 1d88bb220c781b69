/*
 * Maps text routes, with or without the app's scheme and "://" in front, to actions that open
 * screens, start activities, call route again or open the support chat. A static initializer
 * registers each pattern through mount, which stores its action and its analytics screen name
 * under the same key in two insertion-ordered maps. route strips the scheme and turns each stored
 * pattern into a regex. It picks the first pattern, in registration order, that matches the whole
 * string, collects the ":name" segments into a parameter map, and runs the action between
 * beforeRoute and afterRoute. afterRoute reports the screen name, so a route that matches nothing
 * opens nothing and reports nothing, and the subscription routes also record checkout events and a
 * purchase origin taken from the caller's bundle and the install referral.
 */
package br.com.valsatro.app.material.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.DietPlansActivity;
import br.com.valsatro.app.activity.diary.FoodLogAddActivity;
import br.com.valsatro.app.activity.food.FoodAddActivity;
import br.com.valsatro.app.activity.login.LoginChatActivity;
import br.com.valsatro.app.activity.login.questions.FollowFriendsActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsBirthDateActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsGenderActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsHeightActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsTargetWeightActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsWeightActivity;
import br.com.valsatro.app.activity.meetings.MeetingDetailsActivity;
import br.com.valsatro.app.activity.menu.AlarmsSettingsActivity;
import br.com.valsatro.app.activity.more.TermOfUseActivity;
import br.com.valsatro.app.activity.training.TrainingActivity;
import br.com.valsatro.app.changeByLink.ChangeByLinkActivity;
import br.com.valsatro.app.fasting.activity.FastingHistoryActivity;
import br.com.valsatro.app.fasting.activity.ProtocolDetailActivity;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.screens.AboutFragment;
import br.com.valsatro.app.material.screens.DietGenerateFragment;
import br.com.valsatro.app.material.screens.ExercisesAddFragment;
import br.com.valsatro.app.material.screens.ExercisesFragment;
import br.com.valsatro.app.material.screens.FeedDetailsFragment;
import br.com.valsatro.app.material.screens.FeedFragment;
import br.com.valsatro.app.material.screens.FoodLogListFragment;
import br.com.valsatro.app.material.screens.GroupFragment;
import br.com.valsatro.app.material.screens.GroupsFragment;
import br.com.valsatro.app.material.screens.GuideFragment;
import br.com.valsatro.app.material.screens.ListWaterFragment;
import br.com.valsatro.app.material.screens.MealDetailsFragment;
import br.com.valsatro.app.material.screens.MeetingsFragment;
import br.com.valsatro.app.material.screens.MemberGetMemberFragment;
import br.com.valsatro.app.material.screens.Notifications.NotificationsSettingsActivity;
import br.com.valsatro.app.material.screens.NotificationsFragment;
import br.com.valsatro.app.material.screens.ProfileEditFragment;
import br.com.valsatro.app.material.screens.ProfileFragment;
import br.com.valsatro.app.material.screens.RecipesCategoryFragment;
import br.com.valsatro.app.material.screens.RecipesFragment;
import br.com.valsatro.app.material.screens.SettingsFragment;
import br.com.valsatro.app.material.screens.SubscribeActivity;
import br.com.valsatro.app.material.screens.SubscribeWebViewFragment;
import br.com.valsatro.app.material.screens.SuggestionDaysFragment;
import br.com.valsatro.app.material.screens.SuggestionDetailsFragment;
import br.com.valsatro.app.material.screens.SuggestionMenusFragment;
import br.com.valsatro.app.material.screens.TrainingDayFragment;
import br.com.valsatro.app.material.screens.TrainingsFragment;
import br.com.valsatro.app.material.screens.WebViewFragment;
import br.com.valsatro.app.material.screens.WeightFragment;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.food.NewFoodActivity;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.mvp.dietplan.activity.DietActivity;
import br.com.valsatro.app.mvp.presentation.menu_more.model.AlertConfig;
import br.com.valsatro.app.mvp.presentation.menu_more.model.SupportChatActivity;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.MyProfileActivity;
import br.com.valsatro.app.mvp.presentation.recipe_detail.RecipeDetailActivity;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineActivity;
import br.com.valsatro.app.util.InappEvents;
import br.com.valsatro.app.util.InappEventsHelper;
import br.com.valsatro.app.util.InstallReferralHelper;
import br.com.valsatro.app.util.TNUtil;

import com.appsflyer.AppsFlyerLib;
import com.example.callrtc.CallActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Main Router to map Routes to Navigation
 */
public class Router  {

    public static final String OPEN_AFTER = "OPEN_AFTER";

    /**
     * Intent extra key under which the onboarding route passes its ":state" path segment to the
     * login chat activity.
     */
    public static final String INITIAL_VALUE = "INITIAL_VALUE";

    /**
     * Intent extra key that carries everything after the "update_offline/" prefix of a matched
     * route.
     */
    public static final String NEXT_ROUTE = "NEXT_ROUTE";
    /**
     * Bundle key read by getPurchaseEventOriginName; when a caller sets it, its value becomes the
     * origin recorded for subscription checkouts, otherwise "others" is recorded.
     */
    public static final String PLG_PURCHASE_ORIGIN = "PLG_PURCHASE_ORIGIN";

    public static final String BASE_PURCHASE_URL = "https://www.sampleapp.example/avaliacao/intermediaria?";

    public static final String FOOD_SEARCH_RESULT = "FOOD_SEARCH_RESULT";

    public static final String MAGIC_EMAIL_DYNAMIC = "magicEmailDynamic";

    public static final String SUBSCRIBE_STATE = "new_subscriber_mobile";

    public static final String TEA_HASH_DYNAMIC = "teaHashDynamic";

    @Nullable
    public static final String WEIGHT_FROM_DIARY = "WEIGHT_FROM_DIARY";
    public static final String LOGIN_PARTNERS_METADATA = "LOGIN_PARTNERS_METADATA";


    /**
     * Action executed when a route matches
     */
    private interface RouteAction {

        /**
         * Runs the navigation for one matched pattern. route is the input with the scheme removed,
         * params holds one entry per ":name" segment of the pattern (a "*" wildcard adds none),
         * bundle is the caller's extras and may be null, and options is read only by the
         * feed-details route.
         */
        void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options);
    }

    /**
     * Pattern to action, in registration order. route walks this order and stops at the first full
     * match, so a literal pattern must be mounted before a ":name" pattern that would also match
     * it, as "profile/edit" is mounted before "profile/:userId".
     */
    private static LinkedHashMap<String, RouteAction> routeMap = new LinkedHashMap<>();

    /**
     * Pattern to the screen name sent to analytics after the action runs; mount fills it with
     * exactly the same keys as routeMap.
     */
    private static LinkedHashMap<String, String> screenMap = new LinkedHashMap<>();

    /**
     * Find a Route in the RouteMap
     * @param route Target Route to find
     */
    public static void route(AppCompatActivity activity, String route) {
        // Shorthand for routing with no bundle and no options.
        route(activity, route, null, null);
    }

    /**
     * Find a Route in the RouteMap
     * @param route Target Route to find
     */
    public static void route(AppCompatActivity activity, String route, Bundle bundle) {
        // Shorthand for routing with a bundle but no options.
        route(activity, route, bundle, null);
    }

    /**
     * Resolves route against the mounted patterns and runs the first match. Nothing happens, and
     * nothing is tracked, when activity is null or when no pattern matches; route itself must not
     * be null because replace is called on it.
     */
    public static void route(AppCompatActivity activity, String route, Bundle bundle, Bundle options) {
        if (activity == null) return;

        String scheme = activity.getString(R.string.scheme) + "://";
        String routeWithoutScheme = route.replace(scheme, "");

        // Patterns are tried in registration order; the first one whose regex matches the entire
        // string wins, and the break below ends the loop.
        for (String routeName : routeMap.keySet()) {
            // Turn the route pattern into a regex: "*" matches anything, ":name" matches one path segment
            String fixedRoute = routeName.replaceAll("\\*", "(.*)");
            // The "*" step has to run first, because the group inserted here contains "*" itself
            // and a later "*" replacement would widen it to (.*). A ":name" segment becomes
            // ([\w-]*), which accepts letters, digits, underscores and hyphens but no "/", "&",
            // "=" or ":", so "2020-01-05" fits one segment, and so does an empty one.
            fixedRoute = fixedRoute.replaceAll(":(\\w*)", "([\\\\w-]*)");
            // Escapes the literal "?" of the query-style feed patterns. Example:
            // "feed?f=:filter&s=:sort&min=:min&max=:max" becomes
            // feed\?f=([\w-]*)&s=([\w-]*)&min=([\w-]*)&max=([\w-]*).
            fixedRoute = fixedRoute.replaceAll("\\?", "\\\\?");

            // Pattern.matches needs the whole string to match. So
            // "feed?f=a&s=b&min=1&max=9&period=w" fails the four-filter pattern, whose last group
            // can't take "&period=w", and matches the five-filter one. Each pattern tried before
            // the match is recompiled on every call.
            if (Pattern.matches(fixedRoute, routeWithoutScheme)) {

                // A "*" adds null, so paramNames stays aligned with the capture groups.
                List<String> paramNames = new ArrayList<>();
                // Scans the raw pattern for "*" and ":name" tokens from left to right, the same
                // order in which the regex groups were created, so name i belongs to group i+1.
                final Matcher matcherParams = Pattern.compile("\\*|:(\\w*)").matcher(routeName);
                while (matcherParams.find()) {
                    // group(1) is the word after ":" and is null for a "*" token, because that
                    // alternative has no capture group.
                    paramNames.add(matcherParams.group(1));
                }

                HashMap<String, String> params = new HashMap<>();

                // Pattern.matches keeps no match state, so a new matcher is built; find() must
                // succeed before group() can be read.
                Matcher matcher = Pattern.compile(fixedRoute).matcher(routeWithoutScheme);
                matcher.find();

                // Example: pattern "food/:date/meal/:meal/add/:foodId" with input
                // "food/2020-01-05/meal/2/add/77" gives date="2020-01-05", meal="2" and
                // foodId="77". Values stay strings, each action parses what it needs, and an empty
                // or non-numeric segment makes its Integer.parseInt throw NumberFormatException.
                if (paramNames.size() > 0) {
                    // The compiled pattern has one group per token, which is also the size of
                    // paramNames, so the index stays in range.
                    for (int i = 0; i < matcher.groupCount(); i++) {
                        // Wildcard groups are left out of params; actions with a "*" read the
                        // remainder by stripping their own prefix from route instead.
                        if (paramNames.get(i) == null) continue;
                        params.put(paramNames.get(i), matcher.group(i + 1));
                    }
                }

                // The screen name is looked up by the matched pattern, not by the input, so every
                // string matching "feed/:feedHash" reports "FeedDetails".
                String screen = screenMap.get(routeName);

                // The hooks run around the action in a fixed order: beforeRoute, then the action,
                // then afterRoute, which sends the screen view.
                beforeRoute(activity, screen, routeWithoutScheme, params);

                // An action may call route again (subscribe, home, magazines, purchaseandr,
                // debug). The nested call finishes, including its own screen view, before this
                // call's afterRoute runs, so "home" reports the inner route's screen first and
                // then "Diary".
                routeMap.get(routeName).onRoute(
                    activity,
                    routeWithoutScheme,
                    params,
                    bundle,
                    options
                );

                // Tracking runs only after the action returns, so it follows any activity start or
                // nested route the action did.
                afterRoute(activity, screen, routeWithoutScheme, params);
                break;
            }
        }
    }

    /**
     * Sends the matched pattern's screen name to analytics; activity, route and params are
     * accepted but not read.
     */
    private static void afterRoute(AppCompatActivity activity, String screen, String route, HashMap<String, String> params) {
        trackRoute(screen);
    }

    private static void beforeRoute(AppCompatActivity activity, String screen, String route, HashMap<String, String> params) {
    }


    /**
     * Generate a Scheme deep link
     * @return Scheme to be used as a DeepLink
     */
    public static String getScheme() {
        return ValsaTroApplication.context.getString(R.string.scheme);
    }

    /**
     * Registers a pattern. Both maps are keyed by the pattern, so mounting an existing pattern
     * again replaces its action and screen name, while the key keeps its first position in the
     * matching order.
     */
    private static void mount(String route, String screen, RouteAction action) {
        routeMap.put(route, action);
        screenMap.put(route, screen);
    }

    /**
     * Logs at debug level and reports a screen view for the screen name that mount stored with the
     * matched pattern.
     */
    private static void trackRoute(String screen) {
        Log.d("TN-Analytics", "Route analytics: " + screen);
        Analytics.INSTANCE.sendScreenView(screen);
    }

    static {
        // The JVM runs this block once, during class initialization, and finishes it before any
        // static route call executes, so both maps are full by the first lookup. The order of the
        // calls below is the matching priority. This wildcard passes everything after its prefix
        // as NEXT_ROUTE, for example "update_offline/diary/2020-01-05" gives "diary/2020-01-05",
        // and forwards the caller's bundle when there is one.
        mount("update_offline/*", "Update Offline", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                // Most actions swap the incoming activity for the one returned by
                // TNUtil.getValidActivity before launching; actions that skip this step use the
                // activity exactly as route received it.
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, UpdateOfflineActivity.class);
                intent.putExtra(NEXT_ROUTE, route.replace("update_offline/", ""));
                if(bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        });

        // Coupons, challenge and shop each open the drawer activity with a fixed string key; no
        // bundle is forwarded.
        mount("coupons", "Coupons", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "coupons");
            }
        });

        mount("desafio", "Desafio", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "desafio");
            }
        });

        mount("shop", "Shop", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "shop");
            }
        });

        // Each filter value is captured as a single segment, so a space, "&" or "=" inside a value
        // makes the pattern fail. min and max must parse as int, and this four-value form passes
        // the period "all".
        mount("feed?f=:filter&s=:sort&min=:min&max=:max", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                FeedFragment.openWithFilter(activity, params.get("filter"), params.get("sort"), Integer.parseInt(params.get("min")), Integer.parseInt(params.get("max")), "all");
            }
        });

        // Same as the pattern above, with an explicit period. The two never match the same string,
        // because a captured segment can't contain "&".
        mount("feed?f=:filter&s=:sort&min=:min&max=:max&period=:period", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                FeedFragment.openWithFilter(activity, params.get("filter"), params.get("sort"), Integer.parseInt(params.get("min")), Integer.parseInt(params.get("max")), params.get("period"));
            }
        });

        // When options is null, the hash and bundle go to open. Otherwise openAnimated gets only
        // bundle and options, so feedHash is used only on the first branch. A meal-view event is
        // logged in both cases.
        mount("feed/:feedHash", "FeedDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String feedHash = params.get("feedHash");
                if (options == null) {
                    FeedDetailsFragment.open(activity, feedHash, bundle);
                } else {
                    FeedDetailsFragment.openAnimated(activity, bundle, options);
                }
                Analytics.INSTANCE.mealView();
            }
        });

        // The date segment is parsed by TNUtil.dateFormatFromParam and then passed through
        // setCurrentHour before the exercise list opens; the diary, food, water and recipe routes
        // repeat the same two-step conversion.
        mount("diary/:date/exercises", "DiaryExercises", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));
                ExercisesFragment.open(activity, TNUtil.INSTANCE.setCurrentHour(date));
            }
        });

        // bundle is dereferenced without a check, so it must be non-null and carry a
        // DiaryHomeModel under ListWaterFragment.OBJECT. "diary/:date/exercises" can't match this
        // longer string, because a segment never contains "/".
        mount("diary/:date/exercises/add", "DiaryExercisesAdd", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));
                ExercisesAddFragment.open(
                    activity,
                    TNUtil.INSTANCE.setCurrentHour(date),
                    (DiaryHomeModel) bundle.getSerializable(ListWaterFragment.OBJECT)
                );
            }
        });

        // Everything after "webview/" becomes the URL, and because "*" compiles to (.*), it may
        // contain ":" and "/". replace removes every occurrence of the prefix, not only the
        // leading one.
        mount("webview/*", "Webview", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String url = route.replace("webview/", "");
                WebViewFragment.Companion.open(activity, url, bundle);
            }
        });

        // Extracts the URL the same way as webview, but hands it to the system as an ACTION_VIEW
        // intent; if no installed app handles it, startActivity throws ActivityNotFoundException.
        mount("browser/*", "Webview", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String url = route.replace("browser/", "");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        // Notifications, notification settings, alarm settings and groups each open a fixed
        // screen, with no path parameters and no bundle.
        mount("notifications", "Notifications", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                NotificationsFragment.open(activity);
            }
        });

        mount("notifications_settings", "NotificationsSettings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, NotificationsSettingsActivity.class));
            }
        });

        mount("alarms_settings", "AlarmsSettings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, AlarmsSettingsActivity.class));
            }
        });

        mount("groups", "Groups", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                GroupsFragment.open(activity);
            }
        });

        // meetings opens the drawer with its key, while "lives" further down opens
        // MeetingsFragment directly.
        mount("meetings", "Meetings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "meetings");
            }
        });

        // groupId must parse as int. The longer "group/:groupId/meal/..." pattern has more
        // segments, so the two never compete.
        mount("group/:groupId", "Group", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                GroupFragment.open(activity, Integer.parseInt(params.get("groupId")));
            }
        });

        mount("call/:id", "Call Activity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String id = params.get("id");
                CallActivity.Companion.initById(activity,id);
            }
        });

        // Passes the whole remainder after "call/", including any "/" or ":", to initByUrl.
        mount("call/*", "Call Activity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String jitsiUrl = route.replace("call/", "");
                CallActivity.Companion.initByUrl(activity,jitsiUrl);
            }
        });

        // Opens the profile whose id comes from Profile.getProfile(); "profile_new" below starts
        // MyProfileActivity instead.
        mount("profile", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                ProfileFragment.open(activity, Profile.getProfile().id);
            }
        });

        mount("profile_new", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, MyProfileActivity.class));
            }
        });

        // Logs a debug line through Timber, then forwards the caller's bundle as the extras of the
        // login chat activity.
        mount("magic_login", "Login Chat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                Timber.tag("IAJIJAJIA").d("magic login router");
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(activity, LoginChatActivity.class));
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });

        // Same destination as magic_login; here the bundle is copied only when it is present.
        mount("login", "Login Chat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(activity, LoginChatActivity.class));
                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivity(intent);
            }
        });

        // The ":state" segment reaches LoginChatActivity under INITIAL_VALUE; the caller's bundle
        // is not forwarded.
        mount("onboarding/:state", "Chat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(activity, LoginChatActivity.class));
                intent.putExtra(INITIAL_VALUE, params.get("state"));

                activity.startActivity(intent);
            }
        });

        // Mounted before "profile/:userId", so "profile/edit" reaches the editor instead of
        // calling parseInt("edit").
        mount("profile/edit", "ProfileEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                ProfileEditFragment.open(activity);
            }
        });

        // Chooses the checkout flow. isBrazil is true when the app locale is "pt" or the country
        // is PT or BR, and the web checkout is used only when the remote-config flag
        // "android_webview_checkout" is also true. Example: locale "en", country "BR" and the flag
        // true give subscribe_web; the same with the flag false gives subscribe_inapp.
        mount("subscribe", "Subscribe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String country = ValsaTroApplication.getCountry();
                boolean isBrazil = ValsaTroApplication.getLocale().equals("pt") || "PT".equals(country) || "BR".equals(country);

                boolean isWebview = FirebaseRemoteConfig.getInstance().getBoolean("android_webview_checkout") && isBrazil;

                // Nested route call that carries the bundle on. Its action and its "Subscribe"
                // screen view complete before this route reports its own "Subscribe" view, so one
                // call reports the screen twice.
                Router.route(activity, isWebview ? "subscribe_web" : "subscribe_inapp", bundle);
            }
        });

        // Web checkout: records the initiated-checkout events, the purchase origin and an offer
        // view, then opens the subscription web view with the bundle, which may have been amended
        // below.
        mount("subscribe_web", "Subscribe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);

                HashMap<String, Object> eventValues = new HashMap<>();
                Date d = new Date();
                eventValues.put("af_date_a", TNUtil.INSTANCE.dateFormat(d));
                // The registration method is the bundle's webViewUrl when present, else
                // "subscribe_web"; bundle.get returns Object, which the event map accepts.
                eventValues.put(
                    "af_registration_method",
                    bundle != null && bundle.containsKey("webViewUrl") ? bundle.get("webViewUrl") : "subscribe_web"
                );
                // Two AppsFlyer events are sent, the initiated-checkout event with date and method
                // and a named marker with no values; the marker is also sent to Analytics and
                // logged with Timber.
                AppsFlyerLib.getInstance().trackEvent(activity, "af_initiated_checkout", eventValues);
                AppsFlyerLib.getInstance().trackEvent(activity, "_INIT_CHECK_WEB_TEST_FLY", new HashMap<>());
                Analytics.INSTANCE.customEvent("_INIT_CHECK_WEB_TEST_FLY");
                Timber.tag("_TEST_FLY").d("_INIT_CHECK_WEB_TEST_FLY");

                // Runs before the referral check below, so the origin comes from the bundle as the
                // caller gave it.
                setupPurchaseEventOrigin(bundle);

                // The referral string must be non-null because toLowerCase is called on it;
                // lowercasing makes the three substring checks below case-insensitive.
                String installRef = InstallReferralHelper.Static.getUserReferral();
                installRef = installRef.toLowerCase();

                // When all three marker substrings appear, webViewUrl is set to a fixed
                // subscription page, and a bundle is created if the caller passed none. This
                // happens after the checkout event was built, so that event still carries the
                // caller's webViewUrl or "subscribe_web".
                if(installRef.contains("samsung")
                    && installRef.contains("health")
                    && installRef.contains("muvmobile")) {

                    if (bundle == null) bundle = new Bundle();
                    bundle.putString("webViewUrl", "https://api.sampleapp.example/subscription/samsung");
                }

                // The offer view is logged after the origin and any referral override, just before
                // the web view opens.
                InappEvents.EVENTS.offerViewed();
                SubscribeWebViewFragment.Companion.open(activity, bundle);
            }
        });

        // In-app checkout. The offer view is logged first, the reverse of subscribe_web's order,
        // followed by the same initiated-checkout event with the fallback method "subscribe", then
        // the purchase origin is set. The bundle is read only for analytics and is not attached to
        // the SubscribeActivity intent.
        mount("subscribe_inapp", "Subscribe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);

                InappEvents.EVENTS.offerViewed();

                HashMap<String, Object> eventValues = new HashMap<>();
                Date d = new Date();
                eventValues.put("af_date_a", TNUtil.INSTANCE.dateFormat(d));
                eventValues.put(
                    "af_registration_method",
                    bundle != null && bundle.containsKey("webViewUrl") ? bundle.get("webViewUrl") : "subscribe"
                );
                AppsFlyerLib.getInstance().trackEvent(activity, "af_initiated_checkout", eventValues);
                AppsFlyerLib.getInstance().trackEvent(activity, "_INIT_CHECK_INAPP_TEST_FLY", new HashMap<>());
                Analytics.INSTANCE.customEvent("_INIT_CHECK_INAPP_TEST_FLY");
                Timber.tag("_TEST_FLY").d("_INIT_CHECK_INAPP_TEST_FLY");

                setupPurchaseEventOrigin(bundle);

                Intent intent = new Intent(new Intent(activity, SubscribeActivity.class));
                activity.startActivity(intent);
            }
        });

        // dietplans and diet_list run identical actions and both pass the bundle to
        // DietPlansActivity.open.
        mount("dietplans", "DietPlans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                DietPlansActivity.open(activity, bundle);
            }
        });

        mount("diet_list", "DietPlans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                DietPlansActivity.open(activity, bundle);
            }
        });

        // Any single segment that no earlier pattern claims, such as "profile/42", lands here. 42
        // is parsed as int, and a profile-view event is logged after the profile opens.
        mount("profile/:userId", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                int userId = Integer.parseInt(params.get("userId"));
                ProfileFragment.open(activity, userId);
                Analytics.INSTANCE.profileView();
            }
        });

        mount("invite_friends", "InviteFriends", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MemberGetMemberFragment.open(activity);
            }
        });

        // Picks the start screen from the boolean resource feed_initial_screen: true calls route
        // again with "lowcarbgroup", false with "diary", and the bundle is kept. The activity is
        // passed on exactly as received.
        mount("home", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                Router.route(activity, ValsaTroApplication.context.getResources().getBoolean(R.bool.feed_initial_screen) ? "lowcarbgroup" : "diary", bundle);
            }
        });

        // Opens the drawer with the diary key and, unlike most drawer routes, forwards the bundle;
        // there is no getValidActivity call.
        mount("diary", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                MainDrawerActivity.Companion.startDrawerActivity(activity, "diary", bundle);
            }
        });

        // Same as diary but with the feed key; the bundle is forwarded here too.
        mount("feed", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                MainDrawerActivity.Companion.startDrawerActivity(activity, "feed", bundle);
            }
        });

        mount("feed_external", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {

                // feed_external skips getValidActivity and opens FeedFragment directly instead of
                // going through the drawer.
                FeedFragment.open(activity);
            }
        });

        mount("purchaseandr/*", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {

                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "diary");
            }
        });

        mount("more", "More", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {

                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "more");
            }
        });


        // Opens the diary for the date in the path. Plain "diary" is handled above, because
        // ":date" needs a segment after "diary/"; for example "diary/2020-01-05" gives the date
        // string "2020-01-05".
        mount("diary/:date", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {

                activity = TNUtil.getValidActivity(activity);
                DiaryFragment.Companion.open(activity, TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam(params.get("date"))));
            }
        });

        // The meal segment is parsed as an int and passed straight through. Unlike the food-log
        // routes, this action doesn't adjust the date with setCurrentHour and doesn't call
        // getValidActivity.
        mount("diary/:date/meal/:meal", "MealDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                MealDetailsFragment.open(activity, TNUtil.INSTANCE.dateFormatFromParam(params.get("date")), Integer.parseInt(params.get("meal")), bundle);
            }
        });

        // Meal.valueOf maps the integer segment to a Meal constant before the log list opens.
        mount("food/:date/meal/:meal", "FoodLogList", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));
                FoodLogListFragment.open(activity, TNUtil.INSTANCE.setCurrentHour(date), Meal.valueOf(Integer.parseInt(params.get("meal"))), bundle);
            }
        });

        mount("newFood/:date/meal/:meal", "NewFoodList", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, NewFoodActivity.class);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));

                // The date is sent as milliseconds since the epoch (getTime), and the meal value
                // goes through Meal.valueOf and back out through getValue.
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(date).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Meal.valueOf(Integer.parseInt(params.get("meal"))).getValue());

                activity.startActivity(intent);
            }
        });

        // Adds a food to a meal. The path extras are written first and the caller's bundle after,
        // so a bundle key equal to one of DiaryFragment's parameter names overrides the path
        // value. The result comes back to the calling activity with request code 1001.
        mount("food/:date/meal/:meal/add/:foodId", "FoodLogDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FoodLogAddActivity.class);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));

                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(date).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt(params.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt(params.get("foodId")));

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 1001);
            }
        });

        // Edit variant: the path's foodsLogId is stored under the food parameter, the food-log
        // parameter is set to -1, and edit_food is set. It uses the same request code 1001 and the
        // same override order with the bundle.
        mount("food/:date/meal/:meal/edit/:foodsLogId", "FoodLogDetailsEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FoodLogAddActivity.class);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));

                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(date).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt(params.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD_LOG(), -1);
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt(params.get("foodsLogId")));
                intent.putExtra("edit_food", true);

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 1001);
            }
        });

        // Sends all four path values, with edit_food set, to RecipeDetailActivity; the screen name
        // reported is FoodLogDetailsEdit.
        mount("recipe/:date/meal/:meal/foodLog/:foodsLogId/food/:foodId", "FoodLogDetailsEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, RecipeDetailActivity.class);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));

                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(date).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt(params.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt(params.get("foodId")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD_LOG(), Integer.parseInt(params.get("foodsLogId")));
                intent.putExtra("edit_food", true);

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 1001);
            }
        });

        // The meeting id is parsed as long, so ids beyond the int range are accepted; a
        // non-numeric id throws NumberFormatException.
        mount("meetings/:id", "Meetings Details", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, MeetingDetailsActivity.class);

                intent.putExtra(MeetingDetailsActivity.PARAM_MEETING_ID, Long.parseLong(params.get("id")));

                activity.startActivity(intent);
            }
        });

        // "food/add" is literal and mounted before "food/add/:foodId", while
        // "food/:date/meal/:meal" needs more segments, so the exact string "food/add" can only
        // match here. The result comes back with request code 1112.
        mount("food/add", "FoodAdd", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FoodAddActivity.class);

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 1112);
            }
        });

        // The extra "meal/" segment keeps this pattern apart from "recipe/:date/meal/...". It
        // marks the food as a recipe and starts the activity without waiting for a result.
        mount("recipe/meal/:date/meal/:meal/add/:foodId", "RecipeDetailViewModel", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, RecipeDetailActivity.class);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));

                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(date).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt(params.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt(params.get("foodId")));
                intent.putExtra(DiaryFragment.Companion.getIS_RECIPE_FOOD(), true);

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivity(intent);
            }
        });

        // Opens FoodAddActivity for a food id with new_food set, and the result comes back with
        // request code 802. The bundle is applied last, so it can override "food" or "new_food".
        mount("food/add/:foodId", "FoodAddNew", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FoodAddActivity.class);
                intent.putExtra("food", Integer.parseInt(params.get("foodId")));
                intent.putExtra("new_food", true);

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 802);
            }
        });

        // Mounts the same pattern a second time. This action, which calls route again with "diary"
        // and no bundle, is the one that runs for any "purchaseandr/" route.
        mount("purchaseandr/*", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Router.route(activity, "diary");
            }
        });

        // Same activity as "food/add/:foodId" but without new_food; the result comes back with
        // request code 801.
        mount("food/edit/:foodId", "FoodLogEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FoodAddActivity.class);
                intent.putExtra("food", Integer.parseInt(params.get("foodId")));

                if(bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivityForResult(intent, 801);
            }
        });

        mount("weight", "Weight", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                WeightFragment.open(activity);
            }
        });

        // Opens the protocol detail through the companion helper, passing false as its flag.
        mount("fasting_protocol_description", "Fasting", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                ProtocolDetailActivity.Companion.openMyProtocolDetail(activity, false);
            }
        });

        // fasting_timer and fasting both open the drawer, with different keys ("fasting" and
        // "FastingHome"); only fasting logs a fasting click first.
        mount("fasting_timer", "Fasting", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "fasting");
            }
        });

        mount("fasting", "Fasting", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Analytics.INSTANCE.logFastingClick();
                MainDrawerActivity.Companion.startDrawerActivity(activity, "FastingHome");
            }
        });

        // Settings, diet, diet/generate, tos, about and alerts each open a fixed screen, with no
        // path parameters and no bundle.
        mount("settings", "Settings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                SettingsFragment.open(activity);
            }
        });

        mount("diet", "Diet", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, DietActivity.class));
            }
        });

        mount("diet/generate", "DietGenerate", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                DietGenerateFragment.open(activity);
            }
        });

        mount("tos", "TOS", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, TermOfUseActivity.class));
            }
        });

        mount("about", "About", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                AboutFragment.open(activity);
            }
        });

        mount("alerts", "Alerts", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, AlertConfig.class));
            }
        });

        // Opens the water log list for the path date after the setCurrentHour adjustment; the
        // screen name reported is WaterLogApi.
        mount("water/list/:date", "WaterLogApi", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity = TNUtil.getValidActivity(activity);

                Date date = TNUtil.INSTANCE.dateFormatFromParam(params.get("date"));
                ListWaterFragment.open(activity, TNUtil.INSTANCE.setCurrentHour(date));
            }
        });

        // Starts the same DietActivity as "diet" but logs a named custom event first.
        mount("diet/carbo", "Diet", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Analytics.INSTANCE.customEvent("enter_diet_plan_from_diary_carb_goal");
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, DietActivity.class));
            }
        });

        // These drawer routes each pass a fixed key. The key matches the route name except for
        // suggestions ("suggestion_menus") and bottom_trainings ("trainings").
        mount("plans", "Plans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "plans");
            }
        });

        mount("plansanchor", "plansanchor", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "plansanchor");
            }
        });

        mount("menus", "Menus", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "menus");
            }
        });

        // Opens the subscription web view directly, without the checkout events and origin setup
        // that subscribe_web performs.
        mount("oldsubscribe", "OldSubscribe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                SubscribeWebViewFragment.Companion.open(activity, bundle);
            }
        });

        mount("trainings", "Trainings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity,String route,HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                TrainingsFragment.open(activity);
            }
        });

        // "training/:trainingId" and "training/:trainingId/:day" differ in segment count, so they
        // never overlap; each id must parse as int.
        mount("training/:trainingId", "TrainingDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity,String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                TrainingDayFragment.open(activity, Integer.parseInt(params.get("trainingId")), bundle);
            }
        });

        mount("training/:trainingId/:day", "TrainingPlay", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                TrainingActivity.open(activity, Integer.parseInt(params.get("trainingId")), Integer.parseInt(params.get("day")));
            }
        });

        // The three suggestions patterns differ in segment count: three segments give details, two
        // give days, one gives menus. Example: "suggestions/x/1500/3" gives diet "x",
        // energyReference 1500 and day 3.
        mount("suggestions/:diet/:energyReference/:day", "SuggestionDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                SuggestionDetailsFragment.open(activity, params.get("diet"), Integer.parseInt(params.get("energyReference")), Integer.parseInt(params.get("day")), bundle);
            }
        });

        // The date is passed on as the raw string from the path; this action doesn't parse it.
        mount("suggestions/:date", "SuggestionMenus", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                SuggestionMenusFragment.Companion.open(activity, params.get("date"), bundle);
            }
        });

        mount("suggestions/:diet/:energyReference", "SuggestionDays", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                SuggestionDaysFragment.open(activity, params.get("diet"), Integer.parseInt(params.get("energyReference")), bundle);
            }
        });

        mount("suggestions", "Suggestions", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "suggestion_menus");
            }
        });

        mount("bottom_trainings", "Suggestions", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "trainings");
            }
        });

        mount("low_carb_challenges", "low_carb_challenges", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "low_carb_challenges");
            }
        });

        mount("summer_challenge", "summer_challenge", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "summer_challenge");
            }
        });

        mount("purchase_list", "purchase_list", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "purchase_list");
            }
        });

        // Guide and recipes open fixed fragments with no parameters.
        mount("guide", "Guide", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                GuideFragment.open(activity);
            }
        });

        // Calls route again with a fixed webview path, so the nested webview action and its
        // "Webview" screen view run before this route's "Magazines" view.
        mount("magazines", "Magazines", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Router.route(activity, "webview/https://magazine.sampleapp.example/revista-digital-2-tn/");
            }
        });

        // Matches but its action has an empty body; afterRoute still sends the "My subscription"
        // screen view.
        mount("subscription", "My subscription", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
            }
        });

        mount("lives", "Lives", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MeetingsFragment.open(activity);
            }
        });

        // Also the route that "home" chooses when feed_initial_screen is true.
        mount("lowcarbgroup", "LowcarbGroup", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "lowcarbgroup");
            }
        });

        mount("recipes", "Recipes", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                RecipesFragment.open(activity);
            }
        });

        // Two segments after "recipes/" go here and one goes to "recipes/:recipe_id", so the two
        // never compete.
        mount("recipes/:diet/:category", "RecipesCategory", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                RecipesCategoryFragment.open(activity, params.get("diet"), params.get("category"), bundle);
            }
        });

        // The recipe id travels under the food parameter with the recipe flag false; no date or
        // meal extras are set.
        mount("recipes/:recipe_id", "Recipe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, RecipeDetailActivity.class);

                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt(params.get("recipe_id")));
                intent.putExtra(DiaryFragment.Companion.getIS_RECIPE_FOOD(), false);

                activity.startActivity(intent);
            }
        });

        // mealDate stays a string, while groupId and mealOrdinal are parsed as int.
        mount("group/:groupId/meal/:mealOrdinal/:mealDate", "Group", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                GroupFragment.open(
                    activity,
                    Integer.parseInt(params.get("groupId")),
                    Integer.parseInt(params.get("mealOrdinal")),
                    params.get("mealDate")
                );
            }
        });

        // Each support-chat action holds its own attribute map, built once by double-brace
        // initialization when the action object is created in the static block. This one
        // identifies the user to Intercom by profile id and email, updates the name and UTM
        // attributes, then opens the messenger.
        mount("consult_support", "nutritionSupport", new RouteAction() {

            // A raw-typed anonymous HashMap subclass that lives as long as the action; the same
            // instance is passed on every call.
            HashMap customAttributes = new HashMap<String, String>() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "sampleapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                // The custom event is sent before any Intercom call.
                Analytics.INSTANCE.customEvent("chat_consult_support");

                Registration registration = Registration.create()
                    .withUserId("" + Profile.getProfile().id)
                    .withEmail(Profile.getProfile().email);

                // Identification runs before the attribute update and before the messenger opens.
                Intercom.client().registerIdentifiedUser(registration);

                UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(Profile.getProfile().name)
                    .withCustomAttributes(customAttributes)
                    .build();

                Intercom.client().updateUser(userAttributes);
                Intercom.client().displayMessenger();
            }
        });

        // Unlike consult_support, no identification is sent before the attribute update, and the
        // message composer opens instead of the messenger; the activity argument is never used.
        mount("client_experts_support_nutri", "consultSupport", new RouteAction() {

            HashMap customAttributes = new HashMap<String, String>() {{
                put("utm_content", "nutricional");
                put("utm_medium", "android");
                put("utm_source", "sampleapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                Analytics.INSTANCE.customEvent("chat_support_nutri");
                UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(Profile.getProfile().name)
                    .withCustomAttributes(customAttributes)
                    .build();

                Intercom.client().updateUser(userAttributes);
                Intercom.client().displayMessageComposer();
            }
        });

        // Same steps as the nutrition variant; only utm_content and the custom event name differ.
        mount("client_experts_support_trainer", "consultSupport", new RouteAction() {
            HashMap customAttributes = new HashMap<String, String>() {{
                put("utm_content", "fitness");
                put("utm_medium", "android");
                put("utm_source", "sampleapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                Analytics.INSTANCE.customEvent("chat_support_trainer");
                UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(Profile.getProfile().name)
                    .withCustomAttributes(customAttributes)
                    .build();

                Intercom.client().updateUser(userAttributes);
                Intercom.client().displayMessageComposer();
            }
        });

        // client_experts_support opens the drawer and client_support starts SupportChatActivity;
        // neither calls Intercom.
        mount("client_experts_support", "ClientSupport", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "nutrition_support");
            }
        });

        mount("client_support", "ClientSupport", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, SupportChatActivity.class));
            }
        });

        // Same steps as consult_support except for the event name, the missing getValidActivity
        // call and an extra utm_origin attribute set with withCustomAttribute after the shared
        // map.
        mount("consult_support_diet", "nutritionSsupport", new RouteAction() {

            HashMap customAttributes = new HashMap<String, String>() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "sampleapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                Analytics.INSTANCE.customEvent("chat_support_diet");

                Registration registration = Registration.create()
                    .withUserId("" + Profile.getProfile().id)
                    .withEmail(Profile.getProfile().email);

                Intercom.client().registerIdentifiedUser(registration);

                UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(Profile.getProfile().name)
                    .withCustomAttributes(customAttributes)
                    .withCustomAttribute("utm_origin", "dieta")
                    .build();

                Intercom.client().updateUser(userAttributes);
                Intercom.client().displayMessenger();
            }
        });

        // Passes "jejum" to callChat, which logs "chat_jejum" and sets utm_origin to "jejum".
        mount("nutritional_support_fasting", "nutritionSupport", new RouteAction() {

            HashMap customAttributes = new HashMap<String, String>() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "sampleapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                callChat(customAttributes, "jejum");
            }
        });

        // Starts FollowFriendsActivity with no extras.
        mount("follow_friends", "FollowFriends", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                activity.startActivity(new Intent(activity, FollowFriendsActivity.class));
            }
        });

        // These profile question routes each start their screen with isWizard=false; height,
        // weight, target weight and birth date all report the screen name WeightActivity.
        mount("height_activity", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, ProfileQuestionsHeightActivity.class);
                intent.putExtra("isWizard", false);
                activity.startActivity(intent);
            }
        });

        mount("weight_activity", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, ProfileQuestionsWeightActivity.class);
                intent.putExtra("isWizard", false);
                activity.startActivity(intent);
            }
        });

        mount("weight_target", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, ProfileQuestionsTargetWeightActivity.class);
                intent.putExtra("isWizard", false);
                activity.startActivity(intent);
            }
        });

        mount("birth_date", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, ProfileQuestionsBirthDateActivity.class);
                intent.putExtra("isWizard", false);
                activity.startActivity(intent);
            }
        });

        // Gender reports its own screen name, GenderActivity, but sets the same isWizard=false
        // extra.
        mount("gender", "GenderActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, ProfileQuestionsGenderActivity.class);
                intent.putExtra("isWizard", false);
                activity.startActivity(intent);
            }
        });

        // An empty bundle is created when none was given, so putExtras always receives a bundle.
        mount("fasting_history", "Your History", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(activity, FastingHistoryActivity.class);
                if (bundle == null) bundle = new Bundle();
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Both link routes pass the remainder after their prefix, plus the full route, to
        // ChangeByLinkActivity. set_recommendations calls getValidActivity before extracting the
        // remainder and add_to_diary after, which leaves the passed values the same.
        mount("set_recommendations/*", "Set Recommendations", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                activity = TNUtil.getValidActivity(activity);
                String url = route.replace("set_recommendations/", "");
                ChangeByLinkActivity.Companion.open(activity, url, route);
            }
        });

        mount("add_to_diary/*", "Add to Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                String url = route.replace("add_to_diary/", "");
                activity = TNUtil.getValidActivity(activity);
                ChangeByLinkActivity.Companion.open(activity, url, route);
            }
        });

        // Stores the remainder under debug_url in the "locale" preferences file with commit, which
        // writes synchronously before returning, then calls route again with "diary". The activity
        // is used as route received it, without getValidActivity.
        mount("debug/*", "debug", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap<String, String> params, Bundle bundle, Bundle options) {
                String url = route.replace("debug/", "");
                activity.getSharedPreferences("locale", Context.MODE_PRIVATE).edit().putString("debug_url", url).commit();
                Router.route(activity, "diary");
            }
        });

    }

    /**
     * Shared support-chat flow: logs "chat_" plus the origin, identifies the user by profile id
     * and email, sets the name, the given attributes and utm_origin, then opens the messenger.
     * Example: origin "jejum" logs the event "chat_jejum".
     */
    private static void callChat(HashMap customAttributes, String utmOrigin) {

        Analytics.INSTANCE.customEvent("chat_" + utmOrigin);

        Registration registration = Registration.create()
            .withUserId("" + Profile.getProfile().id)
            .withEmail(Profile.getProfile().email);

        Intercom.client().registerIdentifiedUser(registration);

        UserAttributes userAttributes = new UserAttributes.Builder()
            .withName(Profile.getProfile().name)
            .withCustomAttributes(customAttributes)
            .withCustomAttribute("utm_origin", utmOrigin)
            .build();

        Intercom.client().updateUser(userAttributes);
        Intercom.client().displayMessenger();
    }

    /**
     * Returns the caller's origin, or "others" when the bundle is null or lacks the key. If the
     * key is present but holds null or a non-String value, getString returns null.
     */
    private static String getPurchaseEventOriginName(Bundle bundle) {
        if (bundle != null && bundle.containsKey(PLG_PURCHASE_ORIGIN)) {
            return bundle.getString(PLG_PURCHASE_ORIGIN);
        } else {
            return "others";
        }
    }

    /**
     * Records the purchase origin for in-app event tracking, adding a fixed suffix when the
     * install referral contains all three marker substrings. Example: no bundle and a referral
     * without the markers record "others"; the same with a matching referral records "others"
     * followed by the suffix.
     */
    private static void setupPurchaseEventOrigin(Bundle bundle) {
        String installRef = InstallReferralHelper.Static.getUserReferral();
        installRef = installRef.toLowerCase();

        String originName = getPurchaseEventOriginName(bundle);

        if(installRef.contains("samsung")
            && installRef.contains("health")
            && installRef.contains("muvmobile")) {

            InappEventsHelper.Static.addPurchaseEventOrigin(originName + "_samsung");
        } else {
            InappEventsHelper.Static.addPurchaseEventOrigin(originName);
        }
    }

}
