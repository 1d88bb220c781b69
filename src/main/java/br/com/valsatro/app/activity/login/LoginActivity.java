/*
 * Runs a single screen that signs in an existing account, registers a new one, or edits the name
 * and photo of a profile that is already logged in. Typing a valid email starts a check one second
 * after the last keystroke, and the server's answer sets the login or register flag and picks
 * which fields are shown. Pressing Enter waits until BootstrapService reports it is finished,
 * either at once or through a broadcast, and then performSuccess runs the action the flags select.
 * Sign-in and profile edits continue to RestoreActivity, while registration uploads the photo and
 * routes to the feed or the diary. The mode flags, the optin checkbox map and the two progress
 * dialogs are shared by all these paths.
 */
package br.com.valsatro.app.activity.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.BootstrapService;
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
import br.com.valsatro.app.util.PhotoManagerUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialog;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The three mode flags decide what Enter does, and the show* methods decide which views match that
 * mode.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shown while a login, register or update call is running, and dismissed on every outcome of
     * those calls.
     */
    private ProgressDialog progressDialog;

    private Button buttonEnter;
    private Button buttonForgotPassword;
    private EditText editEmail;
    private EditText editPassword;
    ImageView avatar;
    private EditText editName;
    private TNDialog errorDialog;
    private Profile profile;
    private ProgressBar loadingVerify;

    private CheckBox checkboxTermsConditions;

    /**
     * Cannot be cancelled by the user, because Enter must not continue until the bootstrap has
     * finished.
     */
    private ProgressDialog progressDialogBootstrap;

    /**
     * Set to true and register to false when the email check reports an existing account, and the
     * reverse for a new one. Before any check has answered, both are false.
     */
    private boolean login;
    private boolean register;
    /**
     * Set only in onCreate when the stored profile is logged in, which also hides the email field,
     * so the email check never changes the other two flags in that mode.
     */
    private boolean updateAccount;

    /**
     * Read once from a boolean resource. When true, editDocument, editMobile and acceptTerms are
     * looked up in showWhenNotRegistered, so they stay null until a check has reported a new
     * account.
     */
    private boolean extraFields;
    private EditText editDocument;
    private EditText editMobile;
    private CheckBox acceptTerms;

    //lista com todos os ids dos optins em aberto a serem aceitos
    private HashMap<Integer, CheckBox> optins = new HashMap<>();

    /**
     * Sends the screen view on every resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_login);
    }

    /** A receiver still waiting for the bootstrap goes with the screen. */
    @Override
    protected void onDestroy() {
        if (receiverBootstrap != null) {
            unregisterReceiver(receiverBootstrap);
        }
        super.onDestroy();
    }

    /**
     * Clears both the container and the id map before refilling, so a check for a second new email
     * replaces the first email's optins instead of adding to them.
     */
    public void showOptins(LinkedTreeMap data) {
        LinearLayout el = findViewById(R.id.optins_container);
        el.removeAllViewsInLayout();
        optins.clear();
        // Takes the "optins" list from the email check response and adds one checkbox for each
        // entry.
        List<LinkedTreeMap> obj = JsonUtil.getList(data, "optins");
        for (LinkedTreeMap o : obj) {
            showOptin(o);
        }
    }

    /**
     * Adds one checkbox for one optin entry and stores it under the entry's "id" in the optins
     * map, which performRegister reads.
     */
    public void showOptin(LinkedTreeMap data) {
        CheckBox optin = new CheckBox(this);
        optin.setText(JsonUtil.getString(data, "description"));
        //verifica se deve marcar o optin por padrão
        optin.setChecked(JsonUtil.getBoolean(data, "default", false));

        LinearLayout el = findViewById(R.id.optins_container);
        el.addView(optin);
        // A missing id is stored as 0. Two entries with the same id both show on screen, but only
        // the later checkbox stays in the map.
        optins.put(JsonUtil.getInt(data,"id",0), optin);
    }

    /**
     * Builds the dialogs, wires the email watcher and the buttons, then switches to edit mode when
     * the profile is already logged in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_new_login);
        Log.e("DAVA", "*** ON create *** ");
        Log.e("DAVA", "_____________________ ");
        // Kept in a field because showWhenLogged, performUpdateAccount and displayImage() all read
        // or change this same profile.
        profile = Profile.getProfile();
        avatar = findViewById(R.id.image_login_avatar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));

        progressDialogBootstrap = new ProgressDialog(this);
        progressDialogBootstrap.setCancelable(false);

        errorDialog = new TNDialog(this);
        errorDialog.setTitle(getString(R.string.oops));
        loadingVerify = findViewById(R.id.loading_verify);

        editPassword = (EditText) findViewById(R.id.edit_profile_password);
        editName = (EditText) findViewById(R.id.edit_profile_name);
        editEmail = (EditText) findViewById(R.id.edit_profile_email);
        // The terms link stays hidden until an email check reports an account that does not exist
        // yet.
        findViewById(R.id.terms_container).setVisibility(View.GONE);

        extraFields = ValsaTroApplication.context.getResources().getBoolean(R.bool.login_extra_fields);
        editEmail.addTextChangedListener(new TextWatcher() {
            // Latest text of the email field. The runnable and both check callbacks compare
            // against it.
            String text;
            // Debounce delay: a check is sent only after the text has stayed unchanged for this
            // many milliseconds.
            int ttl = 1000; // 1 segundo
            // Created on the thread that runs onCreate, so the delayed runnable runs there too and
            // may touch the views.
            Handler handler = new Handler();
            // Runs once the delay has passed without further typing, and asks the server whether
            // the current email already has an account.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!TNUtil.isOnline()) {

                        Toast.makeText(LoginActivity.this, R.string.you_must_be_logged_in_to_login, Toast.LENGTH_SHORT).show();
                        Toast.makeText(LoginActivity.this, R.string.you_must_be_logged_in_to_login, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Checked again because text may have changed since the runnable was posted.
                    if (TNUtil.isValidEmail(text)) {
                        // Snapshot of the email that was sent. A reply is used only if the field
                        // still holds this value.
                        final String checked = text;
                        ClientAPI.getProtocol().checkEmail(checked, new retrofit.Callback<LinkedTreeMap>() {
                            @Override
                            public void success(LinkedTreeMap json, Response response) {
                                if (!checked.equals(text)) return;
                                boolean success = JsonUtil.getBoolean(json, "success", false);
                                // When "success" is false or missing, neither the flags nor the
                                // views change.
                                if (success) {
                                    boolean exists = JsonUtil.getBoolean(json, "exists", false);
                                    if (exists) {
                                        String url = JsonUtil.getString(json, "image");
                                        // Without an image URL the default avatar is shown with a
                                        // tint. Otherwise the URL is loaded as a circle.
                                        if (url == null) {
                                            ColorUtil.setColorFilterMyPrimaryLight(avatar);
                                            avatar.setImageResource(R.drawable.avatar);
                                        } else {
                                            displayImage(url);
                                        }
                                        editEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                        showWhenRegistered();
                                        register = false;
                                        login = true;
                                    } else {
                                        register = true;
                                        login = false;
                                        editEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_email_false, 0);
                                        ColorUtil.setColorFilterMyPrimaryLight(avatar);
                                        avatar.setImageResource(R.drawable.avatar);
                                        showWhenNotRegistered();
                                        //lista todos os optins disponíveis
                                        showOptins(json);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The same staleness check keeps an old failure from hiding the
                                // spinner of a newer request.
                                if (!checked.equals(text)) return;
                                loadingVerify.setVisibility(View.GONE);
                                Toast.makeText(LoginActivity.this, R.string.an_error_has_occurred_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit cancels the pending check and clears the status icon, so at most one check
            // is waiting at a time.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s.toString();
                handler.removeCallbacks(runnable);
                editEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // An invalid email resets the views to the logo state. The login and register
                // flags keep their last values.
                if (!TNUtil.isValidEmail(s)) {
                    showWhenInvalidEmail();
                } else {
                    // The spinner is shown at once, although the request only goes out after the
                    // delay.
                    handler.postDelayed(runnable, ttl);
                    loadingVerify.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Asks for confirmation, then requests a password reset for whatever is currently in the
        // email field.
        buttonForgotPassword = (Button) findViewById(R.id.button_forgot_password);
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TNDialogConfirm dialogConfirm = new TNDialogConfirm(LoginActivity.this);
                dialogConfirm.setTitle(getString(R.string.redefine_password));
                dialogConfirm.setMsg(getString(R.string.you_receive_an_email_reset_your_password));
                dialogConfirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(TNDialogConfirm alert) {
                        // The result is shown as a toast through the application context rather
                        // than the activity.
                        ClientAPI.getProtocol().resetPassword(editEmail.getText().toString(), new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response apiResponse, Response response) {
                                Toast.makeText(ValsaTroApplication.context, R.string.you_receive_an_email_reset_your_password, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(ValsaTroApplication.context, R.string.an_error_has_occurred_try_again, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Returning true is the value this listener gives after starting the reset
                        // request.
                        return true;
                    }

                    @Override
                    public void onCancel(TNDialogConfirm alert) {

                    }
                });
                dialogConfirm.show();
            }
        });

        buttonEnter = (Button) findViewById(R.id.button_enter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Being offline shows an error dialog here, unlike the email check, which only
                // shows toasts.
                if (!TNUtil.isOnline()) {
                    errorDialog.setMsg(getString(R.string.error_offline_msg));
                    errorDialog.show();
                    return;
                }

                // If the bootstrap is already done, the selected action runs right away. Otherwise
                // a receiver waits for its broadcast.
                if (BootstrapService.isFinished()) {
                    performSuccess();
                } else {
                    progressDialogBootstrap.show();
                    receiverBootstrap = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Only a status of 0 continues. Any other value, or -1 when the extra
                            // is missing, keeps waiting with the bootstrap dialog shown.
                            int status = intent.getIntExtra("br.com.valsatro.app.activity.data.BootstrapService.STATUS", -1);
                            if (status == 0) {
                                // The receiver unregisters itself and clears the field, so
                                // onDestroy does not unregister it a second time, which Android
                                // rejects with an IllegalArgumentException.
                                unregisterReceiver(this);
                                receiverBootstrap = null;
                                performSuccess();
                            }
                        }
                    };
                    registerReceiver(receiverBootstrap, new IntentFilter("br.com.valsatro.app.activity.data.BootstrapService.BROADCAST"));
                    // The bootstrap may have finished before the receiver was registered, so no
                    // broadcast is coming.
                    if (BootstrapService.isFinished()) {
                        unregisterReceiver(receiverBootstrap);
                        receiverBootstrap = null;
                        performSuccess();
                    }

                }
            }
        });

        // A logged-in profile turns the screen into a name and photo editor.
        if (profile.isLogged()) {
            updateAccount = true;
            showWhenLogged();
        }

        // Only wired when the layout contains a back button.
        ImageView backbutton = findViewById(R.id.backbutton);
        if (backbutton != null) {
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Shows the stored profile photo, if there is one, before any email check.
        displayImage();

        // performRegister requires this box to be checked in every mode, apart from the
        // acceptTerms check made only when extraFields is set.
        checkboxTermsConditions = (CheckBox) findViewById(R.id.register_accept_terms);

        TextView tvTerms = findViewById(R.id.termsconditions);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "tos" route through RouTN.
                RouTN.route((AppCompatActivity) v.getContext(),"tos");
            }
        });

    }

    /**
     * Non-null only while a press of Enter is waiting for the bootstrap broadcast.
     */
    private BroadcastReceiver receiverBootstrap = null;

    /**
     * Checks login first, then register, then updateAccount. When none is true, such as before any
     * email check has answered, nothing happens.
     */
    private void performSuccess() {
        if (login) {
            performLogin();
        } else if (register) {
            performRegister();
        } else if (updateAccount) {
            performUpdateAccount();
        }
    }

    /**
     * Results are passed on to PhotoManagerUtil.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhotoManagerUtil.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The progress dialog is shown before validation, so every early return must dismiss it again.
     */
    private void performLogin() {
        progressDialog.show();
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            progressDialog.dismiss();
            errorDialog.setMsg(getString(R.string.fill_correct_fields));
            errorDialog.show();
            return;
        }

        ClientAPI.getProtocol().login(
                editEmail.getText().toString(),
                editPassword.getText().toString(),
                new retrofit.Callback<ProfileApi>() {

                    @Override
                    public void success(ProfileApi profileApi, Response response) {
                        // User data comes from the whole raw response body parsed as JSON,
                        // alongside the typed ProfileApi, which is copied into the stored profile.
                        User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)));
                        Analytics.login("email");

                        Profile profile = Profile.getProfile();
                        profileApi.clone(profile);
                        // The password is read from the field at the time of the callback and
                        // stored in the profile before updateDB.
                        profile.password = editPassword.getText().toString();
                        // Marks this as a returning account, unlike registration, which sets
                        // firstAccess to true.
                        profile.firstAccess = false;
                        profile.updateDB();

                        progressDialog.dismiss();
                        if (progressDialogBootstrap.isShowing())
                            progressDialogBootstrap.dismiss();

                        TNUtil.newSetAnswerPreferences();

                        // next() opens RestoreActivity and closes this screen.
                        next();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        if (progressDialogBootstrap.isShowing())
                            progressDialogBootstrap.dismiss();
                        // failureLogin chooses the message from the HTTP status.
                        failureLogin(error);
                        Log.e("TN-Debug", "Erro no login", error);
                    }
                });

    }

    /**
     * Validates the form, collects the checked optin ids, and registers. On success it stores the
     * profile, uploads the photo if there is one, and routes to the default screen.
     */
    private void performRegister() {
        progressDialog.show();
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        // emoji-java replaces emoji characters with their :alias: text before the name is checked
        // and sent.
        String name = EmojiParser.parseToAliases(editName.getText().toString());

        String document = null;
        String mobile = null;
        boolean extraFieldsContentFlag = false;
        if (extraFields) {
            document = editDocument.getText().toString();
            // Spaces are removed, so "12 345" becomes "12345" before it is validated and sent.
            mobile = editMobile.getText().toString().replaceAll(" ", "");
            // True when the extra fields are not acceptable: one is empty, fails the TNUtil check,
            // or acceptTerms is unchecked.
            extraFieldsContentFlag = document.isEmpty() || mobile.isEmpty()
                    || !TNUtil.isValidDocument(document) || !TNUtil.isValidMobile(mobile)
                    || !acceptTerms.isChecked();
        }

        // All of these fail with the same "fill correct fields" message.
        if (email.isEmpty() || password.isEmpty() || name.isEmpty() || extraFieldsContentFlag) {
            progressDialog.dismiss();
            if (progressDialogBootstrap.isShowing())
                progressDialogBootstrap.dismiss();
            errorDialog.setMsg(getString(R.string.fill_correct_fields));
            errorDialog.show();
            return;
        }

        if (!checkboxTermsConditions.isChecked()) {
            progressDialog.dismiss();
            if (progressDialogBootstrap.isShowing())
                progressDialogBootstrap.dismiss();
            errorDialog.setMsg(getString(R.string.must_accept));
            errorDialog.show();
            return;
        }

        // Collects the ids of the checked boxes. Their order follows HashMap iteration and is not
        // specified.
        ArrayList<Integer> optinValues = new ArrayList<>();
        for (Integer id : optins.keySet()) {
            if (optins.get(id).isChecked())
                optinValues.add(id);
        }

        // When extraFields is false, document and mobile are sent as null.
        ClientAPI.getProtocol().register(
                email,
                password,
                name,
                optinValues,
                document,
                mobile,
                new retrofit.Callback<ProfileApi>() {
                    @Override
                    public void success(ProfileApi profileApi, Response response) {

                        User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)));
                        final Profile profile = Profile.getProfile();
                        profileApi.clone(profile);
                        profile.password = editPassword.getText().toString();
                        // A new account starts with firstAccess and purchasedRestore set to true.
                        profile.firstAccess = true;
                        profile.purchasedRestore = true;
                        profile.updateDB();

                        // The screen closes only inside this callback, after any photo has been
                        // uploaded and timestamped.
                        profile.getImage(new Profile.OnImageCompleteListener() {
                            @Override
                            public void onImageComplete(File imageFile) {
                                if (imageFile != null) {
                                    profile.uploadImage();
                                    profile.image = true;
                                    profile.imageTimestamp = new Date();
                                    profile.update();
                                }

                                progressDialog.dismiss();
                                if (progressDialogBootstrap.isShowing())
                                    progressDialogBootstrap.dismiss();

                                // Routes to feed or diary and then finishes this screen.
                                openDefaultDrawer();
                                finish();

                            }
                        });
                        // Sent from success whatever the photo outcome turns out to be.
                        Analytics.signUp("email");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // failureLogin also dismisses the bootstrap dialog, so it is not repeated
                        // here.
                        progressDialog.dismiss();
                        failureLogin(error);
                        Log.e("TN-Debug", "Erro no login", error);
                    }
                });

    }

    /**
     * Saves an edited name and then any photo, then goes on to RestoreActivity.
     */
    private void performUpdateAccount() {
        progressDialog.show();
        // Rewrites "::tone" as "|type_" before emoji-java turns aliases back into emoji. For
        // example, ":wave::tone3:" becomes ":wave|type_3:" and is then parsed. Registration goes
        // the other way and sends aliases.
        String name = EmojiParser.parseToUnicode(editName.getText().toString().replaceAll("::tone", "|type_"));
        if (name.isEmpty()) {
            progressDialog.dismiss();
            if (progressDialogBootstrap.isShowing())
                progressDialogBootstrap.dismiss();
            errorDialog.setMsg(getString(R.string.fill_correct_fields));
            errorDialog.show();
            return;
        }
        // Only the local profile is changed here, through update(). No call to the server is made
        // in this method.
        profile.name = name;
        profile.update();

        profile.getImage(new Profile.OnImageCompleteListener() {
            @Override
            public void onImageComplete(File imageFile) {

                // Uploads and timestamps the photo only when getImage returns a file.
                if (imageFile != null) {
                    profile.uploadImage();
                    profile.image = true;
                    profile.imageTimestamp = new Date();
                    profile.update();
                }

                progressDialog.dismiss();
                if (progressDialogBootstrap.isShowing())
                    progressDialogBootstrap.dismiss();

                next();
            }
        });

    }

    /**
     * A null error, or one without an HTTP response, gets the generic message. Otherwise the
     * status picks the message.
     */
    private void failureLogin(RetrofitError error) {
        if (error == null || error.getResponse() == null) {
            errorDialog.setMsg(getString(R.string.an_error_has_occurred_try_again));
            errorDialog.show();
            if (progressDialogBootstrap.isShowing())
                progressDialogBootstrap.dismiss();
            return;
        }
        // Every status branch dismisses the progress dialog. The bootstrap dialog is dismissed
        // after the switch.
        switch (error.getResponse().getStatus()) {
            case 400: //WrongData
                errorDialog.setMsg(getString(R.string.fill_in_the_fields_correctly_try_again));
                errorDialog.show();
                progressDialog.dismiss();
                break;
            case 401:
                errorDialog.setMsg(getString(R.string.you_are_not_allowed_to_do_this_procedure));
                errorDialog.show();
                progressDialog.dismiss();
                break;
            case 403: //PasswordFail
                // The same 403 status means a wrong password in login mode and a missing
                // registration in any other mode.
                if (login) {
                    errorDialog.setMsg(getString(R.string.your_password_is_incorrect_try_again));
                } else {
                    errorDialog.setMsg(getString(R.string.you_do_not_have_registration));
                }
                errorDialog.show();
                progressDialog.dismiss();
                break;
            case 409: //EmailInUse
                errorDialog.setMsg(getString(R.string.the_email_is_in_use));
                errorDialog.show();
                progressDialog.dismiss();
                break;
            case 422: //EmailInvalid
                errorDialog.setMsg(getString(R.string.the_email_is_not_valid));
                errorDialog.show();
                progressDialog.dismiss();
                break;
            default:
                errorDialog.setMsg(getString(R.string.an_error_has_occurred_try_again));
                errorDialog.show();
                progressDialog.dismiss();
                break;
        }
        // Reached for every HTTP status, so the bootstrap dialog never outlives a failed response.
        if (progressDialogBootstrap.isShowing())
            progressDialogBootstrap.dismiss();
        Log.e("TN-Debug", "Erro no login", error);
    }

    /**
     * Back to the logo state shown before a valid email is entered. Optin views are removed, but
     * the map is refilled only by the next showOptins.
     */
    private void showWhenInvalidEmail() {
        findViewById(R.id.image_login_logo_garfo).setVisibility(View.VISIBLE);
        avatar.setVisibility(View.GONE);
        buttonForgotPassword.setVisibility(View.GONE);
        editPassword.setVisibility(View.GONE);
        editName.setVisibility(View.GONE);
        loadingVerify.setVisibility(View.GONE);
        // With the name field hidden, the password field is the last input, so the keyboard offers
        // Done.
        editPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //esconde todos os optins
        LinearLayout el = (LinearLayout) findViewById(R.id.optins_container);
        el.removeAllViewsInLayout();

        findViewById(R.id.terms_container).setVisibility(View.GONE);
    }

    /**
     * Existing account: only the password and the forgot-password link are shown besides the
     * email.
     */
    private void showWhenRegistered() {
        findViewById(R.id.image_login_logo_garfo).setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        buttonForgotPassword.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.VISIBLE);
        editName.setVisibility(View.GONE);
        loadingVerify.setVisibility(View.GONE);
        editPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //esconde todos os optins
        LinearLayout el = (LinearLayout) findViewById(R.id.optins_container);
        el.removeAllViewsInLayout();

    }

    /**
     * New account: the name field and the terms link appear. When extraFields is set, the extra
     * inputs are also looked up here and given input masks.
     */
    private void showWhenNotRegistered() {
        findViewById(R.id.image_login_logo_garfo).setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.VISIBLE);
        editName.setVisibility(View.VISIBLE);

        if (extraFields) {
            final LinearLayout extraFieldsContainer = findViewById(R.id.layout_extra_fields);
            extraFieldsContainer.setVisibility(View.VISIBLE);
            editDocument = extraFieldsContainer.findViewById(R.id.register_document);
            editDocument.addTextChangedListener(MaskUtil.insert(editDocument, MaskUtil.MaskType.CPF));
            editMobile = extraFieldsContainer.findViewById(R.id.register_mobile);
            editMobile.addTextChangedListener(MaskUtil.insert(editMobile, MaskUtil.MaskType.Mobile));
            acceptTerms = extraFieldsContainer.findViewById(R.id.register_accept_terms);
        }

        buttonForgotPassword.setVisibility(View.GONE);
        loadingVerify.setVisibility(View.GONE);
        // The name field follows the password, so the keyboard offers Next instead of Done.
        editPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        findViewById(R.id.terms_container).setVisibility(View.VISIBLE);

    }

    /**
     * Edit mode: the email and password are hidden, the saved name is filled in, and Enter becomes
     * Save.
     */
    private void showWhenLogged() {
        findViewById(R.id.image_login_logo_garfo).setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.GONE);
        buttonForgotPassword.setVisibility(View.GONE);
        editEmail.setVisibility(View.GONE);
        editName.setVisibility(View.VISIBLE);
        loadingVerify.setVisibility(View.GONE);
        // An empty saved name leaves the field as it is in the layout.
        if (!TextUtils.isEmpty(profile.name)) {
            editName.setText(profile.name);
        }
        buttonEnter.setText(getString(R.string.save));
        editPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // esconde o link para os termos e condições
        findViewById(R.id.terms_container).setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the stored profile photo as a circle. When there is no file, the layout's avatar image
     * stays.
     */
    private void displayImage() {
        profile.getImage(new Profile.OnImageCompleteListener() {
            @Override
            public void onImageComplete(File imageFile) {
                Log.e("DAVA", "IMAGEFILE:>>>>>--  " + imageFile);
                if (imageFile != null) {
                    Picasso.get().load(imageFile)
                            .transform(new CircleTransform())
                            .into(avatar);
                }
            }
        });

    }

    /**
     * Loads the avatar from the URL in the email check reply and crops it to a circle.
     */
    private void displayImage(String image) {
        Picasso.get().load(image)
                .transform(new CircleTransform())
                .into(avatar);
    }

    /**
     * Finishes after starting RestoreActivity, so the back button does not return to this screen.
     */
    void next() {
        Intent intent = new Intent(ValsaTroApplication.context, RestoreActivity.class);
        startActivity(intent);
        finish();

    }


    /**
     * Routes to "feed" when TNUtil.isFeedInitialScreen is true and to "diary" otherwise.
     */
    private void openDefaultDrawer() {
        String route = "feed";
        if (!TNUtil.isFeedInitialScreen()) {
            route = "diary";
        }
        RouTN.route((AppCompatActivity) this, route);
    }

}
