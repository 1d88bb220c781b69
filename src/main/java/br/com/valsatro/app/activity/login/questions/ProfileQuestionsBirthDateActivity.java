/*
 * A wizard step for the birth date. selectCurrent limits the picker to between 100 and 14 years
 * ago and preselects the stored date, or 18 years ago when there is none. confirm stores the
 * chosen date and the age derived from it, then updates the profile.
 */
package br.com.valsatro.app.activity.login.questions;

import android.text.format.DateFormat;
import android.widget.DatePicker;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.TNUtil;

import java.util.Calendar;
import java.util.Date;

public class ProfileQuestionsBirthDateActivity extends WizardActivity {

    private DatePicker datePicker;

    @Override
    public boolean confirm() {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        // The Calendar keeps the current time of day, because set changes only year, month and
        // day. DatePicker and Calendar months are both zero-based, so the month passes straight
        // through.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        Date birthdate = calendar.getTime();

        Profile profile = Profile.getProfile();
        profile.birthdate = birthdate;
        profile.age = TNUtil.INSTANCE.getAgeFromDate(birthdate);
        profile.update();

        return true;
    }

    public String dateFormatLocale(Date date) {
        return DateFormat.getDateFormat(this).format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_birthdate);
    }

    @Override
    public void selectCurrent() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);

        Calendar maxDateCalendar = Calendar.getInstance();
        // Any date under fourteen years before today cannot be picked.
        maxDateCalendar.add(Calendar.YEAR, -14);
        datePicker.setMaxDate(maxDateCalendar.getTimeInMillis());

        Calendar minDateCalendar = Calendar.getInstance();
        minDateCalendar.add(Calendar.YEAR, -100);
        datePicker.setMinDate(minDateCalendar.getTimeInMillis());

        // Reads the inherited profile field, while confirm uses Profile.getProfile().
        Date birthdate = profile.birthdate;
        if (birthdate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -18);
            birthdate = calendar.getTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthdate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The null listener means changes are only read when confirm runs.
        datePicker.init(year, month, day, null);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_birth_date;
    }
}
