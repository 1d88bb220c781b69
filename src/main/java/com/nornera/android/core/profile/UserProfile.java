/*
 * Holds optional user profile data (gender, birth date and a min/max age range) and maps it to and
 * from JSON with the keys birthdate, gender, min_age and max_age. The setters normalise input: a
 * null gender becomes UNDEFINED, negative ages become 0, and future birth dates become null, so
 * UNDEFINED and AGE_UNDEFINED mark an absent value. getSavedProfile, isSaved and clearSavedProfile
 * each build a default instance and call the inherited restore or clear on it. Birth dates are
 * compared, hashed and written as MM/dd/yyyy strings, so only the calendar day counts.
 */
package com.nornera.android.core.profile;

import android.content.Context;

import androidx.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.bx;
import com.nornera.android.core.private_.dt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@ApiAccess
public class UserProfile extends dt
{
    /**
     * 0 means no age is set; setAgeRange raises anything below it to it, so stored ages set
     * through the setter are never negative.
     */
    public static final int AGE_UNDEFINED = 0;

    private static final String UNIQUE_NAME = "UserProfile";
    private static final int VERSION = 0;
    private static final boolean CRYPTOGRAPHY_ENABLED = true;

    private static final String VALUE_GENDER_MALE = "masculine";
    private static final String VALUE_GENDER_FEMALE = "feminine";
    private static final String VALUE_GENDER_UNDEFINED = "undefined";

