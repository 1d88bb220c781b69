/*
 * A wizard step that suggests users to follow, in groups. When online, selectCurrent fetches the
 * suggestions over HTTP, parses them on the network thread and posts view building to the UI
 * thread. The rows rendered there are collected in suggestedUsers, each with a "following" flag.
 * confirm later reads those flags and sends one mass-follow request. If the server reports failure
 * or the device is offline, the step advances by clicking next. A successful reply with no groups
 * finishes the activity instead.
 */
package br.com.valsatro.app.activity.login.questions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowFriendsActivity extends WizardActivity {

    private LinearLayout myFriends;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on every confirm from the current flags.
     */
    private List<Integer> followersIds;
    /**
     * Filled by addRow as rows are rendered and reset by selectCurrent, so it only holds the last
     * fetched set.
     */
    private List<LinkedTreeMap> suggestedUsers = new ArrayList<>();

    /**
     * Adds a subheader with the group name, then one row per user in the group's "users" list.
     */
    private void addGroup(LinkedTreeMap groupMap) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewGroup = inflater.inflate(R.layout.menu_subheader, null);
        ((TextView) viewGroup.findViewById(R.id.menu_subheader_label)).setText(JsonUtil.getString(groupMap, "name"));
        myFriends.addView(viewGroup);
        List<LinkedTreeMap> linkedTreeMaps = JsonUtil.getList(groupMap, "users");
        for (int i = 0; i < linkedTreeMaps.size(); i++) {
            LinkedTreeMap linkedTreeMap = linkedTreeMaps.get(i);
            // Only the last row of each group hides its divider; with three users, only index 2
            // does.
            addRow(linkedTreeMap, i == linkedTreeMaps.size() - 1);
        }
    }

    /**
     * Users flagged "default" are preselected: "following" is set before rendering, and the row's
     * toggle changes it.
     */
    private void addRow(LinkedTreeMap userMap, boolean last) {

        suggestedUsers.add(userMap);
        // A user without a "default" key starts unselected.
        userMap.put("following", JsonUtil.getBoolean(userMap, "default", false));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.header_card_feed, null);
        if (last) {
            view.findViewById(R.id.linear_divisor).setVisibility(View.GONE);
        }
        ProfileRenderer.render(this, view, userMap, false, true, true);
        myFriends.addView(view);
    }

    /**
     * Adds a padded text row at the current end of the list. Its text passes through TNtextUtil
     * formatting first.
     */
    private void addTitleRow(String text) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.padded_text, null);
        ((TextView) view.findViewById(R.id.content)).setText(TNtextUtil.Companion.setTNText(text));
        myFriends.addView(view);
    }

    /**
     * Always returns true, so the wizard advances whatever the request outcome. The result is only
     * logged. The rows still ticked are followed; none ticked sends nothing. A missing id is sent
     * as -1.
     */
    @Override
    boolean confirm() {
        followersIds = new ArrayList<>();
        for (LinkedTreeMap userMap : suggestedUsers) {
            if (JsonUtil.getBoolean(userMap, "following", false)) {
                followersIds.add(JsonUtil.getInt(userMap, "id", -1));
            }
        }
        if (followersIds.isEmpty()) {
            return true;
        }
        // Sends a single payload of the form {"user_ids": [...]}, one request for all ticked
        // users.
        Map<String, Object> data = new LinkedTreeMap<>();
        data.put("user_ids", followersIds);
        // Asynchronous: confirm returns before the server answers, so the step never waits for it.
        ClientAPI.getSocialProtocol().massFollow(data, new Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                Log.i("suggest_follows", "funcionou");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("suggest_follows", error.getMessage(), error);
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the first-time flag as soon as this step is created.
        TNUtil.setFirstTime(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_follow_friends);
    }

    /**
     * When offline, the step is skipped by pressing next. The suggestions are reset on every call.
     */
    @Override
    void selectCurrent() {

        if (TNUtil.isOnline()) {
            // The container and list are looked up and reset on each call, before the request
            // starts.
            myFriends = findViewById(R.id.linear_more_followers_and_friends);
            suggestedUsers = new ArrayList<>();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_suggestions));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // OkHttp runs these callbacks on a background thread, so every view change is posted
            // through runOnUiThread.
            ClientAPI.getUrlSocial("profile/suggest_follows_in_groups", new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("suggest_follows", e.getMessage(), e);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    // A reply without a true "success" field takes the else branch and skips the
                    // step.
                    LinkedTreeMap map = JsonUtil.fromString(response.body().string());
                    if (JsonUtil.getBoolean(map, "success", false)) {
                        final String message = JsonUtil.getString(map, "message");
                        // The message is optional; without it the title row is left out.
                        if (message != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addTitleRow(message);
                                }
                            });
                        }
                        final List<LinkedTreeMap> list = JsonUtil.getList(map, "groups");
                        // A null or empty group list finishes the activity instead of pressing
                        // next.
                        if (list != null && list.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (LinkedTreeMap g : list) {
                                        addGroup(g);
                                    }
                                    // The seen flag is set only after the groups have been
                                    // rendered.
                                    TNUtil.setFollowFriendsSeen(true);
                                }
                            });
                        } else {
                            finish();
                        }
                    } else {
                        // Skips the step exactly as the offline branch does.
                        nextButton.callOnClick();
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            nextButton.callOnClick();
        }
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_follow_friends;
    }

    public interface OnFollow {
        void onFollow(int userId);
    }
}
