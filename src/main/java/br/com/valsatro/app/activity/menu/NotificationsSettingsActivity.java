/*
 * Shows the current profile's notification preferences as six checkboxes and writes them back when
 * the user leaves the screen. onCreate copies each flag from the shared Profile into its checkbox.
 * onBackPressed copies the checkbox states back, persists them with update(), sends an analytics
 * event and finishes. The action bar's up button is routed through onBackPressed, so both ways out
 * save the choices. Non-subscribers also see an offers panel that routes to the subscribe screen;
 * for subscribers it is hidden.
 */
package br.com.valsatro.app.activity.menu;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.BillingManager;

public class NotificationsSettingsActivity extends ValsaTroBaseActivity {
    private CheckBox checkNotifyLiked;
    private CheckBox checkNotifyComment;
    private CheckBox checkNotifyConversation;
    private CheckBox checkNotifyFollow;
    private CheckBox checkNotifyFollowing;
    private CheckBox checkNotifyInspirational;
    private Profile profile;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_notifications);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.configure_notifications);
        }

        // Kept in a field so that onBackPressed writes into the same Profile object these values
        // were read from.
        profile = Profile.getProfile();
        checkNotifyLiked = (CheckBox)findViewById(R.id.check_notify_liked);
        checkNotifyComment = (CheckBox)findViewById(R.id.check_notify_comment);
        checkNotifyConversation = (CheckBox)findViewById(R.id.check_notify_conversation);
        checkNotifyFollow = (CheckBox)findViewById(R.id.check_notify_follow);
        checkNotifyFollowing = (CheckBox)findViewById(R.id.check_notify_following);
        checkNotifyInspirational = (CheckBox)findViewById(R.id.check_notify_inspirational);
        checkNotifyLiked.setChecked(profile.notifyLiked);
        checkNotifyComment.setChecked(profile.notifyComment);
        checkNotifyConversation.setChecked(profile.notifyConversation);
        checkNotifyFollow.setChecked(profile.notifyFollow);
        checkNotifyFollowing.setChecked(profile.notifyFollowing);
        checkNotifyInspirational.setChecked(profile.notifyInspirational);
        // Subscription status is checked only once, at creation, so the offers panel does not
        // change while the screen stays open.
        if (BillingManager.userIsSubscriber()) {
            findViewById(R.id.offers_container).setVisibility(View.GONE);
        }else {
            findViewById(R.id.offers_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouTN.route(NotificationsSettingsActivity.this, "subscribe");
                }
            });
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Every checkbox is copied back before update() so that the saved profile holds the user's
        // latest choices.
        profile.notifyLiked = checkNotifyLiked.isChecked();
        profile.notifyComment = checkNotifyComment.isChecked();
        profile.notifyConversation = checkNotifyConversation.isChecked();
        profile.notifyFollow = checkNotifyFollow.isChecked();
        profile.notifyFollowing = checkNotifyFollowing.isChecked();
        profile.notifyInspirational = checkNotifyInspirational.isChecked();

        profile.update();

        // The label is built as key=value pairs joined by semicolons, e.g.
        // "liked=true;comment=false;conversation=true;follow=true;following=false"; it carries
        // five of the six flags, and the inspirational flag is not among them.
        AnalyticsEvents.sendEvent("notifications", "set", "liked="+profile.notifyLiked+";comment="+profile.notifyComment+";conversation="+profile.notifyConversation+";follow="+profile.notifyFollow+";following="+profile.notifyFollowing);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // The up button reuses onBackPressed, so preferences are saved whether the user
                // leaves by the back key or by the action bar.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