    /**
     * Shared by all instances, and SimpleDateFormat is not thread-safe, so every format and parse
     * below locks on it. Locale.ENGLISH keeps the output the same whatever the device locale.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    private static final long serialVersionUID = -1436729049804573382L;

    private Date birthDate;

    private Gender gender;
    private int minAge;
    private int maxAge;

    public UserProfile()
    {
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    public UserProfile(Gender gender, @Nullable Date birthDate)
    {
        this(gender, birthDate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, @Nullable Date birthDate, int minAge, int maxAge)
    {
        super(VERSION, CRYPTOGRAPHY_ENABLED);

        // Each value goes through its setter, so construction applies the same normalisation as
        // later updates.
        setGender(gender);
        setBirthDate(birthDate);
        setAgeRange(minAge, maxAge);
    }

    public static boolean clearSavedProfile(Context context)
    {
        // The result is whatever the inherited clear reports for a throwaway default instance.
        return new UserProfile().clear(context);
    }

    private boolean compareDates(Date date1, Date date2)
    {
        // Equal when both dates fall on the same day in the format's time zone; for example, 09:00
        // and 18:00 on one day compare equal. A null second date never matches. The caller
        // guarantees date1 is non-null.
        return date2 != null && formatDate(date1).equals(formatDate(date2));
    }

    private static String formatDate(Date date)
    {
        synchronized (sDateFormat)
        {
            return sDateFormat.format(date);
        }
    }

    @Nullable
    public static UserProfile getSavedProfile(Context context)
    {
        UserProfile userProfile = new UserProfile();
        // If restore reports failure, the partly filled instance is dropped and null is returned.
        return (!userProfile.restore(context))? null : userProfile;
    }

    @Override
    protected void onUpgrade(int oldVersion, String data)
    {
        /* Since this is the first version of this model, we have nothing to do here*/
    }

    @Override
    protected void onDowngrade(int newVersion, String data)
    {
        /* Since this is the first version of this model, we have nothing to do here*/
    }

    @Override
    public boolean clear(Context context)
    {
        // Fields reset only when the inherited clear succeeds, so a failed clear leaves this
        // object unchanged.
        boolean cleared = super.clear(context);
        if(cleared)
        {
            this.birthDate = null;
            this.gender = Gender.UNDEFINED;
            this.minAge = AGE_UNDEFINED;
            this.maxAge = AGE_UNDEFINED;
        }

        return cleared;
    }

    @Override
    public boolean equals(Object object)
    {
        if(this == object) return true;
        if(object == null || getClass() != object.getClass())
        {
            return false;
        }
        UserProfile that = (UserProfile) object;
        // Null birth dates match only each other; non-null ones are compared by formatted day,
        // consistent with hashCode.
        if(this.birthDate != null ? !compareDates(this.birthDate, that.birthDate) : that.birthDate != null)
        {
            return false;
        }
        if(this.gender != that.gender)
        {
            return false;
        }

        if(this.minAge != that.minAge)
        {
            return false;
        }

        return this.maxAge == that.maxAge;

    }

    @Nullable
    public Date getBirthdate()
    {
        return birthDate;
    }

    @Nullable
    public String getFormattedBirthDate()
    {
        return (birthDate != null) ? formatDate(birthDate) : null;
    }

    public Gender getGender()
    {
        return gender;
    }

    public int getMaxAge()
    {
        return maxAge;
    }

    public int getMinAge()
    {
        return minAge;
    }

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted day rather than the Date, so profiles that equals treats as the
        // same (same day, different time) hash alike.
        int result = this.birthDate != null ? formatDate(this.birthDate).hashCode() : 0;
        result = 31 * result + this.minAge;
        result = 31 * result + this.maxAge;
        result = 31 * result + (this.gender != null ? this.gender.hashCode() : 0);
        return result;
    }

    public boolean isSaved(Context context)
    {
        // False when nothing can be restored, since equals(null) returns false.
        return equals(getSavedProfile(context));
    }

    public boolean isValid()
    {
        // Needs at least one field with data. An age range counts only when both bounds are above
        // 0, so min 18 with max 0 is not enough.
        return this.birthDate != null || this.gender != Gender.UNDEFINED
            || (this.minAge > AGE_UNDEFINED && this.maxAge > AGE_UNDEFINED);
    }

    @Override
    public void parseFromJSON(JSONObject inputObject) throws bx
    {
        try
        {
            //Parses the minAge and the maxAge
            this.minAge = inputObject.optInt("min_age", AGE_UNDEFINED);
            // Missing keys give 0, and both values are stored as read, without setAgeRange's
            // clamping.
            this.maxAge = inputObject.optInt("max_age", AGE_UNDEFINED);

            //Parses the birth date
            if (inputObject.has("birthdate"))
            {
                synchronized (sDateFormat)
                {
                    // Unlike setBirthDate, a parsed date is not checked against the current time.
                    // A malformed string raises ParseException, which is wrapped below.
                    this.birthDate = sDateFormat.parse(inputObject.getString("birthdate"));
                }
            }
            else
            {
                this.birthDate = null;
            }

            //Parses the gender
            if (inputObject.has("gender"))
            {
                String gender = inputObject.getString("gender");
                // Unknown strings map to UNDEFINED instead of failing.
                this.gender = Gender.genderFromValue(gender);
            }
            else
            {
                this.gender = Gender.UNDEFINED;
            }

        }
        catch (JSONException | ParseException e)
        {
            // JSON and date failures alike are wrapped in a bx that keeps the original cause.
            throw new bx(e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws bx
    {
        // Only fields holding data are written. For example, MALE with ages 0 and 0 and no birth
        // date gives {"gender":"masculine"}, and parseFromJSON turns the absent keys back into the
        // same defaults.
        JSONObject outputObject = new JSONObject();
        try
        {
            // Birth date mapping
            if (birthDate != null)
            {
                outputObject.put("birthdate", getFormattedBirthDate());
            }
            // Gender mapping
            if (gender != null && gender != Gender.UNDEFINED)
            {
                outputObject.put("gender", gender.value);
            }
            // Min Age mapping
            if (minAge > AGE_UNDEFINED)
            {
                outputObject.put("min_age", minAge);
            }
            // Max Age mapping
            if (maxAge > AGE_UNDEFINED)
            {
                outputObject.put("max_age", maxAge);
            }

        }
        catch (JSONException e)
        {
            throw new bx("UserProfile mapping has failed", e);
        }

        return outputObject;
    }

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    public void setAgeRange(int minAge, int maxAge)
    {
        // Each bound is clamped on its own, so (-5, 30) becomes 0 and 30. Min is not checked
        // against max.
        this.minAge = Math.max(AGE_UNDEFINED, minAge);
        this.maxAge = Math.max(AGE_UNDEFINED, maxAge);
    }

    public void setBirthDate(@Nullable Date birthDate)
    {
        // Birth dates in the future are discarded
        if(birthDate != null && birthDate.getTime() > System.currentTimeMillis())
        {
            // The check is in milliseconds against now, so a date even slightly ahead of the clock
            // is dropped.
            birthDate = null;
        }
        this.birthDate = birthDate;
    }

    public void setGender(Gender gender)
    {
        this.gender = (gender == null)? Gender.UNDEFINED : gender;
    }

    @Override
    public String toString()
    {
        // A null birth date prints as "null", and the gender prints its JSON value through
        // Gender.toString.
        return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
                (this.birthDate != null) ? formatDate(this.birthDate) : null, this.gender, this.minAge, this.maxAge);
    }

    /**
     * Each constant carries the string written to and read from JSON, and toString returns that
     * same string.
     */
    public enum Gender
    {
        MALE(VALUE_GENDER_MALE),
        FEMALE(VALUE_GENDER_FEMALE),
        UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender(String value)
        {
            this.value = value;
        }

        public static Gender genderFromValue(String value)
        {
            Gender gender;
            // Switching on a null string throws NullPointerException; any other unmatched string
            // gives UNDEFINED.
            switch (value)
            {
                case VALUE_GENDER_MALE:
                gender = MALE;
                break;
                case VALUE_GENDER_FEMALE:
                gender = FEMALE;
                break;
                default:
                gender = UNDEFINED;
                break;
            }

            return gender;
        }

        public String getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }
}
