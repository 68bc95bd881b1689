/*
 * Holds one snapshot of a person's body data and daily targets, tagged with a timestamp, a UUID
 * and the reason the snapshot was made. Values are stored as given. The calorie getter rounds the
 * budget, and the maintenance budget adds back the daily share of the weekly weight-loss goal. The
 * nested enums turn stored strings and multipliers back into Gender and ActivityLevel values,
 * falling back to MALE and SEDENTARY.
 */
package com.lorbebex.calorific.caloriebudget;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.common.unitConversion.UnitConversionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class UserProfile {

    /**
     * Shared starting profile: female, 165 cm, 65 kg, 48 years, sedentary, losing 0.2 kg/week on
     * 1200 cal/day, with no water goal and no UUID.
     */
    public static final UserProfile DEFAULT_PROFILE = new UserProfile(
            TimeUtils.getCalendarForDate(1970, Calendar.JANUARY, 1), UserProfile.Gender.FEMALE,
            165, 65, 48, UserProfile.ActivityLevel.SEDENTARY, 0.2f, 1200, 0, ChangeReason.PROFILE_CHANGE);


    /**
     * Records why a snapshot was written; the no-arg constructor defaults to PROFILE_CHANGE.
     */
    public enum ChangeReason {
        PROFILE_CHANGE,
        WEIGHT_CHANGE
    }

    private Gender gender;
    private float heightInCm;
    private float weightInKg;
    private int ageInYears;
    private ActivityLevel activityLevel;
    /**
     * The field constructor sets this to 0, so only the copy constructor or the setter gives it
     * another value.
     */
    private float activityLevelMultiplierOverride;
    private float weightLossGoal; // in kg / week
    private int calorieBudget; // in calories / day
    private int waterGoal; // in glasses / day
    private ChangeReason changeReason;

    /**
     * Null after the no-arg constructor until setTimestamp or resetTimestampToNow runs.
     */
    private Calendar timestamp;
    /**
     * Set only by the copy constructor and setUuid; the other constructors leave it null.
     */
    private UUID uuid;

    /**
     * Copies the UUID too, so the copy keeps the same identity. The Calendar is shared by
     * reference, so mutating getTimestamp() on one changes both until setTimestamp or
     * resetTimestampToNow replaces it.
     */
    public UserProfile(UserProfile source) {
        this.uuid = source.uuid;
        this.timestamp = source.timestamp;
        this.gender = source.gender;
        this.heightInCm = source.heightInCm;
        this.weightInKg = source.weightInKg;
        this.ageInYears = source.ageInYears;
        this.activityLevel = source.activityLevel;
        this.activityLevelMultiplierOverride = source.activityLevelMultiplierOverride;
        this.weightLossGoal = source.weightLossGoal;
        this.calorieBudget = source.calorieBudget;
        this.waterGoal = source.waterGoal;
        this.changeReason = source.changeReason;
    }

    /**
     * Builds a profile with no UUID and the multiplier override at 0.
     */
    public UserProfile(Calendar timestamp, Gender gender, float heightInCm, float weightInKg, int ageInYears, ActivityLevel activityLevel,
                       float weightLossGoal, int calorieBudget, int waterGoal, ChangeReason reason) {
        this.timestamp = timestamp;
        this.gender = gender;
        this.heightInCm = heightInCm;
        this.weightInKg = weightInKg;
        this.ageInYears = ageInYears;
        this.activityLevel = activityLevel;
        this.activityLevelMultiplierOverride = 0f;
        this.weightLossGoal = weightLossGoal;
        this.calorieBudget = calorieBudget;
        this.waterGoal = waterGoal;
        this.changeReason = reason;
    }

    /**
     * Leaves gender, activityLevel and timestamp null, so debugToString throws
     * NullPointerException until they are set.
     */
    public UserProfile() {
        changeReason = ChangeReason.PROFILE_CHANGE;
    }

    /**
     * Only the day of year is printed, so snapshots on the same date in different years look
     * alike.
     */
    public String debugToString() {
        return "Gender: " + gender.toString() + " Height: " + heightInCm + "cm Weight: " + weightInKg + "kg Age: "+ ageInYears + "years Activity Level: "+ activityLevel.toString()
                + " Activity Level Override: "+ activityLevelMultiplierOverride + " Weight Loss Goal: " + weightLossGoal + "kg/week"
                + " Calorie Budget: " + calorieBudget + "cal/day Water Goal: "+ waterGoal + "glasses/day"
                + " Timestamp (day of year): " + timestamp.get(Calendar.DAY_OF_YEAR);
    }

    public float getWeightInKg() {
        return weightInKg;
    }

    public float getHeightInCm() {
        return heightInCm;
    }

    public void setHeightInCm(float heightInCm) {
        this.heightInCm = heightInCm;
    }

    public int getAgeInYears() {
        return ageInYears;
    }

    public void setAgeInYears(int ageInYears) {
        this.ageInYears = ageInYears;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public ActivityLevel getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(ActivityLevel activityLevel) {
        this.activityLevel = activityLevel;
    }

    public float getActivityLevelMultiplierOverride() {
        return activityLevelMultiplierOverride;
    }

    public void setActivityLevelMultiplierOverride(float override) {
        this.activityLevelMultiplierOverride = override;
    }

    public float getWeightLossGoal() {
        return weightLossGoal;
    }

    public void setWeightLossGoal(float weightLossGoal) {
        this.weightLossGoal = weightLossGoal;
    }

    public int getCalorieBudget() {
        // Rounds to the nearest 10, with halves going up. For example, 1234 gives 123.4, rounded
        // to 123, so 1230; 1235 gives 123.5, rounded to 124, so 1240.
        return (Math.round(calorieBudget / 10f) * 10);
    }

    public int getMaintenanceCalorieBudget() {
        // Adds the unrounded daily range to the rounded budget: a budget of 1234 with a range of
        // 220 gives 1230 + 220 = 1450.
        return getCalorieBudget() + getCalorieRange();
    }

    // Calorie range is the calories of the weekly weight loss goal spread over 7 days
    public int getCalorieRange() {
        // The cast drops the fraction, and integer division by 7 drops it again: a converted value
        // of 1543.9 becomes 1543 and then 220.
        int weightLossCaloriesRange = (int) (UnitConversionUtils.convertKgToCalories(weightLossGoal));
        return weightLossCaloriesRange / 7;
    }

    public void setCalorieBudget(int dailyCalorieGoal) {
        this.calorieBudget = dailyCalorieGoal;
    }

    public int getWaterGoal() {
        return waterGoal;
    }

    public void setWaterGoal(int waterGoal) {
        this.waterGoal = waterGoal;
    }

    public void resetTimestampToNow() {
        timestamp = Calendar.getInstance();
    }

    public void setTimestamp(Date newTimestamp) {
        // A fresh Calendar replaces the old one instead of calling setTime on it, so a copy
        // sharing the old Calendar keeps its own time.
        timestamp = Calendar.getInstance();
        timestamp.setTime(newTimestamp);
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setChangeReason(ChangeReason changeReason) {
        this.changeReason = changeReason;
    }

    public ChangeReason getChangeReason() {
        return changeReason;
    }

    public enum Gender {
        MALE,
        FEMALE;

        /**
         * Null or any unmatched string gives MALE. Both sides are lower-cased with the same
         * locale, so "female" and "FEMALE" both give FEMALE.
         */
        public static Gender parseString(String genderString) {
            if(genderString == null) {
                return MALE;
            }
            for(Gender g : values()) {
                if(genderString.toLowerCase(StringUtils.SERVER_LOCALE).equals(g.toString().toLowerCase(StringUtils.SERVER_LOCALE))) {
                    return g;
                }
            }
            return MALE;
        }
    }

    public enum ActivityLevel {
        SEDENTARY (1.2f),
        LIGHTLY_ACTIVE (1.375f),
        MODERATELY_ACTIVE (1.55f),
        VERY_ACTIVE (1.725f),
        EXTREMELY_ACTIVE (1.9f);

        public float activityMultiplier;

        ActivityLevel(float activityMultiplier) {
            this.activityMultiplier = activityMultiplier;
        }

        /**
         * Matches the constant name exactly and case-sensitively, so "sedentary" falls back to
         * SEDENTARY as any unknown string does. A null string throws NullPointerException from
         * equals.
         */
        public static ActivityLevel parseString(String activityLevelString) {
            for(ActivityLevel l : values()) {
                if(activityLevelString.equals(l.toString())) {
                    return l;
                }
            }
            return SEDENTARY;
        }

        /**
         * Picks the nearest multiplier: 1.4 is 0.2 from SEDENTARY and 0.025 from LIGHTLY_ACTIVE,
         * so LIGHTLY_ACTIVE wins. The strict less-than keeps the earlier constant on a tie, and
         * NaN never compares smaller, so it gives SEDENTARY.
         */
        public static ActivityLevel findClosestLevel(float activityMultiplier) {
            float closestDist = Float.MAX_VALUE;
            ActivityLevel closestLevel = SEDENTARY;
            for(ActivityLevel l : values()) {
                float dist = Math.abs(l.activityMultiplier - activityMultiplier);
                if(dist < closestDist) {
                    closestDist = dist;
                    closestLevel = l;
                }
            }
            return closestLevel;
        }
    }



}
