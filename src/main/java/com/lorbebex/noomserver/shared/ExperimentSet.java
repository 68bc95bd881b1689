/*
 * Describes a named group of mutually exclusive experiments, each with a percentage weight, plus
 * optional eligibility filters. The filters cover date window, app version, installation version,
 * package name and language. Setters return this, so a set is configured by chaining. Callers
 * check the is* filters, then pick one experiment with chooseExperimentFromSetRandomly or a given
 * selector. Selection walks the experiments in insertion order, summing their weights.
 */
package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ExperimentSet
{
    private final String name;

    /** Maps experiments to a value from 0-100, denoting the percentage chance of a user being in that experiment. */
    private Map<Experiment, Integer> exclusiveExperiments;

    /** null for no filter on start date */
    private Calendar startDate;

    /** null for no filter on end date */
    private Calendar endDate;

    /** null for no version filter */
    private String minVersion;

    /** null for no version filter */
    private String maxVersion;

    /** null for no installation version filter */
    private String minInstallationVersion;

    /** null for no installation version filter */
    private String maxInstallationVersion;

    /** null for no filter on package name */
    private String packageName;

    /** Empty for no filter, otherwise include only these languages. "en", "zh", "es", etc. */
    private Set<String> allowedLanguageCodes;
    /* Languages that are never allowed */
    private Set<String> excludedLanguageCodes;

    /** Start date of acquisition, null if unset */
    private Calendar startDateOfAcquisition;

    /** End date of acquisition, null if unset */
    private Calendar endDateOfAcquisition;

    public ExperimentSet(final String name)
    {
        this.name = name;
        this.exclusiveExperiments = new LinkedHashMap<Experiment, Integer>();
        this.allowedLanguageCodes = new HashSet<String>();
        this.excludedLanguageCodes = new HashSet<String>();
    }

    public String getName()
    {
        return name;
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }

    public String getMinVersion()
    {
        return minVersion;
    }

    public String getMaxVersion()
    {
        return maxVersion;
    }

    public String getMinInstallationVersion()
    {
        return minInstallationVersion;
    }

    public String getMaxInstallationVersion()
    {
        return maxInstallationVersion;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * A null or empty code is always rejected, and exclusion beats inclusion. Example: with
     * allowed {"en"} and excluded {"en"}, "en" is rejected. With an empty allowed set, "zh" passes
     * unless excluded.
     */
    public boolean isLanguageCodeAllowed(String languageCode) {
        final boolean languageCodeAllowed;

        if (StringUtils.isEmpty(languageCode) || excludedLanguageCodes.contains(languageCode))
            languageCodeAllowed = false;
        else if (allowedLanguageCodes.isEmpty()) // All languages are allowed
            languageCodeAllowed = true;
        else
            languageCodeAllowed = allowedLanguageCodes.contains(languageCode);
        return languageCodeAllowed;
    }

    public ExperimentSet setMinVersion(String minVersion)
    {
        this.minVersion = minVersion;
        return this;
    }

    public ExperimentSet setMaxVersion(String maxVersion)
    {
        this.maxVersion = maxVersion;
        return this;
    }

    public ExperimentSet setMinInstallationVersion(String minInstallationVersion)
    {
        this.minInstallationVersion = minInstallationVersion;
        return this;
    }

    public ExperimentSet setMaxInstallationVersion(String maxInstallationVersion)
    {
        this.maxInstallationVersion = maxInstallationVersion;
        return this;
    }

    public ExperimentSet setPackageName(String packageName)
    {
        this.packageName = packageName;
        return this;
    }

    /**
     * Date strings are parsed by SqlDateUtils into local Calendars; the same applies to the other
     * date setters.
     */
    public ExperimentSet setStartDateOfAcquisition(String startDateOfAcquisition)
    {
        this.startDateOfAcquisition = SqlDateUtils.getLocalDateFromString(startDateOfAcquisition);
        return this;
    }

    public ExperimentSet allowLanguageCode(String languageCode)
    {
        this.allowedLanguageCodes.add(languageCode);
        return this;
    }

    public ExperimentSet excludeLanguageCode(String languageCode)
    {
        this.excludedLanguageCodes.add(languageCode);
        return this;
    }

    public Calendar getStartDateOfAcquisition()
    {
        return startDateOfAcquisition;
    }

    public ExperimentSet setEndDateOfAcquisition(String endDateOfAcquisition)
    {
        this.endDateOfAcquisition = SqlDateUtils.getLocalDateFromString(endDateOfAcquisition);
        return this;
    }

    public Calendar getEndDateOfAcquisition()
    {
        return endDateOfAcquisition;
    }

    /**
     * Both bounds are inclusive, since a date equal to the start is not before it, and one equal
     * to the end is not after it.
     */
    public boolean isInTimeRange(final Calendar date)
    {
        if (startDate != null)
        {
            if (date.before(startDate))
            {
                return false;
            }
        }

        if (endDate != null)
        {
            if (date.after(endDate))
            {
                return false;
            }
        }

        return true;
    }

    public ExperimentSet setStartDate(final String date)
    {
        this.startDate = SqlDateUtils.getLocalDateFromString(date);
        return this;
    }

    public ExperimentSet setEndDate(final String date)
    {
        this.endDate = SqlDateUtils.getLocalDateFromString(date);
        return this;
    }

    /**
     * Insertion order fixes each experiment's slice of the selector range. Re-adding an experiment
     * replaces its weight but keeps its original position.
     */
    public ExperimentSet add(final Experiment experiment, final int probability)
    {
        this.exclusiveExperiments.put(experiment, probability);
        return this;
    }

    /** Probabilities can be zero, making an experiment impossible. */
    public int getSumOfPercentages()
    {
        int sum = 0;
        for (final int percentage : this.exclusiveExperiments.values())
        {
            sum += percentage;
        }
        return sum;
    }

    /**
     * Both bounds are inclusive, and a null bound leaves that side open. The same rule applies to
     * installation versions below.
     */
    public boolean isRequiredVersion(final String version)
    {
        boolean isRequiredMinVersion = (minVersion == null) || VersionStringUtils.isVersionGreaterOrEqual(version,minVersion,false);
        boolean isRequiredMaxVersion = (maxVersion == null) || VersionStringUtils.isVersionLessOrEqual(version,maxVersion,false);

        return isRequiredMinVersion && isRequiredMaxVersion;
    }

    public boolean isRequiredInstallationVersion(final String version)
    {
        boolean isRequiredMinVersion = (minInstallationVersion == null) || VersionStringUtils.isVersionGreaterOrEqual(version,minInstallationVersion,false);
        boolean isRequiredMaxVersion = (maxInstallationVersion == null) || VersionStringUtils.isVersionLessOrEqual(version,maxInstallationVersion,false);

        return isRequiredMinVersion && isRequiredMaxVersion;
    }

    /**
     * A set with no package name accepts any package, including null.
     */
    public boolean isRequiredPackageName(final String packageName)
    {
        if (this.packageName == null)
        {
            return true;
        }

        return StringUtils.equals(this.packageName, packageName);
    }

    /**
     * Names with no matching Experiment constant return false.
     */
    public boolean hasExperiment(final String experimentName)
    {
        Experiment experiment = Experiment.safeValueOf(experimentName);

        if (experiment != null)
        {
            return this.exclusiveExperiments.containsKey(experiment);
        }
        return false;
    }

    /**
     * nextInt yields a value from 0 up to but excluding the sum. It throws
     * IllegalArgumentException if the weights sum to zero or have no entries.
     */
    public Experiment chooseExperimentFromSetRandomly()
    {
        final int rand = new Random().nextInt(getSumOfPercentages());
        return chooseExperimentFromSetWithSelector(rand);
    }

    public Set<Experiment> getExperiments()
    {
        // Returns the live key set in insertion order, not a copy.
        return this.exclusiveExperiments.keySet();
    }

    /**
     * Walks cumulative weights and returns the first experiment whose running total exceeds
     * selector. Example: A:30, B:70 maps selectors 0–29 to A and 30–99 to B. A selector of 100 or
     * more falls through and returns null. A zero-weight entry never raises the total, so a
     * non-negative selector never lands on it.
     */
    public Experiment chooseExperimentFromSetWithSelector(final int selector)
    {
        Experiment result = null;

        int selectorOffset = 0;

        for (final Experiment experiment : this.exclusiveExperiments.keySet())
        {
            final int percentage = this.exclusiveExperiments.get(experiment);

            selectorOffset += percentage;

            if (selector < selectorOffset)
            {
                result = experiment;
                break;
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        // Each entry is prefixed, not followed, by a newline, so non-empty output starts with
        // "\n".
        final StringBuffer s = new StringBuffer();

        for (final Experiment experiment : this.exclusiveExperiments.keySet())
        {
            final int percentage = this.exclusiveExperiments.get(experiment);

            s.append('\n');
            s.append(experiment.name());
            s.append(':');
            s.append(Integer.toString(percentage));
        }

        return s.toString();
    }
}
