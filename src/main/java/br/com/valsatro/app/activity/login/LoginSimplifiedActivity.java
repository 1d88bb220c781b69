/*
 * Lets a user sign in or sign up from a single e-mail field. A debounced watcher asks the server
 * whether the typed address exists, then shows either the password and login controls or the
 * registration fields. Login and registration each validate their input locally, call the API,
 * store the returned user data and profile, then move on: login opens the restore screen, and
 * registration routes to the feed or diary once the profile image step finishes. The paired
 * `login` and `register` flags are set by the form helpers and by the e-mail check, and `login`
 * decides how a 403 error is worded in failureLogin.
 */
package br.com.valsatro.app.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.RestoreActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.User;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.CircleTransform;
import br.com.valsatro.app.util.ColorUtil;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.MaskUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginSimplifiedActivity extends AppCompatActivity {


    private ImageView backbutton;
    private ProgressDialog progressDialog;
    /**
     * Set together with `login` as opposites by showLoginForm, showRegisterForm and the e-mail
     * check callback.
     */
    private boolean register;
    /**
     * True when the screen is in sign-in mode; failureLogin reads it to choose the 403 message.
     */
    private boolean login;
    /**
     * Spinner shown while an e-mail check is pending. It is assigned at the findViewById below,
     * after the watcher is attached, so no text change may occur between those two steps in
     * onCreate.
     */
    private ProgressBar loadingVerify;
    /**
     * Stored profile read once in onCreate; displayImage() loads its saved image into the avatar.
     */
    private Profile profile;
    private ImageView avatar;
    private EditText loginEmail;
    private ImageView imageViewLogo;

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so returning to this screen also counts as a view.
        AnalyticsEvents.sendScreenView(R.string.screen_login);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_new_login_simplified);

        imageViewLogo = (ImageView) findViewById(R.id.image_login_logo);
        avatar = (ImageView) findViewById(R.id.image_login_avatar);
        profile = Profile.getProfile();
        // One dialog is shared by login and registration: shown just before the request and
        // dismissed in each success or failure path.
        progressDialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
        progressDialog.setMessage(getString(R.string.wait));
        loginEmail = (EditText) findViewById(R.id.login_email);
        loginEmail.addTextChangedListener(new TextWatcher() {

            // Latest content of the e-mail field, overwritten on each change; the runnable and its
            // callbacks compare against it.
            String text;
            int ttl = 1000;
            // Created in onCreate on the main thread, so the posted runnable and the UI updates it
            // makes run on that thread.
            Handler handler = new Handler();

            // Checks the typed e-mail against the server once typing has paused
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // When offline, a toast is shown and no request is made.
                    if(!TNUtil.isOnline()) {
                        Toast.makeText(LoginSimplifiedActivity.this, R.string.you_must_be_logged_in_to_login, Toast.LENGTH_SHORT).show();
                    } else {
                        if(!TNUtil.isValidEmail(text)) return;
                        final String checked = text;
                        ClientAPI.getProtocol().checkEmail(checked, new Callback<LinkedTreeMap>() {
                            @Override
                            public void success(LinkedTreeMap o, Response response) {
                                if(!checked.equals(text)) return;
                                // A missing or false "success" key leaves the screen unchanged.
                                boolean s = JsonUtil.getBoolean(o, "success", false);
                                if(s) {
                                    boolean e = JsonUtil.getBoolean(o, "exists", false);
                                    if(e) {

                                        // With no image URL the avatar falls back to the tinted
                                        // default drawable; otherwise the URL is loaded as a
                                        // circle.
                                        String url = JsonUtil.getString(o, "image");
                                        if(url == null) {
                                            ColorUtil.setColorFilterMyPrimaryLight(avatar);
                                            avatar.setImageResource(R.drawable.avatar);
                                        } else {
                                            displayImage(url);
                                        }

                                        // The check icon goes in the end (right) slot of the
                                        // field; the other slots stay empty.
                                        loginEmail.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check,0);
                                        showWhenRegistered();
                                        register = false;
                                        login = true;
                                    } else {
                                        // An unknown address puts the screen into registration
                                        // mode and shows the "not found" icon.
                                        register = true;
                                        login = false;

                                        loginEmail.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_email_false,0);
                                        ColorUtil.setColorFilterMyPrimaryLight(avatar);
                                        avatar.setImageResource(R.drawable.avatar);

                                        showWhenNotRegistered();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if(!checked.equals(text)) return;
                                // The spinner is hidden here on failure; on success the showWhen
                                // helpers hide it.
                                loadingVerify.setVisibility(View.GONE);
                                Toast.makeText(LoginSimplifiedActivity.this, R.string.an_error_has_occurred_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                text = s.toString();
                // Drops any pending check so only the last pause in typing produces a request.
                handler.removeCallbacks(runnable);
                // Clears the status icon until a new check result arrives.
                loginEmail.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                // An invalid address resets the screen to the logo view and schedules no request.
                if(!TNUtil.isValidEmail(s)) {
                    showWhenInvalidEmail();
                } else {
                    handler.postDelayed(runnable, ttl);
                    loadingVerify.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadingVerify = (ProgressBar) findViewById(R.id.loading_verify);

        // The password field and forgot-password button stay hidden until the e-mail check reports
        // a registered address.
        findViewById(R.id.login_password).setVisibility(View.GONE);
        findViewById(R.id.button_forgot_password).setVisibility(View.GONE);


        findViewById(R.id.button_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performForgotPassword();
            }
        });

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });

        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRegister();
            }
        });

        backbutton = (ImageView) findViewById(R.id.backbutton);
        if(backbutton != null) {
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button returns to login mode, which also resets the mode flags.
                    showLoginForm();
                }
            });
        }

        EditText editDocument = (EditText) findViewById(R.id.register_document);
        // The document field gets the CPF mask and the mobile field gets the Mobile mask, applied
        // as text is typed.
        editDocument.addTextChangedListener(MaskUtil.insert(editDocument, MaskUtil.MaskType.CPF));

        EditText editMobile = (EditText) findViewById(R.id.register_mobile);
        editMobile.addTextChangedListener(MaskUtil.insert(editMobile, MaskUtil.MaskType.Mobile));


        // Starts in login mode (`login` true) and fills the avatar from the stored profile image
        // when one exists.
        showLoginForm();
        displayImage();

        findViewById(R.id.termsconditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route((AppCompatActivity) v.getContext(), "tos");
            }
        });
    }

    /**
     * Checks connectivity and the e-mail, then asks for confirmation before requesting a reset
     * e-mail; both outcomes are reported by toast.
     */
    private void performForgotPassword() {

        if(!TNUtil.isOnline()) {
            TNUtil.alert(this, getString(R.string.error_offline_msg));
            return;
        }

        final String email = ((EditText) findViewById(R.id.login_email)).getText().toString();
        if(!TNUtil.isValidEmail(email)) {
            TNUtil.alert(this, getString(R.string.invalid_email));
            return;
        }

        TNDialogConfirm confirm = new TNDialogConfirm(LoginSimplifiedActivity.this);
        confirm.setTitle(getString(R.string.redefine_password));
        confirm.setMsg(getString(R.string.you_receive_an_email_reset_your_password));
        confirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
            @Override
            public boolean onConfirm(TNDialogConfirm tnDialog) {

                ClientAPI.getProtocol().resetPassword(email, new Callback<Response>() {
                    @Override
                    public void success(Response o, Response response) {
                        // The application context is used so the toast does not depend on this
                        // activity still being open when the reply arrives.
                        Toast.makeText(ValsaTroApplication.context, R.string.you_receive_an_email_reset_your_password, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(ValsaTroApplication.context, R.string.an_error_has_occurred_try_again, Toast.LENGTH_LONG).show();
                    }
                });

                return true;
            }
            @Override
            public void onCancel(TNDialogConfirm tnDialog) {

            }
        });
        confirm.show();
    }

    /**
     * Checks run in this order: online, valid e-mail, non-empty password. The first failure shows
     * an alert and stops. Only after all pass are the progress dialog and request started.
     */
    private void performLogin() {

        if(!TNUtil.isOnline()) {
            TNUtil.alert(this, getString(R.string.error_offline_msg));
            return;
        }

        final String email = ((EditText) findViewById(R.id.login_email)).getText().toString();
        if(!TNUtil.isValidEmail(email)) {
            TNUtil.alert(this, getString(R.string.invalid_email));
            return;
        }

        final String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        if(!TNUtil.isValidNonEmpty(password)) {
            TNUtil.alert(this, getString(R.string.enter_password));
            return;
        }

        progressDialog.show();

        ClientAPI.getProtocol().login(email, password, new Callback<ProfileApi>() {

            @Override
            public void success(ProfileApi profileApi, Response response) {

                // The raw response body is parsed again into User data, apart from the typed
                // ProfileApi object.
                User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)));
                Analytics.login("email");
                Profile profile = Profile.getProfile();

                // API fields are copied into the local profile. The typed password is kept,
                // firstAccess is cleared for a returning user, and the result is persisted.
                profileApi.clone(profile);
                profile.password = password;

                profile.firstAccess = false;
                profile.updateDB();

                progressDialog.dismiss();
                TNUtil.newSetAnswerPreferences();
                // Opens RestoreActivity and closes this screen.
                next();
            }

            @Override
            public void failure(RetrofitError error) {

                progressDialog.dismiss();
                failureLogin(error);
            }
        });
    }

    /**
     * Uses a stricter password check (isValidPassword) than login's non-empty check, then requires
     * a name; the document, mobile and terms checks apply only when the resource flag enables
     * them.
     */
    private void performRegister() {

        if(!TNUtil.isOnline()) {
            TNUtil.alert(this, getString(R.string.error_offline_msg));
            return;
        }

        final String email = ((EditText) findViewById(R.id.login_email)).getText().toString();
        if(!TNUtil.isValidEmail(email)) {
            TNUtil.alert(this, getString(R.string.invalid_email));
            return;
        }

        final String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        if(!TNUtil.isValidPassword(password)) {
            TNUtil.alert(this, getString(R.string.password_config));
            return;
        }

        // Emoji are converted to text aliases before validation and sending, so the name is sent
        // in alias form.
        final String name = EmojiParser.parseToAliases(((EditText) findViewById(R.id.register_name)).getText().toString());
        if(!TNUtil.isValidNonEmpty(name)) {
            TNUtil.alert(this, getString(R.string.empty_name));
            return;
        }

        String document = null;
        String mobile = null;
        // When the flag is false, document and mobile stay null and are sent as null.
        if(getResources().getBoolean(R.bool.login_extra_fields)) {

            document = ((EditText) findViewById(R.id.register_document)).getText().toString();
            if(!TNUtil.isValidDocument(document)) {
                TNUtil.alert(this, getString(R.string.invalid_document));
                return;
            }

            // Spaces are stripped before validation, e.g. any spaces the mobile mask inserted.
            mobile = ((EditText) findViewById(R.id.register_mobile)).getText().toString().replaceAll(" ", "");
            if(!TNUtil.isValidMobile(mobile)) {
                TNUtil.alert(this, getString(R.string.invalid_number));
                return;
            }

            boolean accept = ((CheckBox)findViewById(R.id.register_accept_terms)).isChecked();
            if(!accept) {
                TNUtil.alert(this, getString(R.string.must_accept));
                return;
            }
        }

        // Sent to the server as an empty list.
        final ArrayList<Integer> optinValues = new ArrayList<>();

        progressDialog.show();

        ClientAPI.getProtocol().register(email, password, name,
                optinValues, document, mobile,
                new Callback<ProfileApi>() {
                    @Override
                    public void success(ProfileApi profileApi, Response response) {

                        User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)));
                        final Profile profile = Profile.getProfile();
                        profileApi.clone(profile);
                        profile.password = password;
                        // A new account is marked as first access and with purchasedRestore set
                        // before being persisted.
                        profile.firstAccess = true;
                        profile.purchasedRestore = true;
                        profile.updateDB();

                        // Dismissing the dialog and navigating wait for getImage. When a file
                        // comes back, it is uploaded and the profile is flagged as having an
                        // image, with the current time as its timestamp.
                        profile.getImage(new Profile.OnImageCompleteListener() {
                            @Override
                            public void onImageComplete(File file) {
                                if(file != null) {
                                    profile.uploadImage();
                                    profile.image = true;
                                    profile.imageTimestamp = new Date();
                                    profile.update();
                                }
                                progressDialog.dismiss();
                                openDefaultDrawer();
                                finish();
                            }
                        });
                        // Runs right after getImage is called, so it may fire before the image
                        // callback does.
                        Analytics.signUp("email");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        failureLogin(error);
                    }
                });
    }


    /**
     * Maps the HTTP status of a failed login or registration to a message. Errors with no response
     * (e.g. network failures) and unlisted statuses get the generic message. For 403, sign-in mode
     * shows "incorrect password"; otherwise it shows "no registration".
     */
    private void failureLogin(RetrofitError error) {

        if(error != null && error.getResponse() != null) {
            switch(error.getResponse().getStatus()) {
                case 400:
                    TNUtil.alert(this, getString(R.string.fill_in_the_fields_correctly_try_again));
                    return;
                case 401:
                    TNUtil.alert(this, getString(R.string.you_are_not_allowed_to_do_this_procedure));
                    return;
                case 422:
                    TNUtil.alert(this, getString(R.string.the_email_is_not_valid));
                    return;
                case 409:
                    TNUtil.alert(this, getString(R.string.the_email_is_in_use));
                    return;
                case 403:
                    if (login) {
                        TNUtil.alert(this, getString(R.string.your_password_is_incorrect_try_again));
                        return;
                    }

                    TNUtil.alert(this, getString(R.string.you_do_not_have_registration));
                    return;
            }

        }

        TNUtil.alert(this, getString(R.string.an_error_has_occurred_try_again));
    }

    /**
     * Shows the login container, hides the registration container and back button, and switches
     * the flags to login mode.
     */
    private void showLoginForm() {

        findViewById(R.id.login_container).setVisibility(View.VISIBLE);
        findViewById(R.id.register_container).setVisibility(View.GONE);

        backbutton.setVisibility(View.GONE);

        register = false;
        login = true;
    }

    /**
     * Mirror of showLoginForm: shows registration, reveals the back button, and sets the flags to
     * registration mode.
     */
    private void showRegisterForm() {

        findViewById(R.id.login_container).setVisibility(View.GONE);
        findViewById(R.id.register_container).setVisibility(View.VISIBLE);

        backbutton.setVisibility(View.VISIBLE);
        register = true;
        login = false;
    }

    /**
     * Calling finish() removes this screen from the back stack, so Back from the restore screen
     * does not return here.
     */
    void next() {

        Intent intent = new Intent(ValsaTroApplication.context, RestoreActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Routes to "feed" by default, or to "diary" when isFeedInitialScreen returns false.
     */
    private void openDefaultDrawer() {

        String screen = "feed";
        String screenDiary = "diary";

        if(!TNUtil.isFeedInitialScreen()) screen = screenDiary;

        RouTN.route(this, screen);
    }

    /**
     * Unknown-address layout: avatar, password and registration fields are shown, while the login
     * and forgot-password buttons are hidden.
     */
    private void showWhenNotRegistered() {


        imageViewLogo.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        findViewById(R.id.register_container).setVisibility(View.VISIBLE);
        findViewById(R.id.button_forgot_password).setVisibility(View.GONE);
        findViewById(R.id.login_password).setVisibility(View.VISIBLE);
        loadingVerify.setVisibility(View.GONE);
        findViewById(R.id.button_login).setVisibility(View.GONE);
    }

    /**
     * Known-address layout: avatar, password, forgot-password and login button are shown, and the
     * registration fields are hidden.
     */
    private void showWhenRegistered() {

        imageViewLogo.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        loadingVerify.setVisibility(View.GONE);
        findViewById(R.id.login_password).setVisibility(View.VISIBLE);
        findViewById(R.id.button_forgot_password).setVisibility(View.VISIBLE);
        findViewById(R.id.register_container).setVisibility(View.GONE);
        findViewById(R.id.button_login).setVisibility(View.VISIBLE);
    }

    /**
     * Invalid-address layout: back to the logo, with only the login button left from the dynamic
     * controls.
     */
    private void showWhenInvalidEmail() {

        imageViewLogo.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.GONE);
        findViewById(R.id.button_forgot_password).setVisibility(View.GONE);
        findViewById(R.id.login_password).setVisibility(View.GONE);
        findViewById(R.id.button_login).setVisibility(View.VISIBLE);
        findViewById(R.id.register_container).setVisibility(View.GONE);
        loadingVerify.setVisibility(View.GONE);
    }

    /**
     * Loads the stored profile image into the avatar as a circle; if no file comes back, the
     * avatar is left as it is.
     */
    private void displayImage() {

        profile.getImage(new Profile.OnImageCompleteListener() {
            @Override
            public void onImageComplete(File file) {

                if(file != null) {
                    Picasso.get()
                            .load(file)
                            .transform(new CircleTransform())
                            .into(avatar);
                }
            }
        });
    }

    /**
     * Loads the avatar URL returned by the e-mail check, cropped to a circle by CircleTransform.
     */
    private void displayImage(String image) {

        Picasso.get()
                .load(image)
                .transform(new CircleTransform())
                .into(avatar);
    }
}
