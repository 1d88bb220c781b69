/*
 * Shows the user's push notification preferences as seven checkboxes and keeps them in step with
 * the server profile. On each resume the presenter fetches the profile. Its result arrives in
 * setUserData, which fills the boxes and only then attaches listeners. Each toggle writes one flag
 * into the shared ProfileApi object, sends the whole object back through the presenter and logs an
 * analytics event. Leaving the screen copies the box states into the locally stored Profile.
 * Errors are posted on the EventBus as a dialog event instead of being shown here.
 */
package br.com.valsatro.app.material.screens.Notifications;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.activity.menu.NotificationType;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.presenter.MyProfilePresenter;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.repository.MyProfileRepository;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.view.MyProfileView;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.TNtextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class NotificationsSettingsActivity extends ValsaTroBaseActivity implements MyProfileView {

    private View loadingView;
    /**
     * Locally stored profile, loaded once in onCreate and written back in onBackPressed.
     */
    private Profile profile;
    private CheckBox checkNotifyLiked;
    private CheckBox checkNotifyComment;
    private CheckBox checkNotifyConversation;
    private CheckBox checkNotifyFollow;
    private CheckBox checkNotifyFollowing;
    private CheckBox checkNotifyInspirational;
    private CheckBox checkNotifyLives;
    private MyProfilePresenter myProfilePresenter;
    /**
     * Stays null until the first setUserData call, so onBackPressed uses it to tell whether the
     * boxes were ever filled from the server. The listeners change this single object in place.
     */
    private ProfileApi userData;
    private Toolbar mToolbar;


    /**
     * Each listener changes one flag on userData and then sends the whole object, so every toggle
     * resends all flags. The listeners dereference userData, so this must run only after it is
     * set; setUserData calls it last for that reason.
     */
    private void configListeners() {
        checkNotifyLiked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyLiked(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.LIKE, isChecked);
        });

        checkNotifyComment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyComment(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.COMMENT, isChecked);

        });
        checkNotifyConversation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyConversation(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.CONVERSATION, isChecked);

        });
        checkNotifyFollow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyFollow(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.FOLLOW, isChecked);

        });
        checkNotifyFollowing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyFollowing(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.FOLLOWING, isChecked);

        });
        checkNotifyInspirational.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyInspirational(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.INSPIRATIONAL, isChecked);
        });
        checkNotifyLives.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userData.setNotifyLives(isChecked);
            myProfilePresenter.updateProfile(userData);
            buttonView.setChecked(isChecked);
            Analytics.INSTANCE.logNotificationChanged(NotificationType.INSPIRATIONAL, isChecked);
        });

    }

    @Override
    public void displayError(final Throwable error) {
        // The throwable is turned into a code by DialogHelper and wrapped in a BusEvent carrying
        // the dialog-error name. Whatever subscribes to that name on the default bus shows the
        // dialog.
        BusEvent event = new BusEvent(DialogHelper.Static_2.errorCode(error), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
        EventBus.getDefault().post(event);
        // Hides the loading overlay so it does not stay up after a failed call.
        hideLoading();
    }

    @Override
    public void displayLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Copies the current checkbox states into the locally stored profile before leaving,
        // whether or not the server updates went through, once the boxes have been filled.
        if (userData != null) {
            profile.notifyLiked = checkNotifyLiked.isChecked();
            profile.notifyComment = checkNotifyComment.isChecked();
            profile.notifyConversation = checkNotifyConversation.isChecked();
            profile.notifyFollow = checkNotifyFollow.isChecked();
            profile.notifyFollowing = checkNotifyFollowing.isChecked();
            profile.notifyInspirational = checkNotifyInspirational.isChecked();

            profile.update();

            AnalyticsEvents.sendEvent("notifications", "set", "liked=" + profile.notifyLiked + ";comment=" + profile.notifyComment + ";conversation=" + profile.notifyConversation + ";follow=" + profile.notifyFollow + ";following=" + profile.notifyFollowing);
        }

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_notifications);

        // Must follow setContentView, because setToolbarTitle looks up the toolbar and its child
        // views in the inflated layout.
        setToolbarTitle(getString(R.string.menu_alert_push));

        profile = Profile.getProfile();

        // Repository work runs on the io scheduler and results come back on the Android main
        // thread, where this activity receives them through the MyProfileView callbacks.
        myProfilePresenter = new MyProfilePresenter(
                new ThreadExecutor(Schedulers.io()),
                new PostThreadExecutor(AndroidSchedulers.mainThread()),
                this,
                new MyProfileRepository()
        );
        loadingView = findViewById(R.id.black_loading_notifications);
        checkNotifyLiked = findViewById(R.id.check_notify_liked);
        checkNotifyComment = findViewById(R.id.check_notify_comment);
        checkNotifyConversation = findViewById(R.id.check_notify_conversation);
        checkNotifyFollow = findViewById(R.id.check_notify_follow);
        checkNotifyFollowing = findViewById(R.id.check_notify_following);
        checkNotifyInspirational = findViewById(R.id.check_notify_inspirational);
        checkNotifyLives = findViewById(R.id.check_notify_lives);
        // Subscribers never see the offers container. For everyone else, tapping it opens the
        // "subscribe" route, with "remove_alert" recorded as the purchase origin.
        if (BillingManager.userIsSubscriber()) {
            findViewById(R.id.offers_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.offers_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PLG_PURCHASE_ORIGIN", "remove_alert");
                    RouTN.route(NotificationsSettingsActivity.this, "subscribe", bundle);
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it saves the profile the same
            // way the system back button does.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current activity in the application's static field.
        ValsaTroApplication.activity = this;
        // Fetches again on every resume, so returning to the screen refills the boxes with the
        // server's current values.
        myProfilePresenter.findUserDetail();
    }

    /**
     * Calls setupToolbar(true), hides the right and feed images, and shows the title in the
     * centered TextView after passing it through TNtextUtil.
     */
    public void setToolbarTitle(String title) {
        setupToolbar(true);
        TextView centerTitle = mToolbar.findViewById(com.example.callrtc.R.id.centerTitleToolbar);
        ImageView rightImage = mToolbar.findViewById(R.id.rightImage);
        ImageView feedImage = mToolbar.findViewById(R.id.feedImage);

        rightImage.setVisibility(View.GONE);
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setText(TNtextUtil.Companion.setTNText(title));
        feedImage.setVisibility(View.GONE);
    }

    @Override
    public void setUserData(@NotNull ProfileApi userData) {
        this.userData = userData;

        // Listeners are removed before the boxes are set. Otherwise each setChecked that changed a
        // box would fire updateProfile and an analytics event. For example, a server value of true
        // on a box shown unchecked would immediately be sent back to the server.
        checkNotifyLiked.setOnCheckedChangeListener(null);
        checkNotifyComment.setOnCheckedChangeListener(null);
        checkNotifyConversation.setOnCheckedChangeListener(null);
        checkNotifyFollow.setOnCheckedChangeListener(null);
        checkNotifyFollowing.setOnCheckedChangeListener(null);
        checkNotifyInspirational.setOnCheckedChangeListener(null);
        checkNotifyLives.setOnCheckedChangeListener(null);
        checkNotifyLiked.setChecked(userData.getNotifyLiked());
        checkNotifyComment.setChecked(userData.getNotifyComment());
        checkNotifyConversation.setChecked(userData.getNotifyConversation());
        checkNotifyFollow.setChecked(userData.getNotifyFollow());
        checkNotifyFollowing.setChecked(userData.getNotifyFollowing());
        checkNotifyInspirational.setChecked(userData.getNotifyInspirational());
        checkNotifyLives.setChecked(userData.getNotifyLives());
        // Loading is hidden here because a successful fetch ends in this call.
        hideLoading();
        configListeners();
    }

    /**
     * Required by MyProfileView; does nothing on this screen.
     */
    @Override
    public void updateImageError() {

    }

    /**
     * Required by MyProfileView; does nothing on this screen.
     */
    @Override
    public void updateUserImage() {

    }

    /**
     * Installs the layout's toolbar as the support action bar. getSupportActionBar is therefore
     * non-null on the next line. The built-in title is turned off because setToolbarTitle uses its
     * own centered TextView.
     */
    public void setupToolbar(boolean canGoBack) {
        mToolbar = findViewById(br.com.quarenex.sdk.R.id.defaultToolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if (canGoBack) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
}
