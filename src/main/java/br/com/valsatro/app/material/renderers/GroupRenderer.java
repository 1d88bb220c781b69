package br.com.valsatro.app.material.renderers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupRenderer {

    /**
     * Binds a group list card. It is called again after leaving a group so the button and
     * listeners reflect the new state.
     */
    public static void render (final AppCompatActivity activity, final View renderView, final LinkedTreeMap groupProfile) {
        // A missing id becomes 0; join and leave are skipped unless the id is positive.
        final int idGroup = JsonUtil.getInt(groupProfile, "id", 0);
        // Any non-null state counts as joined. The value is captured here, so the button listener
        // only sees a change after render runs again.
        final boolean joined = JsonUtil.getString(groupProfile, "state") != null;

        View card = renderView.findViewById(R.id.card_group_item);
        if (card != null) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the join button, this reads state from the map on each click, so
                    // later changes to the map apply.
                    if (JsonUtil.getString(groupProfile, "state") != null) {
                        Bundle bundleData = new Bundle();
                        // The whole group is passed as JSON under "data", routed to "group/<id>",
                        // for example "group/42".
                        bundleData.putString("data", JsonUtil.toString(groupProfile));
                        RouTN.route(activity, "group/" + idGroup, bundleData);
                    } else {
                        Toast.makeText(activity, R.string.join_the_group_for_the_talks, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        TextView groupNameLabel = (TextView) renderView.findViewById(R.id.text_group_name);
        if (groupNameLabel != null) {
            groupNameLabel.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(groupProfile, "name")));
        }
        TextView unreadCountLabel = (TextView) renderView.findViewById(R.id.text_unread);
        if (unreadCountLabel != null) {
            int unreadCount = JsonUtil.getInt(groupProfile, "unread_count", 0);
            // Zero or negative counts hide the badge and clear its text.
            if (unreadCount > 0) {
                unreadCountLabel.setText("" + unreadCount);
                unreadCountLabel.setVisibility(View.VISIBLE);
            } else {
                unreadCountLabel.setText("");
                unreadCountLabel.setVisibility(View.GONE);
            }
        }
        TextView groupComentAtLabel = (TextView) renderView.findViewById(R.id.last_message_at);
        if (groupComentAtLabel != null) {
            // The caption is fetched only when the date view exists and is used without a null
            // check. With no messages it stays shown with the no-messages text.
            TextView groupComentAtCaptionLabel = (TextView) renderView.findViewById(R.id.last_message_at_label);
            Date lastMessageAt = JsonUtil.getDate(groupProfile, "last_message_at");
            if (lastMessageAt != null) {
                groupComentAtLabel.setText(TNUtil.INSTANCE.dateTimeFormatLocalUser(lastMessageAt));
                groupComentAtLabel.setVisibility(View.VISIBLE);
                groupComentAtCaptionLabel.setVisibility(View.VISIBLE);
            } else {
                groupComentAtLabel.setText("");
                groupComentAtLabel.setVisibility(View.GONE);
                groupComentAtCaptionLabel.setText(R.string.no_messages);
            }
        }
        TextView groupParticipants = (TextView) renderView.findViewById(R.id.text_members_count);
        if (groupParticipants != null) {
            // For example, 12 members gives "12 " followed by the participants string.
            groupParticipants.setText(TNtextUtil.Companion.setTNText(JsonUtil.getInt(groupProfile, "members_count", 0) + " " + activity.getString(R.string.participants)));
        }

        Button joinButton = (Button) renderView.findViewById(R.id.button_join);
        if (joinButton != null) {
            // Text color, background and label all follow the joined snapshot.
            joinButton.setTextColor(activity.getResources().getColor(joined ?R.color.success_green :R.color.gray));
            //noinspection deprecation
            joinButton.setBackgroundDrawable(activity.getResources().getDrawable(joined ? R.drawable.stroked_green_button : R.drawable.stroked_gray_button));
            joinButton.setText(joined ?R.string.participating :R.string.to_participate);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users go to login and nothing is sent.
                    if (!Profile.getProfile().isLogged()) {
                        Toast.makeText(ValsaTroApplication.context, R.string.sign_in_to_join_a_group, Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(activity, LoginIntroActivity.class));
                        return;
                    }
                    if (!joined) {
                        if (JsonUtil.getInt(groupProfile, "id", 0) > 0) {
                            // On success this routes to the group page without re-rendering the
                            // card; failure is only logged.
                            ClientAPI.getSocialProtocol().joinGroup(idGroup, "", new Callback<LinkedTreeMap>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    Log.e("join", error.getMessage(), error);
                                }
                                @Override
                                public void success(LinkedTreeMap map, Response response) {
                                    Toast.makeText(activity, activity.getString(R.string.he_joined_the_group) + " " + JsonUtil.getString(groupProfile, "name"), Toast.LENGTH_SHORT).show();

                                    Bundle bundleData = new Bundle();
                                    bundleData.putString("data", JsonUtil.toString(groupProfile));
                                    RouTN.route(activity, "group/" + idGroup, bundleData);

                                    Analytics.INSTANCE.groupJoin();
                                }
                            });
                        }
                    } else {
                        if (JsonUtil.getInt(groupProfile, "id", 0) > 0) {
                            // Reads the id from the map again, which matches idGroup unless the
                            // map changed.
                            ClientAPI.getSocialProtocol().leaveGroup(JsonUtil.getInt(groupProfile, "id", 0), "", new Callback<LinkedTreeMap>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    Log.e("join", error.getMessage(), error);
                                }
                                @Override
                                public void success(LinkedTreeMap map, Response response) {
                                    Toast.makeText(activity, activity.getString(R.string.he_left_the_group) + " " + JsonUtil.getString(groupProfile, "name"), Toast.LENGTH_SHORT).show();
                                    // atualiza o item
                                    groupProfile.put("state", null);
                                    // With state now null, this re-render recomputes joined as
                                    // false and rebinds the button as a join button.
                                    render(activity, renderView, groupProfile);

                                    Analytics.INSTANCE.groupLeave();
                                }
                            });

                        }
                    }
                }
            });
        }
    }
}
