/*
 * Shows the welcome screen with an email login button and, when a resource flag allows, a Facebook
 * login button. The Facebook path runs as follows: the button calls performLogin, which registers
 * the callback and starts the login. The result comes back through onActivityResult into
 * callbackManager. A Graph "me" request then fetches the name and id, and successFacebook sends
 * the Facebook token to the app's auth API. On success the app opens the default screen for new
 * accounts or RestoreActivity for existing ones, then finishes. Every callback shares the progress
 * and error dialogs, so they are only usable after onCreate has built them.
 */
package br.com.valsatro.app.activity.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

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
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.PhotoManager;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginIntroActivity extends AppCompatActivity {

    public static final int LOGIN_REQUEST = 11901;

    /**
     * Created in onCreate; Facebook callbacks only fire when onActivityResult forwards results to
     * it.
     */
    private CallbackManager callbackManager;
    private ProgressDialog progressDialog;
    private TNDialog errorDialog;
    private BroadcastReceiver receiverBootstrap = null;

    /**
     * Maps the HTTP status of a failed auth call to a message. For example, 409 shows the
     * email-in-use text. A status outside the five listed, a null error or an error without a
     * response (such as a network failure) shows the generic message. The error is logged in every
     * case.
     */
    private void failureLogin(RetrofitError error) {
        if (error != null && error.getResponse() != null) {
            switch (error.getResponse().getStatus()) {
                case 400:
                    errorDialog.setMsg(getString(R.string.fill_in_the_fields_correctly_try_again));
                    errorDialog.show();
                    break;
                case 401:
                    errorDialog.setMsg(getString(R.string.you_are_not_allowed_to_do_this_procedure));
                    errorDialog.show();
                    break;
                case 403:
                    errorDialog.setMsg(getString(R.string.you_do_not_have_registration));
                    errorDialog.show();
                    break;
                case 409:
                    errorDialog.setMsg(getString(R.string.the_email_is_in_use));
                    errorDialog.show();
                    break;
                case 422:
                    errorDialog.setMsg(getString(R.string.the_email_is_not_valid));
                    errorDialog.show();
                    break;
                default:
                    errorDialog.setMsg(getString(R.string.an_error_has_occurred_try_again));
                    errorDialog.show();
            }
        } else {
            errorDialog.setMsg(getString(R.string.an_error_has_occurred_try_again));
            errorDialog.show();
        }

        Log.e("TN-Debug", "Erro no login", error);
    }

    /**
     * Picks the start screen from a stored preference: "feed" when TNUtil says the feed is the
     * initial screen, otherwise "diary".
     */
    private void openDefaultDrawer() {
        RouTN.route(this, TNUtil.isFeedInitialScreen() ? "feed" : "diary");
    }

    private void performLogin() {

        // The callback is registered before logInWithReadPermissions starts the flow, so the
        // result delivered through onActivityResult finds it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // The progress dialog opened here is closed by the failure branches below or by the
            // auth callbacks in successFacebook.
            @Override
            public void onSuccess(final LoginResult result) {
                progressDialog.show();

                Log.d("NewLogin-FB", "SUCCESS");

                GraphRequest request = GraphRequest.newMeRequest(
                        result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    try {
                                        // A missing name or id raises JSONException; the handler
                                        // closes the progress dialog and rethrows it unchecked.
                                        final String name = (String) object.get("name");
                                        final String facebookId = (String) object.get("id");
                                        successFacebook(result.getAccessToken().getToken(), name, facebookId);
                                    } catch (JSONException e) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Log.e("NewLogin-FB", e.getMessage(), e);
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    errorDialog.setMsg(getString(R.string.communication_failure_with_facebook_try_again));
                                    errorDialog.show();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The request asks for id, name, email and picture, but the callback above reads
                // only name and id.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("NewLogin-FB", "CANCEL");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("NewLogin-FB", "ERROR: " + e.getMessage());
                errorDialog.setMsg(getString(R.string.communication_failure_with_facebook_try_again));
                errorDialog.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        // Asks only for read permissions, public_profile and email; the outcome arrives through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * Opens the chat login with the logo view as a shared element named "logo". This activity
     * stays in the back stack.
     */
    void startChatWithTransition() {
        ContextCompat.startActivity(this, new Intent(this, LoginChatActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(findViewById(R.id.image_login_logo), "logo")).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the Facebook callbacks registered in performLogin would never
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TN-Logout", "login intro oncreate...");
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_new_login_intro);

        // Initialises the Facebook SDK before the callback manager is created and before
        // LoginManager is used.
        FacebookSdk.sdkInitialize(this);

        callbackManager = CallbackManager.Factory.create();

        errorDialog = new TNDialog(this);
        errorDialog.setTitle(getString(R.string.oops));

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it closes only through the explicit dismiss calls in the callbacks.
        progressDialog.setCancelable(false);

        // With the flag off, the Facebook button is hidden and performLogin cannot be reached.
        if (ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_facebook_login)) {
            findViewById(R.id.layout_button_facebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performLogin();
                }
            });
        } else {
            findViewById(R.id.layout_button_facebook).setVisibility(View.GONE);
        }

        findViewById(R.id.button_login_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In simplified mode the chat login opens plainly and this screen finishes.
                // Otherwise the shared-element transition is used and this screen remains.
                if (getResources().getBoolean(R.bool.feature_simplified_login)) {
                    startActivity(new Intent(LoginIntroActivity.this, LoginChatActivity.class));
                    finish();
                } else {
                    startChatWithTransition();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a welcome screen view on every resume, including returns from other screens.
        AnalyticsEvents.sendScreenView(R.string.screen_welcome);

    }

    /**
     * Stores the name on the shared profile, then starts two independent jobs: a background
     * picture download and the API login. Neither waits for the other, so the upload may finish
     * after this activity is gone.
     */
    public void successFacebook(final String facebookAuthToken, String name, final String facebookId) {
        final Profile profile = Profile.getProfile();
        profile.name = name;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Picasso's get() blocks, so it runs on the AsyncTask executor. A failed
                    // download or save is only logged, and the login carries on.
                    Bitmap bitmap = Picasso.get().load("https://graph.facebook.com/" + facebookId + "/picture?type=large").get();
                    new PhotoManager(LoginIntroActivity.this).saveBitmapToFile(bitmap, profile.getImageFile());
                    profile.uploadImage();

                } catch (IOException e) {
                    Log.e("NewLogin-FB", e.getMessage(), e);
                }
            }
        });

        ClientAPI.getAuthProtocol().loginFacebook(facebookAuthToken, new Callback<ProfileApi>() {
            @Override
            public void success(ProfileApi profileApi, Response response) {
                // The raw response body becomes the user data. profileApi.clone is then given the
                // stored profile, and firstAccess is cleared before routing.
                User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)));
                Profile profile = Profile.getProfile();
                profileApi.clone(profile);
                profile.firstAccess = false;
                TNUtil.INSTANCE.newSetAnswerPreferences();
                // getCreated true means a new account: a sign-up event is sent and the default
                // screen opens. Otherwise a login event is sent and RestoreActivity opens. This
                // screen finishes in both cases.
                if (profileApi.getCreated()) {
                    Analytics.INSTANCE.signUp("facebook");
                    openDefaultDrawer();
                    finish();
                    Log.d("TN-LOGIN", "Finish() LoginIntroActivity");
                } else {
                    Analytics.INSTANCE.login("facebook");
                    Intent restore = new Intent(ValsaTroApplication.context, RestoreActivity.class);
                    startActivity(restore);
                    finish();
                    Log.d("TN-LOGIN", "Finish() LoginIntroActivity");
                }
                // finish() only schedules destruction, so the dialog can still be dismissed here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            // Shows the mapped error, logs it and closes the progress dialog, leaving the user on
            // this screen to retry.
            @Override
            public void failure(RetrofitError error) {
                failureLogin(error);
                Log.e("NewLogin", "Erro no login", error);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
