/*
 * Edits the signed-in user's name and general goal. onCreateView builds the presenter and asks it
 * for the current profile, which arrives in setUserData and fills the form. save() changes that
 * same ProfileApi object and sends it back. The saving flag decides what the next setUserData
 * does: fill the form after a load, or close the screen after a save. displayError clears the flag
 * so a failed save leaves the form open.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.presenter.MyProfilePresenter;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.repository.MyProfileRepository;
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.view.MyProfileView;
import br.com.valsatro.app.util.DialogHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Edits what other users see on the signed-in user's social profile: the name and the general
 * goal (route "profile/edit"). Saving sends the profile and closes once the stored one comes back.
 */
public class ProfileEditFragment extends ScreenFragment implements MyProfileView {

    /**
     * Created in onCreateView and destroyed in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private MyProfilePresenter presenter;
    /**
     * Null until the first setUserData; save() does nothing before then.
     */
    private ProfileApi userData;
    private EditText editName;
    private RadioGroup radioGoal;
    private View loading;
    /**
     * Set by save(), cleared by displayError. While true, the next profile received closes the
     * screen instead of refilling the fields.
     */
    private boolean saving;

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ProfileEditFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_profile_edit;
    }

    /**
     * The cast to MainDrawerActivity assumes the host that open() starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.alert_edit_profile_title));
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        editName = view.findViewById(R.id.edit_profile_name);
        radioGoal = view.findViewById(R.id.radio_profile_general_goal);
        loading = view.findViewById(R.id.loading_profile_edit);
        view.findViewById(R.id.button_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Network work runs on the io scheduler and results come back on the main thread, so the
        // view callbacks below can touch widgets directly.
        presenter = new MyProfilePresenter(new ThreadExecutor(Schedulers.io()),
                new PostThreadExecutor(AndroidSchedulers.mainThread()), this, new MyProfileRepository());
        // The answer arrives later in setUserData or displayError; the form stays empty until
        // then.
        presenter.findUserDetail();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the presenter stops calling back into widgets that are about to go
        // away.
        presenter.destroy();
        super.onDestroyView();
    }

    /** The radio buttons stand in GeneralGoal order. */
    private void save() {
        // A tap before the profile loads would otherwise send a null profile.
        if (userData == null) {
            return;
        }
        // Trimmed so a name of only spaces counts as empty and is refused with a toast.
        String name = editName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.choose_a_valid_name, Toast.LENGTH_SHORT).show();
            return;
        }
        userData.setName(name);
        // Maps the checked button to its position among the group's children. With nothing checked
        // the id is -1, findViewById finds no view and indexOfChild gives -1. With the third
        // button checked it gives 2, so GeneralGoal.values()[2] is sent.
        int goal = radioGoal.indexOfChild(radioGoal.findViewById(radioGoal.getCheckedRadioButtonId()));
        // With no goal checked, the goal the server sent earlier stays in userData unchanged.
        if (goal >= 0) {
            userData.setGeneralGoal(GeneralGoal.values()[goal].toDatabaseString());
        }
        // Set before the request so the reply in setUserData is known to be the answer to this
        // save.
        saving = true;
        presenter.updateProfile(userData);
    }

    @Override
    public void setUserData(ProfileApi userData) {
        this.userData = userData;
        // One copy: an incomplete profile is read again on each getProfile().
        Profile profile = Profile.getProfile();
        // Copies the received fields onto the shared Profile and calls update on that same
        // instance, so other screens read the new name and goal.
        userData.clone(profile);
        profile.update();
        // Hidden before the saving check so the spinner is gone both when the screen closes and
        // when the form is refilled.
        hideLoading();
        if (saving) {
            onBackPressed();
            return;
        }
        editName.setText(userData.getName());
        // Reverses save(): a goal's ordinal picks the child at that position, so a goal with
        // ordinal 1 checks the second button. An unknown string leaves every button unchecked.
        GeneralGoal goal = GeneralGoal.fromDatabaseString(userData.getGeneralGoal());
        if (goal != null) {
            ((RadioButton) radioGoal.getChildAt(goal.ordinal())).setChecked(true);
        }
    }

    @Override
    public void displayError(Throwable errorView) {
        // Clearing the flag means a later successful load fills the form rather than closing it.
        saving = false;
        hideLoading();
        // The fragment may already be detached when the error arrives; the dialog needs an
        // activity.
        if (getActivity() != null) {
            DialogHelper.Static.internetAccessError(getActivity(), DialogHelper.errorCode(errorView));
        }
    }

    @Override
    public void displayLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void updateImageError() {
    }

    @Override
    public void updateUserImage() {
    }
}
