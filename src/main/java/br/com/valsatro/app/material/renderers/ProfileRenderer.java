/*
 * Fills a profile card from a JSON-derived map: the goal or badge header, name, avatar, counters,
 * follow button and up to three preview images. Each widget is looked up by id and skipped when
 * the inflated layout lacks it, so the one render method serves several card layouts. The map is
 * the only state and is mutated in place by updateFollow, so any other holder of it sees the new
 * "following" flag and followers count. Follow clicks change the map first, call render again on
 * the same view to redraw, and only then call the social API; a failed call reverts the map and
 * redraws once more.
 */
package br.com.valsatro.app.material.renderers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.event.UpdateEvent;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.ProfileFollowersFragment;
import br.com.valsatro.app.material.screens.ProfileFollowingsFragment;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.util.CircleTransform;
import br.com.valsatro.app.util.ColorUtil;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.RateHelper;
import br.com.valsatro.app.util.TNtextUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileRenderer {
    /**
     * Compares the map's "id", read as 0 when absent, with the id of the profile held by
     * Profile.getProfile().
     */
    private static boolean isCurrentUser(LinkedTreeMap map) {
        return JsonUtil.getInt(map, "id", 0) == Profile.getProfile().id;
    }

    /**
     * defaultOnClick makes the whole header open the profile; canFollow false hides the follow
     * button; isFollowingTabBottomNav true makes follow clicks toggle only the map, with no login
     * check or network call. The follow listeners call this method again with the same arguments,
     * so every branch below must set its widgets fully from the map on each call.
     */
    public static void render(final AppCompatActivity activity, final View view,
                              final LinkedTreeMap map, boolean defaultOnClick,
                              boolean canFollow, boolean isFollowingTabBottomNav) {
        final int profileId = JsonUtil.getInt(map, "id", 0);
        String name = JsonUtil.getString(map, "name");
        String image = JsonUtil.getString(map, "image");
        String generalGoalStr = JsonUtil.getString(map, "general_goal");
        // generalGoal can be null, and the goal text is then set to null rather than left as it
        // was.
        GeneralGoal generalGoal = GeneralGoal.fromDatabaseString(generalGoalStr);

        TextView text_goal = view.findViewById(R.id.text_goal_header_card_feed_profile);
        TextView text_legend = view.findViewById(R.id.text_subtitle_header_card_feed_profile);
        ImageView image_badge = view.findViewById(R.id.image_header_card_feed_profile_badge);

        // With a badge, its titleScreen replaces the goal text and turns it green. Without a
        // titleScreen the goal text is shown, but its color is not set here, so it keeps whatever
        // color the view already had.
        if (JsonUtil.hasValue(map, "badge")) {
            if (JsonUtil.hasValue(JsonUtil.getObject(map, "badge"), "titleScreen")) {

                String title = JsonUtil.getString(JsonUtil.getObject(map, "badge"), "titleScreen");
                if (text_goal != null) {
                    text_goal.setText(TNtextUtil.Companion.setTNText(title));
                    text_goal.setTextColor(activity.getResources().getColor(R.color.success_green));
                }
            } else {
                if (text_goal != null) {
                    text_goal.setText(generalGoal == null ? null : TNtextUtil.Companion.setTNText(generalGoal.toString()));
                }
            }

            // A badge subtitle is shown in the primary color; otherwise the legend is cleared so
            // text from an earlier render does not remain.
            if (JsonUtil.hasValue(JsonUtil.getObject(map, "badge"), "subtitle")) {

                String subtitle = JsonUtil.getString(JsonUtil.getObject(map, "badge"), "subtitle");
                if (text_legend != null) {
                    text_legend.setText(TNtextUtil.Companion.setTNText(subtitle));
                    text_legend.setTextColor(activity.getResources().getColor(R.color.my_primary));
                }
            } else {
                if (text_legend != null) {
                    text_legend.setText("");
                }
            }

            // The badge image is shown only when the badge has an "image" entry; otherwise the
            // view is hidden.
            if (JsonUtil.hasValue(JsonUtil.getObject(map, "badge"), "image")) {

                String imgURL = JsonUtil.getString(JsonUtil.getObject(map, "badge"), "image");
                if (image_badge != null) {
                    Picasso.get()
                            .load(imgURL)
                            .into(image_badge);
                    image_badge.setVisibility(View.VISIBLE);
                }
            } else {
                if (image_badge != null) {
                    image_badge.setVisibility(View.GONE);
                }
            }
        } else { // no badge
            if (text_legend != null) {
                text_legend.setText("");
            }
            if (image_badge != null) {
                image_badge.setVisibility(View.GONE);
            }
            if (text_goal != null) {
                text_goal.setText(generalGoal == null ? null : TNtextUtil.Companion.setTNText(generalGoal.toString()));
                text_goal.setTextColor(activity.getResources().getColor(R.color.my_primary_dark));
            }
        }

        TextView text_name = view.findViewById(R.id.text_name_header_card_feed_profile);
        if (text_name != null) {
            text_name.setText(TNtextUtil.Companion.setTNText(name));
        }

        // image
        ImageView image_profile = view.findViewById(R.id.image_header_card_feed_profile);
        if (image_profile != null) {
            // The current user's avatar routes to "profile_new" with no extras. Any other profile
            // routes to "profile/<id>", with the whole map serialized by Gson under "profileData",
            // e.g. "profile/42".
            image_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profileId == Profile.getProfile().id) {
                        RouTN.route(activity, "profile_new");
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("profileData", new Gson().toJson(map));
                        RouTN.route(activity, "profile/" + profileId, extras);
                    }

                }
            });
        }

        // For the current user the avatar comes from the Profile singleton, not from the map's
        // "image". Glide is told to skip both the disk and the memory cache, so the picture is
        // fetched again on each render. The transparent filter clears the tint for a real photo,
        // and the primary-light tint is applied only to the placeholder avatar.
        if (image_profile != null) {
            if (isCurrentUser(map)) {
                if (Profile.getProfile().image) {
                    ColorUtil.setColorFilterTransparent(image_profile);
                    RequestBuilder<Drawable> requestBuilder = Glide
                            .with(activity)
                            .load(Profile.getProfile().profileImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    requestBuilder.apply(RequestOptions.circleCropTransform()).into(image_profile);
                } else {
                    ColorUtil.setColorFilterMyPrimaryLight(image_profile);
                    Picasso
                            .get()
                            .load(R.drawable.avatar)
                            .transform(new CircleTransform())
                            .into(image_profile);
                }
            } else {
                // A null or empty "image" falls back to the tinted avatar resource, set directly
                // without the circle transform.
                if (image != null && !image.isEmpty()) {
                    ColorUtil.setColorFilterTransparent(image_profile);
                    Picasso.get()
                            .load(image)
                            .transform(new CircleTransform())
                            .into(image_profile);
                } else {
                    ColorUtil.setColorFilterMyPrimaryLight(image_profile);
                    image_profile.setImageResource(R.drawable.avatar);
                }
            }
        }

        // Unlike the avatar, the header always routes to "profile/<id>", even when the card shows
        // the current user.
        if (defaultOnClick) {
            View header = view.findViewById(R.id.card_header_feed);
            if (header != null) {
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("profileData", new Gson().toJson(map));
                        RouTN.route(activity, "profile/" + profileId, extras);
                    }
                });
            }
        }

        // numbers
        TextView text_publications_number = view.findViewById(R.id.text_publications_number);
        // Missing counts show as 0, and the empty-string concatenation turns the int into text.
        if (text_publications_number != null) {
            text_publications_number.setText(TNtextUtil.Companion.setTNText(JsonUtil.getInt(map, "items_count", 0) + ""));
        }

        TextView text_followers_number = view.findViewById(R.id.text_followers_number);
        if (text_followers_number != null) {
            text_followers_number.setText(TNtextUtil.Companion.setTNText(JsonUtil.getInt(map, "followers_count", 0) + ""));
        }

        // Both the followers and followings buttons pass the profile id and the same map to their
        // fragment's open method.
        View followers_button = view.findViewById(R.id.followers_button);
        if (followers_button != null) {
            followers_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFollowersFragment.open(activity, profileId, map);
                }
            });
        }

        View followings_button = view.findViewById(R.id.followings_button);
        if (followings_button != null) {
            followings_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFollowingsFragment.open(activity, profileId, map);
                }
            });
        }

        TextView text_following_number = view.findViewById(R.id.text_following_number);
        if (text_following_number != null) {
            text_following_number.setText(TNtextUtil.Companion.setTNText(JsonUtil.getInt(map, "followings_count", 0) + ""));
        }

        final Button button_follow = view.findViewById(R.id.button_follow);
        final View linear_button_follow = view.findViewById(R.id.linear_button_follow);
        // With canFollow false only the button itself is hidden; linear_button_follow keeps its
        // current visibility.
        if (button_follow != null) {
            if (canFollow) {
                // Network mode: the card of the current user hides the button and its container.
                // Any other profile shows it green with the "following" text when "following" is
                // true, and gray with "follow" otherwise; a missing key counts as not following.
                if (isFollowingTabBottomNav == false) {
                    if (isCurrentUser(map)) {
                        button_follow.setVisibility(View.GONE);
                        if (linear_button_follow != null) {
                            linear_button_follow.setVisibility(View.GONE);
                        }
                    } else {
                        button_follow.setVisibility(View.VISIBLE);
                        if (linear_button_follow != null) {
                            linear_button_follow.setVisibility(View.VISIBLE);
                        }
                        if (JsonUtil.getBoolean(map, "following", false)) {
                            button_follow.setTextColor(activity.getResources().getColor(R.color.success_green));
                            button_follow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stroked_green_button));
                            button_follow.setText(R.string.following);
                        } else {
                            button_follow.setTextColor(activity.getResources().getColor(R.color.gray));
                            button_follow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stroked_gray_button));
                            button_follow.setText(R.string.follow);
                        }
                    }

                    // The listener is attached even when the button is hidden for the current
                    // user. A user who is not logged in is sent to LoginIntroActivity, and the map
                    // is left unchanged.
                    button_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Profile.getProfile().isLogged()) {
                                activity.startActivity(new Intent(activity, LoginIntroActivity.class));
                                return;
                            }

                            // Unfollow order: an UpdateEvent is posted, then the map is updated
                            // and redrawn, then the API is called. Inside success, the parameter
                            // map is the server response and hides the card's map; failure has no
                            // such parameter, so its map is the card's map. For example, with
                            // following true and followers_count 10, a click gives false and 9; a
                            // failure restores true and 10. The revert goes through updateFollow,
                            // so it also sends the opposite analytics event, and it posts no
                            // UpdateEvent.
                            if (JsonUtil.getBoolean(map, "following", false)) {
                                EventBus.getDefault().post(new UpdateEvent("profile", "unfollow", JsonUtil.getInt(map, "id", 0)));
                                updateFollow(map, false);
                                render(activity, view, map, defaultOnClick, canFollow, isFollowingTabBottomNav);
                                ClientAPI.getSocialProtocol().unfollowProfile(JsonUtil.getInt(map, "id", 0), "", new Callback<LinkedTreeMap>() {
                                    @Override
                                    public void success(LinkedTreeMap map, Response response) {
                                        if (JsonUtil.getBoolean(map, "success", false)) {
                                            Analytics.INSTANCE.profileUnfollow();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(activity, R.string.msg_could_not_complete_action, Toast.LENGTH_SHORT).show();
                                        updateFollow(map, true);
                                        render(activity, view, map, defaultOnClick, canFollow, isFollowingTabBottomNav);
                                    }
                                });
                            } else {
                                // Follow mirrors unfollow and also calls
                                // RateHelper.incrementFollowersNumber before the map is changed. A
                                // failed call sets following back to false and lowers the count
                                // again.
                                EventBus.getDefault().post(new UpdateEvent("profile", "follow", JsonUtil.getInt(map, "id", 0)));
                                RateHelper.incrementFollowersNumber(activity);
                                updateFollow(map, true);
                                render(activity, view, map, defaultOnClick, canFollow, isFollowingTabBottomNav);
                                ClientAPI.getSocialProtocol().followProfile(JsonUtil.getInt(map, "id", 0), "", new Callback<LinkedTreeMap>() {
                                    @Override
                                    public void success(LinkedTreeMap map, Response response) {
                                        if (JsonUtil.getBoolean(map, "success", false)) {
                                            Analytics.INSTANCE.profileFollow();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(activity, R.string.msg_could_not_complete_action, Toast.LENGTH_SHORT).show();
                                        updateFollow(map, false);
                                        render(activity, view, map, defaultOnClick, canFollow, isFollowingTabBottomNav);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Tab mode looks the same as network mode, but here the listener is attached
                    // only for other profiles.
                    if (isCurrentUser(map)) {
                        button_follow.setVisibility(View.GONE);
                        if (linear_button_follow != null) {
                            linear_button_follow.setVisibility(View.GONE);
                        }
                    } else {
                        button_follow.setVisibility(View.VISIBLE);
                        if (linear_button_follow != null) {
                            linear_button_follow.setVisibility(View.VISIBLE);
                        }
                        if (JsonUtil.getBoolean(map, "following", false)) {
                            button_follow.setTextColor(activity.getResources().getColor(R.color.success_green));
                            button_follow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stroked_green_button));
                            button_follow.setText(R.string.following);
                        } else {
                            button_follow.setTextColor(activity.getResources().getColor(R.color.gray));
                            button_follow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stroked_gray_button));
                            button_follow.setText(R.string.follow);
                        }

                        button_follow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A missing "following" key defaults to true here, so the first
                                // click stores false. Only the map changes and the card is
                                // redrawn: no login check, API call or UpdateEvent.
                                if (JsonUtil.getBoolean(map, "following", true)) {
                                    updateFollow(map, false);

                                } else {
                                    updateFollow(map, true);
                                }
                                render(activity, view, map, defaultOnClick, canFollow, isFollowingTabBottomNav);
                            }
                        });
                    }
                }
            } else {
                // Hiding the button also leaves its old click listener attached.
                button_follow.setVisibility(View.GONE);
            }
        }

        // Up to three preview images are loaded, each resized to 50 by 60. Slots beyond the list
        // size are neither loaded nor cleared. A null or empty list hides the images container.
        List<String> images = JsonUtil.getStringList(map, "images");
        if (images != null && images.size() != 0) {
            if (view.findViewById(R.id.images) != null) {
                view.findViewById(R.id.images).setVisibility(View.VISIBLE);
            }

            if (view.findViewById(R.id.image_1) != null) {
                Picasso.get()
                        .load(images.get(0))
                        .resize(50, 60)
                        .into((ImageView) view.findViewById(R.id.image_1));
            }

            if (images.size() > 1 && view.findViewById(R.id.image_2) != null) {
                Picasso.get()
                        .load(images.get(1))
                        .resize(50, 60)
                        .into((ImageView) view.findViewById(R.id.image_2));
            }

            if (images.size() > 2 && view.findViewById(R.id.image_3) != null) {
                Picasso.get()
                        .load(images.get(2))
                        .resize(50, 60)
                        .into((ImageView) view.findViewById(R.id.image_3));
            }
        } else {
            if (view.findViewById(R.id.images) != null) {
                view.findViewById(R.id.images).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets "following" and moves followers_count by one, then sends an analytics event. A missing
     * count reads as 0 when following, giving 1, and as 1 when unfollowing, giving 0. A stored 0
     * that is unfollowed becomes -1.
     */
    public static void updateFollow(LinkedTreeMap map, boolean follow) {
        map.put("following", follow);

        if (follow) {
            map.put("followers_count", JsonUtil.getInt(map, "followers_count", 0) + 1);
            AnalyticsEvents.sendEvent("feed_profile", "follow");
        } else {
            map.put("followers_count", JsonUtil.getInt(map, "followers_count", 1) - 1);
            AnalyticsEvents.sendEvent("feed_profile", "unfollow");
        }
    }
}
