/*
 * Binds one feed post to a card view. The post is a Gson LinkedTreeMap of JSON values. render is
 * the entry point: it loads the photo, attaches tap and double-tap gestures, and then calls the
 * helpers for likes, report, share, comments, post details and badge, each reading from the same
 * map. Likes are optimistic: processLike edits the map in place, notifies the optional
 * OnDataChangedListener and re-renders the same view at once, then puts the old values back and
 * re-renders again if the request fails. Views are looked up by id and mostly null-checked, so
 * layouts that lack a control simply skip that part.
 */
package br.com.valsatro.app.material.renderers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.FeedDetailsFragment;
import br.com.valsatro.app.material.screens.FeedDetailsLikesFragment;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.storage.StorageHandler;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.RateHelper;
import br.com.valsatro.app.util.ShareImage;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Has only static methods and holds no state. Each render call replaces the listeners set by the
 * previous call on the same view, because a view keeps a single click or touch listener.
 */
public class FeedMealRenderer {

    /**
     * Passes a null listener, so like changes on this card are not reported back to the caller.
     */
    public static void render(AppCompatActivity activity, View view, LinkedTreeMap feedItem, boolean openOnTap, int tap, int position, String source) {
        render(activity, view, feedItem, openOnTap, tap, position, source, null);
    }
    /**
     * Called with the same map instance after each optimistic like toggle, and again after a
     * failed request restores it. A caller holding a list of items therefore sees the map it
     * already owns, updated in place.
     */
    public interface OnDataChangedListener {
        public void onDataChanged(LinkedTreeMap feedItem);
    }
    /**
     * Shows the badge image when the item has a "badge" value and hides the badge view otherwise.
     * The hide branch matters because render runs again on the same view, for example after a
     * like.
     */
    private static void setImageBadge(AppCompatActivity activity, View view, LinkedTreeMap feedItem, String source) {

        // The three reads below each fetch the "badge" object separately from the item map.
        if(JsonUtil.hasValue(feedItem, "badge")){

            String badge_image = JsonUtil.getString(
                    JsonUtil.getObject(feedItem, "badge"),
                    "image"
            );

            String badge_title = JsonUtil.getString(
                    JsonUtil.getObject(feedItem, "badge"),
                    "titleScreen"
            );

            String badge_description = JsonUtil.getString(
                    JsonUtil.getObject(feedItem, "badge"),
                    "subtitle"
            );

            ImageView imageBadge = (ImageView) view.findViewById(R.id.image_badge);
            if(imageBadge != null){

                imageBadge.setVisibility(View.VISIBLE);

                // Picasso loads asynchronously. The view is made visible first, so it appears
                // before the image arrives.
                Picasso.get()
                        .load(badge_image)
                        .into(imageBadge);

            }

        }
        else {

            ImageView imageBadge = (ImageView) view.findViewById(R.id.image_badge);
            if(imageBadge != null){
                imageBadge.setVisibility(View.GONE);
            }

        }

    }
    /**
     * Wires the settings control to a report-abuse flow: the login screen for logged-out users,
     * otherwise a yes/no confirmation dialog that sends the report.
     */
    private static  void setButtonSettings(final AppCompatActivity activity, View view, LinkedTreeMap feedItem, String source){

        // Read once at bind time and captured by the listener, so a tap reports the post this view
        // was last rendered with.
        final String feedHash = JsonUtil.getString(feedItem, "feedHash");


        final View linear_button_settings = (View) view.findViewById(R.id.linear_button_settings);
        if(linear_button_settings != null){

            linear_button_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {

                    // Logged-out users are sent to the login intro, and no dialog is shown.
                    if(!Profile.getProfile().isLogged()){
                        Intent intentLoginIntro = new Intent(activity, LoginIntroActivity.class);
                        activity.startActivity(intentLoginIntro);
                        return;
                    }
                    // Building a dialog on a finishing activity would attach a window to a dying
                    // activity, so the tap is ignored in that case.
                    if(!activity.isFinishing()) {

                        new AlertDialog.Builder(activity, R.style.TNAlertDialog)
                                .setTitle(R.string.attention)
                                .setMessage(activity.getString(R.string.are_you_sure_to_report_this_post))
                                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request runs asynchronously. The user sees a toast
                                        // for either outcome, and nothing on the card changes.
                                        ClientAPI.getSocialProtocol().reportAbuse(feedHash, "", new Callback<LinkedTreeMap>() {

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Log.e("report_abuse", error.getMessage(), error);
                                                Toast.makeText(activity, R.string.error_report_try_again, Toast.LENGTH_SHORT).show();

                                            }

                                            @Override
                                            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                                // logReport is recorded only after the server
                                                // answers successfully.
                                                Analytics.INSTANCE.logReport();
                                                Toast.makeText(activity, R.string.reported, Toast.LENGTH_SHORT).show();
                                                Log.d("report_abuse", "" + response.getStatus());
                                            }

                                        });
                                        // mealReport is recorded as soon as the request is sent,
                                        // whether or not it later succeeds.
                                        Analytics.INSTANCE.mealReport();
                                    }
                                }).show();
                    }


                }
            });
        }





    }
    /**
     * Wires the plain share and the Instagram share controls. Both build a ShareImage from the
     * same captured values and differ only in the final boolean and the analytics event.
     */
    private static  void setButtonShare(final AppCompatActivity activity, View view, final LinkedTreeMap feedItem, String source){

        Meal meal = Meal.valueOf(JsonUtil.getInt(feedItem, "meal", 0));

        String feedHash = JsonUtil.getString(feedItem, "feedHash");
        int feedItemId = JsonUtil.getInt(feedItem, "id", 0);

        // The float is truncated, not rounded. An energy of 523.8 gives a caption of "523 Kcal",
        // and a missing value gives "0 Kcal".
        int energy = (int)JsonUtil.getFloat(feedItem, "energy", 0);
        String caption = energy +" Kcal";

        String image = JsonUtil.getString(feedItem, "image");

        View linear_share = (View) view.findViewById(R.id.linear_share);
        if(linear_share != null){

            linear_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    // Sharing is refused with an offline alert when there is no connection, so
                    // ShareImage never starts without network.
                    if(TNUtil.INSTANCE.isOnline()) {
                        // Both share paths log the generic "intent" event first and then their own
                        // event.
                        Analytics.INSTANCE.share("intent");
                        Analytics.INSTANCE.share();
                        new ShareImage(activity, meal, feedItem, caption, image, false).execute();
                    }
                    else {
                        TNUtil.INSTANCE.alert(activity, activity.getString(R.string.error_offline_msg));
                    }
                }

            });

        }

        View linear_share_instagram = (View) view.findViewById(R.id.linear_share_instagram);
        if(linear_share_instagram != null){

            linear_share_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    if(TNUtil.INSTANCE.isOnline()) {
                        Analytics.INSTANCE.share("intent");
                        Analytics.INSTANCE.shareInstagram();
                        new ShareImage(activity, meal, feedItem, caption, image, true).execute();
                    }
                    else {
                        TNUtil.INSTANCE.alert(activity, activity.getString(R.string.error_offline_msg));
                    }
                }
            });

        }

    }

    /**
     * Shows the comment count and opens the post details from either comment control. Only the
     * boolean passed to goToDetailsComments differs between them.
     */
    private static void setComments(final AppCompatActivity activity, View view, final LinkedTreeMap feedItem, final int position, String source) {
        int commentsCount = JsonUtil.getInt(feedItem, "comments_count", 0);
        TextView textView = (TextView) view.findViewById(R.id.text_comments_number);
        if (textView != null) {

            // With comments_count 3 this shows "3 " followed by the localized label. A missing
            // count shows 0.
            textView.setText(commentsCount + " " + activity.getString(R.string.feed_details_commet));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    // Tapping the count text opens details without the keyboard.
                    goToDetailsComments(activity, feedItem, position, false);
                }

            });

        }

        ImageView imageView = (ImageView) view.findViewById(R.id.image_comment_ic);
        if (imageView != null) {

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonView) {

                    // Tapping the comment icon passes true, so the keyboard_opened flag asks for
                    // the keyboard.
                    goToDetailsComments(activity, feedItem, position, true);

                }

            });

        }


    }


    /**
     * Opens the post details through RouTN at "feed/<feedHash>", with a shared-element transition
     * from the image frame and, when the layout has one, the header card. The bundle carries the
     * fragment key, an internal flag, the hash and the item serialized as JSON.
     */
    static void goToDetails(AppCompatActivity activity, View view, LinkedTreeMap feedItem, int position) {
        int feedItemId = JsonUtil.getInt(feedItem, "id", 0);
        String feedHash = JsonUtil.getString(feedItem, "feedHash");

        View sharedImageView = view.findViewById(R.id.image_feed_frame);
        View sharedProfileView = view.findViewById(R.id.card_header_feed);

        Bundle args = new Bundle();
        args.putString("fragment_key", "FeedDetailsFragment");
        args.putBoolean("internal_key", true);
        args.putString("feed_hash", feedHash);

        // feed_data is added only when the item map exists, so the details screen may receive just
        // the hash.
        if (feedItem != null) {
            args.putString("feed_data", JsonUtil.toString(feedItem));
        }

        // The image frame pair is always included. The header pair is added only when that view
        // exists in this layout.
        Pair<View, String> p1 = Pair.create(sharedImageView, "feedImage");
        ActivityOptionsCompat options;
        if (sharedProfileView != null) {


            Pair<View, String> p2 = Pair.create(sharedProfileView, "feedProfile");
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);

        }
        else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

        }

        RouTN.route(activity, "feed/" + feedHash, args, options.toBundle());

    }

    /**
     * Routes to the same "feed/<feedHash>" path as goToDetails, but with no transition. It passes
     * the item JSON, the "details_position_comment" marker and the keyboard flag chosen by the
     * caller.
     */
    private static void goToDetailsComments(AppCompatActivity activity, LinkedTreeMap feedItem, int position, boolean openKeyboard){

        String feedHash = JsonUtil.getString(feedItem, "feedHash");
        int feedItemId = JsonUtil.getInt(feedItem, "id", 0);

        Bundle args = new Bundle();

        args.putString("feed_data", new Gson().toJson(feedItem));
        args.putString("details_position", "details_position_comment");
        args.putBoolean("keyboard_opened", openKeyboard);

        // With a null activity nothing is routed, though the bundle has already been built.
        if(activity != null) {
            RouTN.route(activity, "feed/" + feedHash, args);
        }

    }

    private static void goToDetailsImage(AppCompatActivity activity, View view, LinkedTreeMap feedItem, int position){

        String feedHash = JsonUtil.getString(feedItem, "feedHash");

        View sharedImageView = view.findViewById(R.id.image_feed);
        View sharedProfileView = (View) view.findViewById(R.id.card_header_feed);

        int feedItemId = JsonUtil.getInt(feedItem, "id", 0);

        ActivityOptionsCompat options = null;

        Pair<View, String> pairs = Pair.create(sharedImageView, "feedImage");
        Pair<View, String> pairs2 = Pair.create(sharedProfileView, "feedProfile");

        if(sharedImageView != null && sharedProfileView != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    pairs,
                    pairs2
            );
        }

        Bundle args = new Bundle();

        args.putString("feed_data", new Gson().toJson(feedItem));
        args.putString("details_position", "details_position_comment");

        if(sharedImageView != null && sharedProfileView != null) {
            RouTN.route(activity, "feed/" + feedHash, args, options.toBundle());
        }
        else {
            RouTN.route(activity, "feed/" + feedHash, args);

        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof FeedDetailsFragment)) {

                if(options != null) {
                    RouTN.route(activity, "feed/" + feedHash, args, options.toBundle());
                }
                else {
                    RouTN.route(activity, "feed/" + feedHash, args);

                }

            }
        }

    }

    /**
     * Fills the text parts of the card (meal name, place and address, energy, comment) and makes
     * the whole card open the details screen.
     */
    private static void setPostDetails(final AppCompatActivity activity, View view, LinkedTreeMap feedItem, int position, String source) {
        String comment = JsonUtil.getString(feedItem, "comment");
        String place = JsonUtil.getString(feedItem, "place");
        String address = JsonUtil.getString(feedItem, "address");


        Meal meal = Meal.valueOf(JsonUtil.getInt(feedItem, "meal", 0));
        // The default here is null, so a missing description can be told apart from a present one
        // and the meal's own title is used instead.
        String meal_description = JsonUtil.getString(feedItem, "meal_description", null);
        int energy = (int) JsonUtil.getFloat(feedItem, "energy", 0);

        TextView mealName = (TextView) view.findViewById(R.id.text_meal);
        // A non-null meal_description always wins, even an empty one. Only when it is absent does
        // the title of the Meal derived from the "meal" code show.
        if (mealName != null && meal_description != null) {
            mealName.setText(meal_description);
        } else if (mealName != null) {
            mealName.setText(meal.getTitle());
        }

        TextView placeName = (TextView) view.findViewById(R.id.text_place_address);
        TextView addressName = (TextView) view.findViewById(R.id.text_address);

        LinearLayout linearPlaceAddress = (LinearLayout) view.findViewById(R.id.linear_place_address);
        // The place block is shown only for a non-empty place. Inside it, the address row is shown
        // only for a non-empty address, so an address without a place is never shown.
        if (linearPlaceAddress != null) {

            if (place != null && !place.isEmpty()) {
                linearPlaceAddress.setVisibility(View.VISIBLE);
                placeName.setText(place);

                if (address != null && !address.isEmpty()) {
                    addressName.setText(address);
                    addressName.setVisibility(View.VISIBLE);
                } else {

                    addressName.setVisibility(View.GONE);

                }


            } else {

                linearPlaceAddress.setVisibility(View.GONE);

            }

        }

        TextView textEnergy = (TextView) view.findViewById(R.id.text_meal_energy);
        if (textEnergy != null) {

            // The check runs on the truncated value, so an energy of 0.6 becomes 0 and hides the
            // row. An energy of 350 shows 350 followed by the kcal string.
            if (energy != 0) {
                textEnergy.setVisibility(View.VISIBLE);
                textEnergy.setText(energy + activity.getString(R.string.kcal));
            } else {
                textEnergy.setVisibility(View.GONE);
            }

        }

        LinearLayout linearLayoutComment = (LinearLayout) view.findViewById(R.id.linear_comment);
        TextView textComment = (TextView) view.findViewById(R.id.text_comment);
        if(textComment != null && linearLayoutComment != null){

            // Only null hides the comment block. An empty string still shows the block with no
            // text.
            if (comment != null) {

                linearLayoutComment.setVisibility(View.VISIBLE);
                textComment.setText(comment);

            } else {

                linearLayoutComment.setVisibility(View.GONE);

            }

        }
        final View cardMeal = (View) view.findViewById(R.id.cardMeal);
        if (cardMeal != null){
            cardMeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The first tap routes to details and then clears the card's own listener, so
                    // further taps do not route again until render sets it once more.
                    goToDetails(activity, view, feedItem, position);
                    cardMeal.setOnClickListener(null);

                }
            });
        }

    }

    /**
     * Sets the icons and listeners of both like controls (the header heart and the bottom button)
     * from the map's "liked" flag, and the likes count text from "likes_count".
     */
    private static void updateLikeButton(AppCompatActivity activity, View view, LinkedTreeMap feedItem, boolean openOnTap, int position, String source, OnDataChangedListener onDataChangedListener) {
        ImageView imageFeedLike = (ImageView) view.findViewById(R.id.image_like);
        ImageView buttonFeedLikeBottom = (ImageView) view.findViewById(R.id.button_like);
        TextView textLikes = (TextView) view.findViewById(R.id.text_likes_number);

        // These values come from the map that processLike edits before calling here, so they
        // already show the optimistic state.
        boolean liked = JsonUtil.getBoolean(feedItem, "liked", false);
        int likesCount = JsonUtil.getInt(feedItem, "likes_count", 0);

        // Logged-out users get outline icons that open the login screen for a result (request code
        // 11). The likes count text and its click handler below are still set for this item.
        if (!Profile.getProfile().isLogged()) {
            if (imageFeedLike != null) {
                imageFeedLike.setImageResource(R.drawable.ic_heart_outline);
                imageFeedLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View buttonView) {
                        Intent intentLoginIntro = new Intent(activity, LoginIntroActivity.class);
                        activity.startActivityForResult(intentLoginIntro, 11);
                    }
                });
            }

            if (buttonFeedLikeBottom != null) {
                buttonFeedLikeBottom.setImageResource(R.drawable.button_feed_card_like_off);
                buttonFeedLikeBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View buttonView) {
                        Intent intentLoginIntro = new Intent(activity, LoginIntroActivity.class);
                        activity.startActivityForResult(intentLoginIntro, 11);
                    }
                });
            }

        } else {

            // When logged in, all four listeners are the same: processLike decides from the map
            // whether to like or unlike. Only the icons differ between the liked and unliked
            // branches.
            if (liked == true) {

                if (imageFeedLike != null) {

                    imageFeedLike.setImageResource(R.drawable.ic_like_on_red);
                    imageFeedLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {

                            // The same "like" event is sent for both liking and unliking.
                            AnalyticsEvents.sendEvent("feed_meal", "like", source, 1L);
                            processLike(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);

                        }
                    });

                }

                if (buttonFeedLikeBottom != null) {

                    buttonFeedLikeBottom.setImageResource(R.drawable.button_feed_card_like_on);
                    buttonFeedLikeBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {

                            AnalyticsEvents.sendEvent("feed_meal", "like", source, 1L);
                            processLike(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);

                        }
                    });

                }

            }
            else {

                if (imageFeedLike != null) {

                    imageFeedLike.setImageResource(R.drawable.ic_heart_outline);
                    imageFeedLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {

                            AnalyticsEvents.sendEvent("feed_meal", "like", source, 1L);
                            processLike(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);

                        }
                    });

                }

                if (buttonFeedLikeBottom != null) {

                    buttonFeedLikeBottom.setImageResource(R.drawable.button_feed_card_like_off);
                    buttonFeedLikeBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {

                            AnalyticsEvents.sendEvent("feed_meal", "like", source, 1L);
                            processLike(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);

                        }
                    });

                }

            }


        }


        // The count text is set whether or not the user is logged in. Tapping it opens the likes
        // list for this post's hash.
        if (textLikes != null) {

            // With likes_count 12 this shows "12 " followed by the localized likes label.
            textLikes.setText(likesCount + " " + activity.getString(R.string.likes));

            textLikes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FeedDetailsLikesFragment.open(activity, JsonUtil.getString(feedItem, "feedHash"));
                }

            });

        }


    }

    /**
     * Toggles the like state optimistically. It flips "liked", moves "likes_count" by one,
     * notifies the listener and re-renders before the request returns. For example, liked true
     * with a count of 10 becomes false with 9 while the unlike is sent; if it fails, the map goes
     * back to true with 10, and the listener and view are refreshed again.
     */
    static void processLike(final AppCompatActivity activity, final View view, final LinkedTreeMap feedItem, final boolean openOnTap, int position, String source, final OnDataChangedListener onDataChangedListener) {

        final String feedHash = JsonUtil.getString(feedItem, "feedHash");
        boolean liked = JsonUtil.getBoolean(feedItem, "liked", false);
        // Captured before the toggle, so each failure callback restores the exact original count
        // rather than adding or subtracting again.
        final int likesCount = JsonUtil.getInt(feedItem, "likes_count", 0);

        final int feedItemId = JsonUtil.getInt(feedItem, "id", 0);

        if (liked == true) {

            // The map is changed before the request so the steps after the if/else already render
            // the new state.
            feedItem.put("liked", false);
            feedItem.put("likes_count", likesCount - 1);

            // The empty string is passed as the second argument exactly as in the like call below.
            ClientAPI.getSocialProtocol().unlikeFeedItem(feedHash, "", new Callback<LinkedTreeMap>() {
                @Override
                public void success(LinkedTreeMap linkedTreeMap, Response response) {

                    JsonUtil.getBoolean(linkedTreeMap, "success", false);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Uses the captured activity for the toast, while the like failure below uses
                    // the application context.
                    Toast.makeText(activity, R.string.msg_could_not_complete_action, Toast.LENGTH_SHORT).show();

                    /**
                     * deu pau
                     * reverter
                     */

                    feedItem.put("liked", true);
                    feedItem.put("likes_count", likesCount);

                    if (onDataChangedListener != null) {
                        onDataChangedListener.onDataChanged(feedItem);
                    }

                    // render below also calls updateLikeButton, so the like controls are bound
                    // twice on each rollback.
                    updateLikeButton(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);
                    render(activity, view, feedItem, openOnTap, 400, position, source, onDataChangedListener);
                }

            });
            // The unlike is recorded when the request is sent, not when it succeeds.
            Analytics.INSTANCE.mealUnlike();

        }
        else {

            // The local like counter goes up before the request, and a later failure does not take
            // it back.
            RateHelper.incrementLikesNumber(activity);
            feedItem.put("liked", true);
            feedItem.put("likes_count", likesCount + 1);

            ClientAPI.getSocialProtocol().likeFeedItem(feedHash, "", new Callback<LinkedTreeMap>() {
                @Override
                public void success(LinkedTreeMap linkedTreeMap, Response response) {

                    // mealLike is recorded only when the response body has "success" set to true.
                    // A missing key counts as false.
                    boolean success = JsonUtil.getBoolean(linkedTreeMap, "success", false);

                    if (success) {

                        Analytics.INSTANCE.mealLike();

                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    Toast.makeText(ValsaTroApplication.context, R.string.msg_could_not_complete_action, Toast.LENGTH_SHORT).show();

                    Log.d("TN-LIKE", "Failure: " + retrofitError);

                    /**
                     * deu pau
                     * reverter
                     */

                    feedItem.put("liked", false);
                    feedItem.put("likes_count", likesCount);

                    if (onDataChangedListener != null) {
                        onDataChangedListener.onDataChanged(feedItem);
                    }

                    updateLikeButton(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);
                    render(activity, view, feedItem, openOnTap, 400, position, source, onDataChangedListener);
                }

            });

        }

        // These steps run right after the request is dispatched, in both branches, so the user
        // sees the toggled state without waiting for the network.
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(feedItem);
        }

        updateLikeButton(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);
        // Re-rendering rebuilds every listener from the changed map. The next tap therefore
        // toggles back from the new state.
        render(activity, view, feedItem, openOnTap, 400, position, source, onDataChangedListener);

    }

    private static String getImageUrl(String img) {
        return StorageHandler.get(ValsaTroApplication.context, "meals").getUrl(img + ".jpg");
    }


    /**
     * Binds the whole card. It loads the photo, sets up gestures on it (a delayed single tap that
     * opens details, and a double tap that likes or unlikes with a growing heart animation), then
     * calls the helpers in turn. It is called again by processLike to refresh the same view.
     */
    public static void render(final AppCompatActivity activity, final View view, final LinkedTreeMap feedItem, final boolean openOnTap, int tap, final int position, final String source, final OnDataChangedListener onDataChangedListener) {

        ImageView imageFeed = (ImageView) view.findViewById(R.id.image_feed);
        final ImageView imageViewHeart = (ImageView) view.findViewById(R.id.image_like_animation);
        final View progressBar = view.findViewById(R.id.progressBar);

        String feedHash = JsonUtil.getString(feedItem, "feedHash");


        String image = JsonUtil.getString(feedItem, "image");

        final boolean liked = JsonUtil.getBoolean(feedItem, "liked", false);
        final int feedItemId = JsonUtil.getInt(feedItem, "id", 0);


        // Without both the image view and a URL, no photo is loaded and no gestures are attached.
        // Only a debug line is logged.
        if (imageFeed != null && image != null) {
            Picasso.get()
                    .load(image)
                    .into(imageFeed, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            // The progress bar is hidden whether loading succeeds or fails, so it
                            // never stays on screen after Picasso finishes.
                            if(progressBar != null) progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(Exception e) {

                            // On failure only the content description changes. The image view
                            // keeps whatever it showed before.
                            imageFeed.setContentDescription(activity.getString(R.string.do_not_upload_photo));

                            if(progressBar != null) progressBar.setVisibility(View.GONE);

                        }

                    });
            imageFeed.setOnTouchListener(new View.OnTouchListener() {

                // A new detector and Handler are built on each render. The no-argument Handler
                // posts to the looper of the thread that ran render.
                private GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                    private Handler handler = new Handler();
                    private int singleTapDelay = 200;
                    private Runnable runnable = new Runnable() {
                        public void run() {

                            // openOnTap is checked again when the delayed tap fires.
                            if(openOnTap) {
                                goToDetails(activity, view, feedItem, position);
                            }

                        }
                    };
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {

                        // With openOnTap false no tap is posted, so a double tap has nothing to
                        // cancel.
                        if (!openOnTap) {
                            return false;
                        }

                        // delay the single tap so a double tap can cancel it
                        return handler.postDelayed(runnable, singleTapDelay);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        // Without the heart view, double taps are ignored entirely. They return
                        // before removeCallbacks, so a pending single tap still opens details.
                        if(imageViewHeart == null) {
                            return false;
                        }

                        handler.removeCallbacks(runnable);

                        // For logged-out users a double tap only cancels the pending single tap.
                        // It does not like the post and does not prompt for login.
                        if (!Profile.getProfile().isLogged()) {
                            return super.onDoubleTap(e);
                        }

                        // liked is the value captured at this render, taken before processLike
                        // flips it. A liked post shows the broken heart because the double tap is
                        // about to unlike it.
                        if(liked) {
                            imageViewHeart.setImageResource(R.drawable.heart_broken);
                        }
                        else {
                            imageViewHeart.setImageResource(R.drawable.ic_filled_heart);
                        }

                        // processLike re-renders this view right away, replacing this touch
                        // listener. The animation below keeps working through the captured heart
                        // view and params.
                        processLike(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);
                        imageViewHeart.setVisibility(View.VISIBLE);
                        final ViewGroup.LayoutParams params = imageViewHeart.getLayoutParams();


                        // The size is reset to 48dp before each animation, so a repeated double
                        // tap restarts from the small size.
                        params.height = ViewUtils.dpToPx(48);
                        params.width = ViewUtils.dpToPx(48);

                        imageViewHeart.setLayoutParams(params);

                        Animation a = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {

                                // The side grows from 48dp to 128dp. At interpolatedTime 0.5 it is
                                // 48 + 40 = 88dp. Math.round on a float yields an int for dpToPx.
                                params.height = ViewUtils.dpToPx(Math.round(48 + (80 * interpolatedTime)));
                                params.width = ViewUtils.dpToPx(Math.round(48 + (80 * interpolatedTime)));
                                imageViewHeart.setLayoutParams(params);

                            }

                        };


                        a.setDuration(700);
                        // The overshoot interpolator briefly passes 1.0, so the heart grows a
                        // little past 128dp before settling.
                        a.setInterpolator(new OvershootInterpolator());
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding the heart at the end leaves it ready to appear again on
                                // the next double tap.
                                imageViewHeart.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // The animation is started on the card view, but applyTransformation never
                        // touches the Transformation. Only the heart's layout params change, and
                        // the card itself is not moved or scaled.
                        view.startAnimation(a);

                        return super.onDoubleTap(e);
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning true consumes every touch on the image, so the detector is the
                    // only thing reacting to touches there.
                    return true;
                }
            });
        } else {
            Log.d("TN-FEED", "Post sem foto");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                Log.d("Teste", "clicou");
            }

        });

        // Each helper reads the current map independently, so calling render again shows any
        // change processLike made to the map.
        updateLikeButton(activity, view, feedItem, openOnTap, position, source, onDataChangedListener);

        setButtonSettings(activity, view, feedItem, source);

        setButtonShare(activity, view, feedItem, source);

        setComments(activity, view, feedItem, position, source);

        setPostDetails(activity, view, feedItem, position, source);

        // The badge is set last, and its else branch hides a badge left over from an earlier
        // render of this view.
        setImageBadge(activity, view, feedItem, source);

    }


}
