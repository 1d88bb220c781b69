/*
 * Maps in-app route strings to actions that open screens, then dispatches URLs to them. A static
 * block registers each route pattern through mount, which stores an action and an analytics screen
 * name under the same key in two insertion-ordered maps. route strips the app scheme, turns each
 * pattern into a regular expression in registration order, and runs the first one that fully
 * matches, passing it the captured named parameters. After that it logs a screen view, and when
 * nothing matches it hands the original URL to the shared Router. Several actions call route again
 * with a rewritten path, and the subscribe and chat routes also send attribution, analytics and
 * messenger calls.
 */
package br.com.valsatro.app.material.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

import br.com.quarenex.events.Events;
import br.com.quarenex.router.Router;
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
import br.com.valsatro.app.material.base.activity.drawer.FirstScreen;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.base.activity.drawer.MainView;
import br.com.valsatro.app.material.screens.AboutFragment;
import br.com.valsatro.app.material.screens.CouponDetailsFragment;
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
import br.com.valsatro.app.material.screens.LowCarbGroupFragment;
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
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.InappEvents;
import br.com.valsatro.app.util.InappEventsHelper;
import br.com.valsatro.app.util.InstallReferralHelper;
import br.com.valsatro.app.util.TNUtil;

import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.example.callrtc.CallActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class RouTN {

    /**
     * Pattern-to-action table that route scans in insertion order, so a pattern mounted earlier
     * wins whenever two patterns could both fully match a path. It is written only by mount, and
     * only while the class initializes.
     */
    private static LinkedHashMap<String, RouteAction> routeMap = new LinkedHashMap<>();

    /**
     * Analytics screen name for each pattern, stored under the same key as in routeMap. An empty
     * name means trackRoute logs no screen view for that route.
     */
    private static LinkedHashMap<String, String> screenMap = new LinkedHashMap<>();

    public static final String BASE_PURCHASE_URL = "https://www.diet-app.example/avaliacao/intermediaria?";
    /**
     * Intent extra key that the onboarding route uses to hand its state path segment to the login
     * chat screen.
     */
    public static final String INITIAL_VALUE = "INITIAL_VALUE";
    public static final String MAGIC_EMAIL_DYNAMIC = "magicEmailDynamic";
    public static final String TEA_HASH_DYNAMIC = "teaHashDynamic";

    public static final String SUBSCRIBE_STATE = "new_subscriber_mobile";
    /**
     * Intent extra key that holds the path left after the update_offline prefix is removed, handed
     * to the offline update screen.
     */
    public static final String NEXT_ROUTE = "NEXT_ROUTE";
    /**
     * Bundle key read by getPurchaseEventOriginName. When a caller leaves it out, the purchase
     * origin falls back to "others".
     */
    public static final String PLG_PURCHASE_ORIGIN = "PLG_PURCHASE_ORIGIN";
    public static final String FOOD_SEARCH_RESULT = "FOOD_SEARCH_RESULT";
    @Nullable
    public static final String WEIGHT_FROM_DIARY = "WEIGHT_FROM_DIARY";
    public static final String LOGIN_PARTNERS_METADATA = "LOGIN_PARTNERS_METADATA";
    public static final String OPEN_AFTER = "OPEN_AFTER";

    static {
        // Everything after the prefix becomes NEXT_ROUTE, so "update_offline/diary" starts the
        // offline update screen with NEXT_ROUTE set to "diary". The caller's extras are copied
        // onto the intent only when a bundle was given.
        mount("update_offline/*", "UpdateOfflineActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, UpdateOfflineActivity.class);
                intent.putExtra(RouTN.NEXT_ROUTE, route.replace("update_offline/", ""));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                validActivity.startActivity(intent);
            }
        });

        // Each plain drawer route like this one gets a usable activity from
        // TNUtil.getValidActivity and asks MainDrawerActivity to start on the named section. The
        // bundle and the transition are not used.
        mount("coupons", "Coupons", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "coupons");
            }
        });

        mount("desafio", "Desafio", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "desafio");
            }
        });
        mount("shop", "Shop", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "shop");
            }
        });

        // Both feed filter patterns must match the whole path. A parameter captures only word
        // characters and hyphens, so it cannot swallow "&period=..."; this shorter form therefore
        // matches only paths without a period, and it passes the fixed period "all". min and max
        // go through Integer.parseInt, which throws NumberFormatException for non-numeric text,
        // and also for an empty value, which the pattern accepts.
        mount("feed?f=:filter&s=:sort&min=:min&max=:max", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                FeedFragment.openWithFilter(
                        TNUtil.getValidActivity(activity),
                        (String) parameMap.get("filter"),
                        (String) parameMap.get("sort"),
                        Integer.parseInt((String) parameMap.get("min")),
                        Integer.parseInt((String) parameMap.get("max")),
                        "all");
            }
        });
        // Same filter with an explicit period. For example,
        // "feed?f=a&s=b&min=0&max=10&period=week" yields filter "a", sort "b", min 0, max 10 and
        // period "week".
        mount("feed?f=:filter&s=:sort&min=:min&max=:max&period=:period", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                FeedFragment.openWithFilter(
                        TNUtil.getValidActivity(activity),
                        (String) parameMap.get("filter"),
                        (String) parameMap.get("sort"),
                        Integer.parseInt((String) parameMap.get("min")),
                        Integer.parseInt((String) parameMap.get("max")),
                        (String) parameMap.get("period"));
            }
        });

        // Without a transition bundle the detail screen opens by feedHash. With one, openAnimated
        // receives only the bundle and the transition, not the hash.
        mount("feed/:feedHash", "FeedDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                String meal_hash = (String) parameMap.get("feedHash");
                if (transition == null) {
                    FeedDetailsFragment.open(validActivity, meal_hash, bundle);
                } else {
                    FeedDetailsFragment.openAnimated(validActivity, bundle, transition);
                }

                // The meal-view event is logged on both the plain and the animated path.
                Analytics.INSTANCE.mealView();
            }
        });

        // The date segment is parsed by TNUtil.dateFormatFromParam and then passed through
        // setCurrentHour, as in most dated routes here. Matching is whole-path, so this pattern,
        // the "/add" one and "diary/:date" never compete for the same path.
        mount("diary/:date/exercises", "DiaryExercises", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                ExercisesFragment.open(validActivity, TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))));
            }
        });
        mount("diary/:date/exercises/add", "DiaryExercisesAdd", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                // Expects a non-null bundle holding a DiaryHomeModel under
                // ListWaterFragment.OBJECT: getSerializable is called without a null check and the
                // result is cast directly.
                ExercisesAddFragment.open(validActivity, TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))), (DiaryHomeModel) bundle.getSerializable(ListWaterFragment.OBJECT));
            }
        });

        mount("tnwebview/*", "Webview", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                RouTN.route(activity, route.replace("tnwebview/", "webview/"));
            }
        });

        // The whole remainder after the prefix, slashes and scheme included, becomes the address
        // for the in-app web view, together with the caller's bundle. The "(.*)" wildcard lets a
        // full address pass through intact.
        mount("webview/*", "Webview", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                String url = route.replace("webview/", "");
                WebViewFragment.Companion.open(validActivity, url, bundle);
            }
        });

        // Hands the remainder to the system as an ACTION_VIEW intent. When no installed app can
        // handle it, ActivityNotFoundException is caught and the route ends without opening
        // anything. The empty screen name means no screen view is logged.
        mount("browser/*", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                String url = route.replace("browser/", "");
                try {
                    validActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        mount("notifications", "Notifications", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                NotificationsFragment.open(TNUtil.getValidActivity(activity));
            }
        });

        mount("notifications_settings", "NotificationsSettings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, NotificationsSettingsActivity.class));
            }
        });
        mount("alarms_settings", "AlarmsSettings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, AlarmsSettingsActivity.class));
            }
        });
        mount("meetings", "Meetings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "meetings");
            }
        });
        mount("groups", "Groups", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                GroupsFragment.open(TNUtil.getValidActivity(activity));
            }
        });
        // groupId goes through Integer.parseInt, so a value that matches the pattern but is not
        // numeric, such as "abc", throws NumberFormatException.
        mount("group/:groupId", "Group", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                GroupFragment.open(TNUtil.getValidActivity(activity), Integer.parseInt((String) parameMap.get("groupId")));
            }
        });
        mount("call/:id", "Call Activity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                CallActivity.Companion.initById(TNUtil.getValidActivity(activity), (String) parameMap.get("id"));
            }
        });
        // Catch-all call form: everything after the prefix is passed on as an address, and no
        // named parameters are captured.
        mount("call/*", "Call Activity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                CallActivity.Companion.initByUrl(TNUtil.getValidActivity(activity), route.replace("call/", ""));
            }
        });
        mount("set_recommendations/*", "Set Recommendations", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                ChangeByLinkActivity.Companion.open(TNUtil.getValidActivity(activity), route.replace("set_recommendations/", ""), route);
            }
        });
        mount("add_to_diary/*", "Add to Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                ChangeByLinkActivity.Companion.open(TNUtil.getValidActivity(activity), route.replace("add_to_diary/", ""), route);
            }
        });
        mount("coupon/details", "CouponDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                CouponDetailsFragment.open(TNUtil.getValidActivity(activity), bundle);
            }
        });
        // Without an id, the profile opened is the signed-in user's, read from
        // Profile.getProfile(). The ":userId" form further down opens any user's profile.
        mount("profile", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                ProfileFragment.open(TNUtil.getValidActivity(activity), Profile.getProfile().id);
            }
        });

        mount("profile_new", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, MyProfileActivity.class));
            }
        });

        // The caller's extras are copied onto the login chat intent only when a bundle was given.
        mount("login_partner", "LoginChat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(validActivity, LoginChatActivity.class));
                if (bundle != null) intent.putExtras(bundle);

                validActivity.startActivity(intent);
            }
        });

        // Copies the bundle without the null check used by "login_partner", so callers must pass a
        // bundle. The tagged log line only records that this route ran.
        mount("magic_login", "LoginChat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Timber.tag("IAJIJAJIA").d("magic login router");
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(validActivity, LoginChatActivity.class));
                intent.putExtras(bundle);
                validActivity.startActivity(intent);
            }
        });

        // Forwards the state segment as INITIAL_VALUE. Because parameters capture only word
        // characters and hyphens, a state containing other characters does not match this pattern
        // at all and goes to the Router fallback.
        mount("onboarding/:state", "LoginChat", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(new Intent(validActivity, LoginChatActivity.class));
                intent.putExtra(INITIAL_VALUE, (String) parameMap.get("state"));
                validActivity.startActivity(intent);
            }
        });

        // Mounted before "profile/:userId", whose parameter would also capture "edit". The first
        // match wins, so "profile/edit" reaches the editor instead of being parsed as a user id.
        mount("profile/edit", "ProfileEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                ProfileEditFragment.open(TNUtil.getValidActivity(activity));
            }
        });

        // Alias that forwards the bundle to "subscribe". Both routes have empty screen names, so
        // neither hop logs a screen view.
        mount("paywall", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                RouTN.route(activity,"subscribe", bundle);
            }
        });

        mount("subscribe", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);

                String country = ValsaTroApplication.getCountry();
                // A country of PT or BR qualifies even when the locale is not "pt", and a "pt"
                // locale qualifies in any country.
                boolean isLangauageWebOpen = ValsaTroApplication.getLocale().equals("pt") || "PT".equals(country) || "BR".equals(country);

                // Web checkout only for Portuguese-speaking users and when enabled remotely
                if (FirebaseRemoteConfig.getInstance().getBoolean("android_webview_checkout") && isLangauageWebOpen) {
                    RouTN.route(validActivity, "subscribe_web", bundle);
                } else {
                    RouTN.route(validActivity, "subscribe_inapp", bundle);
                }
            }
        });

        // Sends the attribution events, records the purchase origin and applies the referral
        // override before opening the web checkout fragment. Each step reads the same caller
        // bundle.
        mount("subscribe_web", "SubscribeWebViewFragment", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);

                // The registration method is the caller's webViewUrl when the bundle holds one,
                // otherwise the literal "subscribe_web". A null bundle therefore gives
                // "subscribe_web".
                Map<String, Object> postValuesAppsFly = new HashMap<String, Object>();
                postValuesAppsFly.put("af_date_a", TNUtil.INSTANCE.dateFormat(new Date()));
                postValuesAppsFly.put("af_registration_method",
                        bundle != null && bundle.containsKey("webViewUrl") ? bundle.get("webViewUrl") : "subscribe_web");

                AppsFlyerLib.getInstance().trackEvent(validActivity, "af_initiated_checkout", postValuesAppsFly);

                // The Adjust order id uses the same fallback rule, so both attribution events
                // report the same checkout source.
                AdjustEvent event = new AdjustEvent(Events.INSTANCE.getAdjustListNames().getINITIATE_CHECKOUT());
                event.setOrderId(bundle != null && bundle.containsKey("webViewUrl") ? bundle.getString("webViewUrl") : "subscribe_web");
                Events.INSTANCE.sendAdjust(Events.INSTANCE.getAdjustListNames().getINITIATE_CHECKOUT(), event);

                // Registers the purchase origin before the checkout opens, using the same referral
                // check as below.
                setupPurchaseEventOrigin(bundle);
                String webViewUrl = InstallReferralHelper.Static.getUserReferral();

                // The referral is lowercased before the checks, so marker matching ignores case.
                // All three markers must be present for the override.
                String referralSourceChecked = webViewUrl.toLowerCase();
                if (referralSourceChecked.contains("samsung")
                        && referralSourceChecked.contains("health")
                        && referralSourceChecked.contains("muvmobile")) {

                    // When all three are present, a fixed subscription address replaces webViewUrl
                    // in the bundle, and the fragment receives that address. This write happens
                    // after the attribution events, so those events still carry the caller's
                    // original value.
                    webViewUrl = "https://api.diet-app.example/subscription/samsung";
                    bundle.putString("webViewUrl", webViewUrl);
                }

                InappEvents.EVENTS.offerViewed();
                SubscribeWebViewFragment.Companion.open(validActivity, bundle);
            }
        });

        // Sends the same attribution as the web path, plus a test event to AppsFlyer, Analytics
        // and the log, and then starts SubscribeActivity. The caller's bundle feeds only the event
        // fields and the purchase origin; it is not put on the intent.
        mount("subscribe_inapp", "SubscribeActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                InappEvents.EVENTS.offerViewed();

                Map<String, Object> postValuesAppsFly = new HashMap<String, Object>();
                postValuesAppsFly.put("af_date_a", TNUtil.INSTANCE.dateFormat(new Date()));
                // Here the registration method falls back to "subscribe", while the Adjust order
                // id below still falls back to "subscribe_web".
                postValuesAppsFly.put("af_registration_method",
                        bundle != null && bundle.containsKey("webViewUrl") ? bundle.get("webViewUrl") : "subscribe");
                AppsFlyerLib.getInstance().trackEvent(validActivity, "af_initiated_checkout", postValuesAppsFly);

                AdjustEvent event = new AdjustEvent(Events.INSTANCE.getAdjustListNames().getINITIATE_CHECKOUT());
                event.setOrderId(bundle != null && bundle.containsKey("webViewUrl") ? bundle.getString("webViewUrl") : "subscribe_web");
                Events.INSTANCE.sendAdjust(Events.INSTANCE.getAdjustListNames().getINITIATE_CHECKOUT(), event);

                AppsFlyerLib.getInstance().trackEvent(validActivity, "_INIT_CHECK_INAPP_TEST_FLY", new HashMap<>());
                Analytics.INSTANCE.customEvent("_INIT_CHECK_INAPP_TEST_FLY");
                Timber.tag("_TEST_FLY").d("_INIT_CHECK_INAPP_TEST_FLY");

                setupPurchaseEventOrigin(bundle);

                Intent intent = new Intent(new Intent(validActivity, SubscribeActivity.class));
                validActivity.startActivity(intent);
            }
        });

        // "dietplans" and "diet_list" both open the same screen and pass along the caller's
        // bundle.
        mount("dietplans", "DietPlans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                DietPlansActivity.open(TNUtil.getValidActivity(activity), bundle);
            }
        });
        mount("diet_list", "DietPlans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                DietPlansActivity.open(TNUtil.getValidActivity(activity), bundle);
            }
        });

        // userId goes through Integer.parseInt. The profile-view event is logged after the
        // fragment has been asked to open.
        mount("profile/:userId", "Profile", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                ProfileFragment.open(TNUtil.getValidActivity(activity), Integer.parseInt((String) parameMap.get("userId")));
                Analytics.INSTANCE.profileView();
            }
        });

        mount("invite_friends", "InviteFriends", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                MemberGetMemberFragment.open(TNUtil.getValidActivity(activity));
            }
        });

        // A boolean resource picks the starting screen: true re-routes to "feed" and false to
        // FirstScreen's default route. The bundle is carried along, and "home" itself logs no
        // screen view.
        mount("home", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                if (ValsaTroApplication.context.getResources().getBoolean(R.bool.feed_initial_screen)) {
                    RouTN.route(activity, "feed", bundle);
                } else {
                    RouTN.route(activity, FirstScreen.INSTANCE.getDEFAULT_FIRST_SCREEN(), bundle);
                }
            }
        });

        // "diary" and "feed" pass the given activity directly to MainDrawerActivity, without
        // TNUtil.getValidActivity, along with the caller's bundle.
        mount("diary", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                MainDrawerActivity.Companion.startDrawerActivity(activity, "diary", bundle);
            }
        });
        mount("feed", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                MainDrawerActivity.Companion.startDrawerActivity(activity, "feed", bundle);
            }
        });
        // Opens the feed fragment directly on the given activity instead of starting the drawer
        // activity.
        mount("feed_external", "Feed", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                FeedFragment.open(activity);
            }
        });
        // This pattern is mounted again further down. The second mount replaces both this action
        // and this screen name, while the key keeps its place in the scan order, so the later
        // action is the one that runs.
        mount("purchaseandr/*", FirstScreen.INSTANCE.getDEFAULT_FIRST_SCREEN(), new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, FirstScreen.INSTANCE.getDEFAULT_FIRST_SCREEN());
            }
        });

        mount("more", "More", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "more");
            }
        });

        mount("diary/:date", "Diary", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                DiaryFragment.Companion.open(validActivity, TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))));
            }
        });

        // Unlike the neighbouring dated routes, the parsed date is passed without setCurrentHour,
        // and the given activity is used directly.
        mount("diary/:date/meal/:meal", "MealDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                MealDetailsFragment.open(
                        activity,
                        TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date")),
                        Integer.parseInt((String) parameMap.get("meal")),
                        bundle);
            }
        });
        // The meal segment is parsed to an int and then resolved to a Meal through Meal.valueOf
        // before the list opens.
        mount("food/:date/meal/:meal", "FoodLogList", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                FoodLogListFragment.open(
                        validActivity,
                        TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))),
                        Meal.valueOf(Integer.parseInt((String) parameMap.get("meal"))),
                        bundle
                );
            }
        });

        // The date travels as epoch milliseconds from getTime(). The meal travels as the value of
        // the Meal resolved from its number, so "newFood/<date>/meal/2" puts
        // Meal.valueOf(2).getValue() under PARAM_MEAL.
        mount("newFood/:date/meal/:meal", "NewFoodList", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, NewFoodActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Meal.valueOf(Integer.parseInt((String) parameMap.get("meal"))).getValue());
                validActivity.startActivity(intent);
            }
        });
        // Starts the food log editor for a result, which returns to validActivity's
        // onActivityResult with request code 1001; the edit and recipe routes below use the same
        // code. The caller's extras are merged last, so any key they share with the path-derived
        // extras replaces that value.
        mount("food/:date/meal/:meal/add/:foodId", "FoodLogDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, FoodLogAddActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt((String) parameMap.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt((String) parameMap.get("foodId")));
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 1001);
            }
        });
        mount("food/:date/meal/:meal/edit/:foodsLogId", "FoodLogDetailsEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, FoodLogAddActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt((String) parameMap.get("meal")));
                // In edit mode, the foodsLogId path value goes under PARAM_FOOD, PARAM_FOOD_LOG is
                // fixed at -1, and "edit_food" marks the mode.
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD_LOG(), -1);
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt((String) parameMap.get("foodsLogId")));
                intent.putExtra("edit_food", true);
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 1001);
            }
        });
        // Carries the two ids under separate keys, foodId under PARAM_FOOD and foodsLogId under
        // PARAM_FOOD_LOG, with the edit flag set. The result comes back with request code 1001.
        mount("recipe/:date/meal/:meal/foodLog/:foodsLogId/food/:foodId", "FoodLogDetailsEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, RecipeDetailActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt((String) parameMap.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt((String) parameMap.get("foodId")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD_LOG(), Integer.parseInt((String) parameMap.get("foodsLogId")));
                intent.putExtra("edit_food", true);
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 1001);
            }
        });

        // The id is parsed with Long.parseLong, so values beyond int range are accepted, while
        // non-numeric ids throw NumberFormatException.
        mount("meetings/:id", "MeetingDetailsActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, MeetingDetailsActivity.class);
                intent.putExtra(MeetingDetailsActivity.PARAM_MEETING_ID, Long.parseLong(((String) parameMap.get("id"))));
                validActivity.startActivity(intent);
            }
        });

        // Request code 1112 separates this result from those of the food edit flow (801) and the
        // new-food flow (802). Any caller extras are copied onto the intent.
        mount("food/add", "FoodAdd", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, FoodAddActivity.class);
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 1112);
            }
        });

        // Opens recipe details with IS_RECIPE_FOOD set to true through a plain start, so no result
        // comes back, unlike the recipe edit route above.
        mount("recipe/meal/:date/meal/:meal/add/:foodId", "RecipeDetailViewModel", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, RecipeDetailActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))).getTime());
                intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), Integer.parseInt((String) parameMap.get("meal")));
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt((String) parameMap.get("foodId")));
                intent.putExtra(DiaryFragment.Companion.getIS_RECIPE_FOOD(), true);
                if (intentxras != null) intent.putExtras(intentxras);

                validActivity.startActivity(intent);
            }
        });

        // Marks the intent with "new_food" and starts it with request code 802. The foodId path
        // value is sent as the "food" extra.
        mount("food/add/:foodId", "FoodAddNew", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, FoodAddActivity.class);
                intent.putExtra("food", Integer.parseInt((String) parameMap.get("foodId")));
                intent.putExtra("new_food", true);
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 802);
            }
        });

        // This second mount of the pattern is the action that runs. Its empty screen name means no
        // screen view is logged, and it re-routes to FirstScreen's default route.
        mount("purchaseandr/*", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                RouTN.route(TNUtil.getValidActivity(activity), FirstScreen.INSTANCE.getDEFAULT_FIRST_SCREEN());
            }
        });

        // Same screen as "food/add/:foodId", but without the new_food flag and with request code
        // 801.
        mount("food/edit/:foodId", "FoodLogEdit", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle intentxras, Bundle animation) {
                ComponentActivity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, FoodAddActivity.class);
                intent.putExtra("food", Integer.parseInt((String) parameMap.get("foodId")));
                if (intentxras != null) intent.putExtras(intentxras);
                validActivity.startActivityForResult(intent, 801);
            }
        });
        mount("weight", "Weight", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                WeightFragment.open(TNUtil.getValidActivity(activity));
            }
        });
        mount("fasting_protocol_description", "Fasting", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                ProtocolDetailActivity.Companion.openMyProtocolDetail(validActivity, false);
            }
        });
        // "fasting_timer" opens the drawer section "fasting", while "fasting" below first logs a
        // click event and then opens "FastingHome".
        mount("fasting_timer", "Fasting", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "fasting");
            }
        });
        mount("fasting", "FastingHome", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                Analytics.INSTANCE.logFastingClick();
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "FastingHome");
            }
        });
        mount("settings", "Settings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                SettingsFragment.open(TNUtil.getValidActivity(activity));
            }
        });

        mount("diet", "Diet", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, DietActivity.class));
            }
        });

        mount("diet/generate", "DietGenerate", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                DietGenerateFragment.open(TNUtil.getValidActivity(activity));
            }
        });

        mount("tos", "TermOfUseActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, TermOfUseActivity.class));
            }
        });

        mount("about", "About", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AboutFragment.open((TNUtil.getValidActivity(activity)));
            }
        });
        mount("alerts", "Alerts", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, AlertConfig.class));
            }
        });

        mount("water/list/:date", "WaterLogApi", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(TNUtil.getValidActivity(activity));
                ListWaterFragment.open(validActivity, TNUtil.INSTANCE.setCurrentHour(TNUtil.INSTANCE.dateFormatFromParam((String) parameMap.get("date"))));
            }
        });

        // Logs this entry point as a custom event, then opens the same DietActivity that "diet"
        // opens.
        mount("diet/carbo", "Diet", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(appCompatActivity);
                Analytics.INSTANCE.customEvent("enter_diet_plan_from_diary_carb_goal");
                Activity activity = TNUtil.getValidActivity(validActivity);
                activity.startActivity(new Intent(activity, DietActivity.class));
            }
        });

        mount("plans", "Plans", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "plans");
            }
        });
        mount("plansanchor", "MainDrawerActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(appCompatActivity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "plansanchor");
            }
        });

        mount("menus", "Menus", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "menus");
            }
        });

        // Opens the web checkout fragment directly. It skips the attribution events, the
        // purchase-origin setup and the referral override done by "subscribe_web".
        mount("oldsubscribe", "OldSubscribe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                SubscribeWebViewFragment.Companion.open(validActivity, bundle);
            }
        });

        // "trainings" and "bottom_trainings" open the same drawer section with the same label and
        // differ only in the boolean passed to startDrawerActivity. "trainings" also uses the
        // given activity without TNUtil.getValidActivity.
        mount("trainings", "Trainings", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                MainDrawerActivity.Companion.startDrawerActivity(
                        appCompatActivity,
                        "trainings",
                        bundle,
                        true,
                        appCompatActivity.getResources().getString(R.string.menu_label_trainings));
            }
        });

        mount("bottom_trainings", "Suggestions", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity activity = TNUtil.getValidActivity(appCompatActivity);

                MainDrawerActivity.Companion.startDrawerActivity(
                        activity,
                        "trainings",
                        bundle,
                        false,
                        activity.getResources().getString(R.string.menu_label_trainings));
            }
        });

        // The one-segment and two-segment training patterns differ in segment count, so only one
        // of them can match a path. Every segment must be numeric or Integer.parseInt throws.
        mount("training/:trainingId", "TrainingDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                TrainingDayFragment.open(
                        TNUtil.getValidActivity(activity),
                        Integer.parseInt((String) parameMap.get("trainingId")),
                        bundle);
            }
        });
        mount("training/:trainingId/:day", "TrainingPlay", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                TrainingActivity.open(
                        TNUtil.getValidActivity(activity),
                        Integer.parseInt((String) parameMap.get("trainingId")),
                        Integer.parseInt((String) parameMap.get("day")));
            }
        });
        // With three segments, "suggestions/abc/5/2" gives diet "abc", energyReference 5 and day
        // 2. A single segment always goes to "suggestions/:date", and two segments go to
        // SuggestionDays.
        mount("suggestions/:diet/:energyReference/:day", "SuggestionDetails", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                SuggestionDetailsFragment.open(
                        TNUtil.getValidActivity(activity),
                        (String) parameMap.get("diet"),
                        Integer.parseInt((String) parameMap.get("energyReference")),
                        Integer.parseInt((String) parameMap.get("day")),
                        bundle);
            }
        });
        mount("suggestions/:date", "SuggestionMenus", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity activity = TNUtil.getValidActivity(appCompatActivity);
                SuggestionMenusFragment.Companion.open(
                        activity,
                        (String) urlMap.get("date"),
                        bundle);
            }
        });
        mount("suggestions/:diet/:energyReference", "SuggestionDays", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                SuggestionDaysFragment.open(
                        TNUtil.getValidActivity(activity),
                        (String) parameMap.get("diet"),
                        Integer.parseInt((String) parameMap.get("energyReference")),
                        bundle);
            }
        });

        // Bare "suggestions" opens the drawer section "suggestion_menus" instead of a fragment.
        mount("suggestions", "Suggestions", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity activity = TNUtil.getValidActivity(appCompatActivity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "suggestion_menus");
            }
        });
        mount("low_carb_challenges", "MainDrawerActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity activity = TNUtil.getValidActivity(appCompatActivity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "low_carb_challenges");
            }
        });

        mount("purchase_list", "MainDrawerActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity appCompatActivity, String url, HashMap urlMap, Bundle bundle, Bundle animation) {
                AppCompatActivity activity = TNUtil.getValidActivity(appCompatActivity);
                MainDrawerActivity.Companion.startDrawerActivity(activity, "purchase_list");
            }
        });

        mount("guide", "Guide", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                GuideFragment.open(TNUtil.getValidActivity(activity));
            }
        });
        mount("magazines", "Magazines", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                RouTN.route(TNUtil.getValidActivity(activity), "webview/https://pages.diet-app.example/revista-digital-2/");
            }
        });

        mount("subscription", "MySubscription", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
            }
        });
        mount("lives", "Lives", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                MeetingsFragment.open(TNUtil.getValidActivity(activity));
            }
        });
        // Inside the drawer activity, the low-carb group fragment opens in place through the
        // MainView cast. From any other activity the route falls back to the group route with a
        // fixed id.
        mount("lowcarbgroup", "LowcarbGroup", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);

                if (validActivity instanceof MainDrawerActivity) {
                    LowCarbGroupFragment.open((MainView) validActivity, true);
                } else {
                    RouTN.route(validActivity, "group/2718");
                }
            }
        });
        mount("recipes", "Recipes", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                RecipesFragment.open(TNUtil.getValidActivity(activity));
            }
        });
        // The two-segment recipe pattern and the one-segment "recipes/:recipe_id" never match the
        // same path, and bare "recipes" matches neither.
        mount("recipes/:diet/:category", "RecipesCategory", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                RecipesCategoryFragment.open(TNUtil.getValidActivity(activity), (String) parameMap.get("diet"), (String) parameMap.get("category"), bundle);
            }
        });
        // recipe_id goes through Integer.parseInt and is sent under PARAM_FOOD, with
        // IS_RECIPE_FOOD set to false.
        mount("recipes/:recipe_id", "Recipe", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, RecipeDetailActivity.class);
                intent.putExtra(DiaryFragment.Companion.getPARAM_FOOD(), Integer.parseInt((String) parameMap.get("recipe_id")));
                intent.putExtra(DiaryFragment.Companion.getIS_RECIPE_FOOD(), false);

                validActivity.startActivity(intent);
            }
        });
        // groupId and mealOrdinal must be numeric. mealDate is passed on as the raw captured
        // string.
        mount("group/:groupId/meal/:mealOrdinal/:mealDate", "Group", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                GroupFragment.open(TNUtil.getValidActivity(activity),
                        Integer.parseInt((String) parameMap.get("groupId")),
                        Integer.parseInt((String) parameMap.get("mealOrdinal")),
                        (String) parameMap.get("mealDate"));
            }
        });

        // Each chat route builds its UTM map once, when its action object is created during class
        // initialization, and reuses that map on every call. callChat does nothing for users who
        // are not subscribers.
        mount("consult_support", "NutritionSupport", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                callChat(utmParams, "consult_support");
            }
        });

        mount("client_experts_support_nutri", "ConsultSupport", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "nutricional");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                RouTN.callChat(utmParams, "support_nutri");
            }
        });

        mount("client_experts_support_trainer", "TrainerSupport", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "fitness");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                callChat(utmParams, "support_trainer");
            }
        });

        // "client_experts_support" opens a drawer section, while "client_support" below starts
        // SupportChatActivity directly.
        mount("client_experts_support", "ClientSupport", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                AppCompatActivity validActivity = TNUtil.getValidActivity(activity);
                MainDrawerActivity.Companion.startDrawerActivity(validActivity, "nutrition_support");
            }
        });
        mount("client_support", "ClientSupport", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, SupportChatActivity.class));
            }
        });

        // Logs "chat_support_diet" every time. callChat then adds "chat_dieta" and opens the
        // messenger, but only for subscribers.
        mount("consult_support_diet", "NutritionSsupport", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Analytics.INSTANCE.customEvent("chat_support_diet");
                callChat(utmParams, "dieta");
            }
        });

        mount("nutritional_support_fasting", "NutritionSupport", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "consultor");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                callChat(utmParams, "jejum");
            }
        });

        // Uses its own utm_content value and the origin "retention", so the messenger attributes
        // set by callChat identify this entry point.
        mount("chat_retention", "ChatRetention", new RouteAction() {

            HashMap utmParams = new HashMap() {{
                put("utm_content", "chat_retention");
                put("utm_medium", "android");
                put("utm_source", "dietapp");
            }};

            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                callChat(utmParams, "retention");
            }
        });

        mount("follow_friends", "FollowFriends", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                validActivity.startActivity(new Intent(validActivity, FollowFriendsActivity.class));
            }
        });

        // Each profile question screen in this group is opened with isWizard set to false. The
        // route's bundle is not forwarded.
        mount("height_activity", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, ProfileQuestionsHeightActivity.class);
                intent.putExtra("isWizard", false);

                validActivity.startActivity(intent);
            }
        });

        mount("weight_activity", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, ProfileQuestionsWeightActivity.class);
                intent.putExtra("isWizard", false);

                validActivity.startActivity(intent);
            }
        });

        mount("weight_target", "WeightActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, ProfileQuestionsTargetWeightActivity.class);
                intent.putExtra("isWizard", false);

                validActivity.startActivity(intent);
            }
        });

        mount("birth_date", "ProfileQuestionsBirthDateActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, ProfileQuestionsBirthDateActivity.class);
                intent.putExtra("isWizard", false);

                validActivity.startActivity(intent);
            }
        });
        mount("gender", "ProfileQuestionsGenderActivity", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);
                Intent intent = new Intent(validActivity, ProfileQuestionsGenderActivity.class);
                intent.putExtra("isWizard", false);

                validActivity.startActivity(intent);
            }
        });

        // An empty Bundle is used when none is given, so putExtras always receives a non-null
        // value.
        mount("fasting_history", "YourHistory", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle transition) {
                Activity validActivity = TNUtil.getValidActivity(activity);

                Intent intent = new Intent(validActivity, FastingHistoryActivity.class);
                intent.putExtras(bundle != null ? bundle : new Bundle());
                validActivity.startActivity(intent);
            }
        });

        // Saves everything after the prefix as "debug_url" in the "locale" preferences file, then
        // routes to the default first screen. commit writes synchronously, so the value is stored
        // before the re-route begins.
        mount("debug/*", "", new RouteAction() {
            @Override
            public void onRoute(AppCompatActivity activity, String route, HashMap parameMap, Bundle bundle, Bundle animation) {
                String url = route.replace("debug/", "");

                activity.getSharedPreferences("locale", Context.MODE_PRIVATE)
                        .edit()
                        .putString("debug_url", url)
                        .commit();

                RouTN.route(activity, FirstScreen.INSTANCE.getDEFAULT_FIRST_SCREEN());
            }
        });

    }

    /**
     * Runs after every matched action with that action's screen name, and only forwards the name
     * to trackRoute.
     */
    private static void afterRoute(AppCompatActivity activity, String screenName, String url, HashMap<String, String> parameterMap) {
        trackRoute(screenName);
    }

    private static void beforeRoute(AppCompatActivity activity, String screenName, String url, HashMap<String, String> parameterMap) {

    }

    /**
     * Returns the app's URL scheme from string resources. route strips "<scheme>://" using the
     * same resource read through the activity.
     */
    static public String getScheme() {
        return ValsaTroApplication.context.getString(R.string.scheme);
    }

    /**
     * Writes the action and the screen name under the same pattern key. Mounting a pattern twice
     * replaces both values, but in a LinkedHashMap the key keeps its original place in the scan
     * order.
     */
    static private void mount(String route, String screenName, RouteAction action) {
        routeMap.put(route, action);
        screenMap.put(route, screenName);
    }

    /**
     * Shorthand with no extras and no animation; the overload chain below turns the Router
     * fallback on.
     */
    static public void route(AppCompatActivity activity, String url) {
        RouTN.route(activity, url, null);
    }

    static public void route(AppCompatActivity activity, String url, Bundle bundle) {
        RouTN.route(activity, url, bundle, null);
    }

    /**
     * url is the path with the scheme removed, urlMap holds only named parameters and is never
     * null, bundle carries caller extras, and animation is an optional transition; bundle and
     * animation may be null.
     */
    private interface RouteAction {
        void onRoute(AppCompatActivity activity, String url, HashMap urlMap, Bundle bundle, Bundle animation);
    }

    /**
     * Skips null or empty names, so routes mounted with "" never produce a screen view.
     */
    private static void trackRoute(String screenName) {

        if (screenName != null && !screenName.isEmpty()) {
            Timber.tag("ScreenRoute").d("Log screen route : %s", screenName);
            Analytics.INSTANCE.logScreenView(screenName);
        }
    }

    /**
     * Turns the fallback to Router on by default.
     */
    public static void route(AppCompatActivity activity, String url, Bundle bundle, Bundle animation) {
        RouTN.route(activity, url, bundle, animation, true);
    }

    public static void route(AppCompatActivity activity, String url, Bundle bundle, Bundle animation, Boolean triesPL) {
        // A null activity makes the whole call do nothing, including the Router fallback.
        if (activity == null) return;

        // Removes every occurrence of "<scheme>://". A URL without the scheme is used as a path as
        // it stands, so "diary" stays "diary".
        String path = url.replace(activity.getString(R.string.scheme) + "://", "");

        boolean didRoute = false;

        // Scan order is mount order; the first full match wins and the loop stops.
        for (String route : routeMap.keySet()) {
            // Turn the route pattern into a regex: '*' matches anything, ':name' matches a parameter value
            String realPath = route
                    .replaceAll("\\*", "(.*)")
                    .replaceAll(":(\\w*)", "([\\\\w-]*)")
                    .replaceAll("\\?", "\\\\?");

            // The last replacement escapes '?', so "feed?f=:filter" becomes feed\?f=([\w-]*) and
            // the '?' matches literally. Pattern.matches needs the whole path to match, so
            // "profile" does not match "profile/5".
            if (Pattern.matches(realPath, path)) {
                HashMap<String, String> urlMap = new HashMap<>();
                List<String> keyList = new ArrayList<>();

                // A '*' adds null, so keyList stays aligned with the capture groups.
                Pattern paramPattern = Pattern.compile("\\*|:(\\w*)");
                // Scans the original pattern for '*' and ':name' from left to right, which is the
                // same order in which their capture groups appear in realPath.
                Matcher match = paramPattern.matcher(route);

                while (match.find()) {
                    keyList.add(match.group(1));
                }

                Pattern pattern = Pattern.compile(realPath);
                Matcher matcher = pattern.matcher(path);
                // find must succeed before group() can be read. matches already accepted this
                // pattern for this path, so find finds a match here.
                matcher.find();

                if (keyList.size() > 0) {
                    // For path "training/12/3", the groups are "12" and "3", so urlMap becomes
                    // {trainingId=12, day=3}. Null keys are skipped, and an action that needs a
                    // wildcard's text takes it from the path itself.
                    for (int idx = 0; idx < matcher.groupCount(); idx++) {
                        if (keyList.get(idx) == null) continue;
                        String va = matcher.group(idx + 1);
                        urlMap.put(keyList.get(idx), va);
                    }
                }
                String currentScreen = screenMap.get(route);
                beforeRoute(activity, currentScreen, path, urlMap);
                // The action receives the path with the scheme removed, not the original url.
                routeMap.get(route).onRoute(activity, path, urlMap, bundle, animation);
                afterRoute(activity, currentScreen, path, urlMap);

                didRoute = true;

                break;
            }
        }

        // Runs only when nothing matched and the fallback is on. Router gets the original url,
        // scheme included, and the bundle, but not the animation, and false as its last argument.
        if (triesPL && !didRoute) {
            Router.INSTANCE.route(activity, url, bundle, false);
        }
    }

    /**
     * Only subscribers reach the messenger; for anyone else nothing is logged and nothing opens.
     * For origin "jejum", it logs "chat_jejum" and sets utm_origin "jejum" next to the three UTM
     * fields.
     */
    private static void callChat(HashMap utmParams, String utm_origin) {

        if (BillingManager.userIsSubscriber()) {

            Analytics.INSTANCE.customEvent("chat_" + utm_origin);
            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(Profile.getProfile().name)
                    .withCustomAttributes(utmParams)
                    .withCustomAttribute("utm_origin", utm_origin)
                    .build();

            // The profile name and the UTM attributes are sent to Intercom before the messenger is
            // shown.
            Intercom.client().updateUser(userAttributes);
            Intercom.client().displayMessenger();
        }
    }

    /**
     * A null bundle, or one without the key, gives "others"; a bundle with the key set to "diary"
     * gives "diary".
     */
    private static String getPurchaseEventOriginName(Bundle bundle) {
        return bundle != null && bundle.containsKey(RouTN.PLG_PURCHASE_ORIGIN) ? bundle.getString(RouTN.PLG_PURCHASE_ORIGIN) : "others";
    }

    /**
     * Uses the same referral check as "subscribe_web": the referral is lowercased and all three
     * markers are required. When they are present, the fixed suffix is appended to the origin;
     * otherwise the origin is registered unchanged.
     */
    private static void setupPurchaseEventOrigin(Bundle bundle) {
        String referralSourceChecked = InstallReferralHelper.Static.getUserReferral().toLowerCase();
        String origin = getPurchaseEventOriginName(bundle);

        if (referralSourceChecked.contains("samsung")
                && referralSourceChecked.contains("health")
                && referralSourceChecked.contains("muvmobile")) {
            InappEventsHelper.Static.addPurchaseEventOrigin(origin + "_samsung");
        } else {
            InappEventsHelper.Static.addPurchaseEventOrigin(origin);
        }
    }

}
