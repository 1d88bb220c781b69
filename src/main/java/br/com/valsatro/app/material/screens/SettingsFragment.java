/*
 * Builds a settings screen as a vertical list of label/value rows inside the layout's rows
 * container. onCreateView inflates the layout and keeps it in a field, and onResume clears the
 * container and rebuilds every row, so the rows follow the current profile email, unit system,
 * locale and resource flags each time the screen comes back. Each row's listener routes to another
 * screen, opens a DialogHelper dialog, or posts an error BusEvent on the default EventBus. addRow
 * looks the container up in the stored view, so rows can only be added after onCreateView.
 */
package br.com.valsatro.app.material.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.InstallReferralHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends ScreenFragment {

    private View view;
    /**
     * Counts taps on the version row. It is a field and onResume never resets it, so the count
     * carries across rebuilds.
     */
    private int clickCount = 0;

    /**
     * Delegates with an empty value, so the row's value text is blank.
     */
    private View addRow(String label, View.OnClickListener onclick) {
        return addRow(label, "", onclick);
    }

    /**
     * Starts MainDrawerActivity with a "fragment_key" extra naming this fragment and a true
     * "internal_key" extra.
     */
    public static void open(AppCompatActivity context){
        Intent intent = new Intent(context, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "SettingsFragment");
        intent.putExtra("internal_key", true);
        context.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_settings;
    }

    /**
     * The toast is shown once the request succeeds; a failure posts an error event on the default
     * bus.
     */
    public void callResetPassword(){
        // The email is read from the profile at the moment of the call and is sent with the reset
        // request.
        final Profile mProfile = Profile.getProfile();
        ClientAPI.getAuthProtocol().resetPassword(mProfile.email, new Callback<Response>() {
            @Override
            public void success(Response presetPasswordResponse, Response response) {
                presetPasswordResponse.getBody();
                Toast.makeText(ValsaTroApplication.context, R.string.you_receive_an_email_reset_your_password, Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {
                error.getBody();
                // DialogHelper maps the Retrofit error to a code. It is posted under the
                // dialog-error event name so a subscriber on the default bus can show it.
                int errorCode = DialogHelper.Static.errorCode(error);
                EventBus.getDefault().post(new BusEvent(errorCode, ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME));
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.INSTANCE.customEvent("Settings Viewed");
        // Needed so the toolbar's home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The cast assumes the host is a MainDrawerActivity. The null check skips the title when
        // the fragment is detached.
        if (getActivity()!=null)
        {
            ((MainDrawerActivity)getActivity()).setToolbarBackTitle(getString(R.string.dashboard_settings));
        }

        // Inflated without a parent and stored, because onResume and addRow both look up the rows
        // container in this view.
        view = inflater.inflate(R.layout.fragment_menu, null);
        return view;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow behaves like back and consumes the event.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The title is set again here so it is restored each time the screen returns to the
        // foreground.
        if (getActivity()!=null)
        {
            ((MainDrawerActivity)getActivity()).setToolbarBackTitle(getString(R.string.dashboard_settings));
        }
        super.onResume();

        ((LinearLayout) view.findViewById(R.id.rows)).removeAllViews();

        // The value column shows "imperial" or "metric" according to TNUtil.isImperialSystem at
        // the time of the rebuild.
        addRow(getActivity().getString(R.string.unit_system), TNUtil.isImperialSystem() ? getActivity().getString(R.string.unit_system_imperial) : getActivity().getString(R.string.unit_system_metric), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper(getContext(), getAppCompatActivity());
                // The dialog's options are listed metric first, imperial second. The clicked row
                // and this fragment are handed to the helper.
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(getString(R.string.unit_system_metric));
                arrayList.add(getString(R.string.unit_system_imperial));
                dialogHelper.callUnitSystemDialog(R.string.unit_system, arrayList, v, SettingsFragment.this);
            }
        });

         /*    Botao Editar Perfil      */


        addRow(getActivity().getString(R.string.alert_edit_profile_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Facebook SDK is initialized before routing to the profile editor; the invite
                // row below does the same.
                FacebookSdk.sdkInitialize(ValsaTroApplication.context);
                Analytics.INSTANCE.logProfileEditClick();
                RouTN.route(getAppCompatActivity(), "profile_new");
            }
        });

        // The invite row exists only when the feature_invite_friends resource flag is true.
        if (getResources().getBoolean(R.bool.feature_invite_friends)) {

            addRow(getActivity().getString(R.string.invite_friends), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.INSTANCE.logInviteFriendsClick();
                    FacebookSdk.sdkInitialize(ValsaTroApplication.context);
                    RouTN.route(getAppCompatActivity(), "invite_friends");
                }
            });
        }

        if (ValsaTroApplication.context.getResources().getBoolean(R.bool.show_use_terms_on_settings)) {
            addRow(getActivity().getString(R.string.about_term_of_use), new View.OnClickListener() {
                public void onClick(View v) {
                    RouTN.route(getAppCompatActivity(), "tos");
                }
            });

        }
        // The About row needs two things: the locale must not equal "es", and feature_about must
        // be true. Either failing check hides it.
        if (!ValsaTroApplication.getLocale().equals("es")){
            if (ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_about)) {
                addRow(getActivity().getString(R.string.about), new View.OnClickListener() {
                    public void onClick(View v) {
                        RouTN.route(getAppCompatActivity(), "about");
                    }
                });
            }
        }

        /*Botao para resetar a senha do usuário*/

        if (!TextUtils.isEmpty(Profile.getProfile().email)){
            // This row is added only when the profile email is non-empty, the same email that
            // callResetPassword sends.
            addRow(getActivity().getString(R.string.redefine_password___), "", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    DialogHelper dialogHelper = new DialogHelper(getContext(), getAppCompatActivity());
                    // When offline, an error code derived from a plain Throwable is posted on the
                    // bus and no dialog opens.
                    if (!TNUtil.isOnline()) {
                        int errorCode = DialogHelper.Static.errorCode(new Throwable());
                        BusEvent busEvent = new BusEvent(errorCode, ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                        EventBus.getDefault().post(busEvent);
                        return;
                    }else{
                       // When online, a confirmation dialog opens with these title, message,
                       // cancel and ok strings. This fragment is passed along, and it exposes
                       // callResetPassword.
                       dialogHelper.callResetPassword(R.string.redefine_password, R.string.you_receive_an_email_reset_your_password, R.string.cancel, R.string.ok, SettingsFragment.this);
                    }
                }
            });
        }

        /*Botão de Logout do Usuário*/

        addRow(getActivity().getString(R.string.logout___), "", new View.OnClickListener() {
            @Override public void onClick(View view) {
                DialogHelper dialogHelper = new DialogHelper(getContext(), getAppCompatActivity());
               // Logout goes through a confirmation dialog built by DialogHelper.
               dialogHelper.callLogoutDialog(R.string.logout___, R.string.logout_confirmation, R.string.cancel, R.string.ok);
            }
        });


        try {
            // The version name comes from the package manager. If the package lookup throws
            // NameNotFoundException, the catch below leaves the list without a version row.
            String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            addRow(getString(R.string.version) + ": " + version, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;

                    // The sixth tap on the version row reveals the install source row
                    if (clickCount==6){
                        // The check is for equality, so only the sixth tap adds the row; taps 7, 8
                        // and later add nothing. The row is appended after the version row and
                        // lasts until the next onResume clears the list. Because clickCount is not
                        // reset, it does not come back after that.
                        addRow("source", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TNDialogConfirm dialog = new TNDialogConfirm(getContext());
                                // The dialog's message is the install referral text returned by
                                // InstallReferralHelper.
                                dialog.setMsg(InstallReferralHelper.Static.getUserReferral());
                                dialog.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                                    @Override
                                    public boolean onConfirm(TNDialogConfirm dialog) {

                                        // Confirming returns true and cancelling does nothing, so
                                        // the dialog only displays the referral.
                                        return true;
                                    }

                                    @Override
                                    public void onCancel(TNDialogConfirm dialog) {

                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the value text of a row. The row must come from include_key_value_list so that it
     * has a view with the value id.
     */
    public  void setRowValue(View row, String value) {
          ((TextView) row.findViewById(R.id.value)).setText(value);
    }


    /**
     * Inflates a fresh include_key_value_list row, fills its label and value, attaches the
     * listener and appends it to the rows container. Rows appear in call order. The row is
     * returned so callers can later change its value through setRowValue.
     */
    private View addRow(String label, String value, View.OnClickListener onClick) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.rows);
        View v = inflater.inflate(R.layout.include_key_value_list, null);
        ((TextView) v.findViewById(R.id.label)).setText(label);
        ((TextView) v.findViewById(R.id.value)).setText(value);
        v.setOnClickListener(onClick);
        v.findViewById(R.id.divisor);
        rows.addView(v);
        return v;
    }

}
