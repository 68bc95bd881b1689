/*
 * Holds the experiments chosen for one user, stored by name, alongside the ExperimentSetInfo
 * records of the sets they came from and an optional GMT offset. Callers add or force experiments
 * through ExperimentSet objects. Those calls keep the name list and the set-info list in step.
 * Membership queries read the static FORCED_EXPERIMENTS flag first, and it overrides the stored
 * names when set. toJsonObject and fromJsonObject round-trip all three pieces of state.
 */
package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.Flag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData
{
    /**
     * When non-null, its value replaces the per-user choice in isInExperiment and
     * getChosenExperiments for every instance. The mutating methods still edit the stored lists.
     */
    public static Flag<HashSet<Experiment>> FORCED_EXPERIMENTS = null;

    private Integer gmtOffsetInSeconds;

    public final List<ExperimentSetInfo> experimentSetInfos = new ArrayList<ExperimentSetInfo>();
    /**
     * Names are kept as strings, so names with no matching Experiment constant survive a JSON
     * round-trip. getChosenExperiments skips them.
     */
    private final List<String> chosenExperiments = new ArrayList<String>();

    public ExperimentData(final Collection<ExperimentSetInfo> experimentSetInfos, final Collection<String> chosenExperiments)
    {
        this();

        this.experimentSetInfos.addAll(experimentSetInfos);
        this.chosenExperiments.addAll(chosenExperiments);
    }

    public ExperimentData()
    {

    }

    public void addExperiment(final Experiment experiment)
    {
        chosenExperiments.add(experiment.name());
    }

    /**
     * The set is compatible if this user has no record of it yet, or if it is the preselected set.
     * A user already in the preselected set can therefore gain more preselected experiments, and
     * each addition appends another set record. Returns true only when the name was absent and got
     * added.
     */
    public boolean addPreselectedExperimentIfNotPresent(final String experiment, final ExperimentSet experimentSet)
    {
        final boolean experimentSetCompatible = !isInExperimentSet(experimentSet) || experimentSet.equals(ExperimentSets.PRESELECTED_EXPERIMENT_SET);

        boolean preselectedExperimentAdded = false;
        if (!chosenExperiments.contains(experiment) && experimentSetCompatible)
        {
            chosenExperiments.add(experiment);
            addExperimentSet(experimentSet);
            preselectedExperimentAdded = true;
        }

        return preselectedExperimentAdded;
    }

    public void addExperiments(final Collection<Experiment> experiments)
    {
        for (final Experiment experiment : experiments)
        {
            chosenExperiments.add(experiment.name());
        }
    }

    /**
     * Treats the two lists as parallel by position and drops the set record at the same index as
     * the removed name. Example: names [A, B] with one record, removing B at index 1 removes no
     * record because index 1 does not exist there.
     */
    public void removeExperiment(final Experiment experiment)
    {
        final int position = chosenExperiments.indexOf(experiment.name());
        if (position != -1)
        {
            chosenExperiments.remove(position);

            if (position < experimentSetInfos.size())
            {
                experimentSetInfos.remove(position);
            }
        }
    }

    /**
     * Returns false without changes if the user is already in the experiment, which also covers a
     * forced-flag hit. Otherwise it strips every sibling experiment of the set from the names. It
     * then removes the first equal record of the set and appends the forced experiment and a fresh
     * record, so the user ends with exactly one experiment from this set.
     */
    public boolean forceExperimentFromSet(final Experiment experimentToForce, final ExperimentSet experimentSet)
    {
        if (isInExperiment(experimentToForce))
        {
            return false;
        }
        else
        {
            // Chosen experiments are stored by name
            final List<String> setExperimentNames = new ArrayList<String>();
            for (final Experiment setExperiment : experimentSet.getExperiments())
            {
                setExperimentNames.add(setExperiment.name());
            }
            chosenExperiments.removeAll(setExperimentNames);
            experimentSetInfos.remove(ExperimentSetInfo.createFromExperimentSet(experimentSet));
            addExperiment(experimentToForce);
            addExperimentSet(experimentSet);
            return true;
        }
    }

    public boolean isInExperiment(final Experiment experiment)
    {
        if (FORCED_EXPERIMENTS != null)
        {
            return FORCED_EXPERIMENTS.value().contains(experiment);
        }
        return chosenExperiments.contains(experiment.name());
    }

    public List<String> getChosenExperimentNames()
    {
        // The returned view is read-only but live, so it reflects later additions and removals.
        return Collections.unmodifiableList(chosenExperiments);
    }

    /**
     * Builds a new LinkedList on each call, so callers may modify the result. In the unforced
     * path, the order follows the stored names.
     */
    public List<Experiment> getChosenExperiments()
    {
        final List<Experiment> experiments = new LinkedList<Experiment>();
        if (FORCED_EXPERIMENTS != null)
        {
            experiments.addAll(FORCED_EXPERIMENTS.value());
        }
        else
        {
            for (final String experimentName : getChosenExperimentNames())
            {
                final Experiment expt = Experiment.safeValueOf(experimentName);
                if (expt != null)
                {
                    experiments.add(expt);
                }
            }
        }
        return experiments;
    }

    /**
     * Replaces only the names; the set records are left untouched.
     */
    public void setChosenExperimentNames(List<String> chosenExperimentNames)
    {
        this.chosenExperiments.clear();
        this.chosenExperiments.addAll(chosenExperimentNames);
    }

    public Integer getGmtOffsetInSeconds()
    {
        return gmtOffsetInSeconds;
    }

    public void setGmtOffsetInSeconds(Integer gmtOffsetInSeconds)
    {
        this.gmtOffsetInSeconds = gmtOffsetInSeconds;
    }

    public String toJson() throws JSONException
    {
        return toJsonObject().toString();
    }

    /**
     * Names are joined with newlines, with no trailing newline; an empty list gives "".
     */
    public String debugGetActiveExperimentNames()
    {
        final StringBuilder builder = new StringBuilder();

        for (final String experimentName : this.chosenExperiments)
        {
            if (builder.length() > 0)
            {
                builder.append("\n");
            }
            builder.append(experimentName);
        }

        return builder.toString();
    }

    public JSONObject toJsonObject() throws JSONException
    {
        final JSONObject o = new JSONObject();

        // Both lists are final and never null, so both arrays are always written, possibly empty.
        if (chosenExperiments != null)
        {
            final JSONArray chosenExperiments = new JSONArray();
            for (final String chosenExperiment : this.chosenExperiments)
            {
                chosenExperiments.put(chosenExperiment);
            }
            o.put("chosenExperiments", chosenExperiments);
        }

        if (experimentSetInfos != null || !experimentSetInfos.isEmpty())
        {
            final JSONArray infos = new JSONArray();
            for (final ExperimentSetInfo experimentSetInfo : experimentSetInfos)
            {
                infos.put(experimentSetInfo.toJsonObject());
            }
            o.put("experimentSetInfos", infos);
        }

        // The offset key is omitted when unset, which fromJsonObject reads back as null.
        if (gmtOffsetInSeconds != null)
            o.put("gmtOffsetInSeconds", gmtOffsetInSeconds.intValue());

        return o;
    }

    public static ExperimentData fromJson(final String input) throws JSONException
    {
        return fromJsonObject(new JSONObject(input));
    }

    /**
     * Missing keys produce empty lists and a null offset. A present key of the wrong type makes
     * the JSON getters throw JSONException.
     */
    public static ExperimentData fromJsonObject(final JSONObject input) throws JSONException
    {
        final List<String> chosenExperiments = new ArrayList<String>();
        if (input.has("chosenExperiments"))
        {
            final JSONArray chosenExperimentsString = input.getJSONArray("chosenExperiments");
            for (int i = 0; i < chosenExperimentsString.length(); i++)
            {
                chosenExperiments.add(chosenExperimentsString.getString(i));
            }
        }

        final List<ExperimentSetInfo> experimentSetInfos = new ArrayList<ExperimentSetInfo>();
        if (input.has("experimentSetInfos"))
        {
            final JSONArray experimentSetInfosString = input.getJSONArray("experimentSetInfos");
            for (int i = 0; i < experimentSetInfosString.length(); i++)
            {
                experimentSetInfos.add(ExperimentSetInfo.fromJsonObject(experimentSetInfosString.getJSONObject(i)));
            }
        }

        final ExperimentData experimentData = new ExperimentData(experimentSetInfos, chosenExperiments);
        if (input.has("gmtOffsetInSeconds"))
            experimentData.setGmtOffsetInSeconds(input.getInt("gmtOffsetInSeconds"));

        return experimentData;
    }

    /**
     * Stops at the first match via isInExperiment, so forced experiments count. An empty argument
     * list returns false.
     */
    public boolean containsOneOf(final Experiment... experiments) 
    {
    	boolean containsOneOf = false;
    	for (Experiment experiment: experiments) 
    	{
    		if (isInExperiment(experiment)) 
    		{
    			containsOneOf = true;
    			break;
    		}
    	}
    	return containsOneOf;
    }

    public boolean containsOneOf(final List<Experiment> experiments)
    {
        return containsOneOf(experiments.toArray(new Experiment[experiments.size()]));
    }

    /**
     * Membership uses List.contains, so it depends on ExperimentSetInfo equality over the name,
     * start date and min version built here.
     */
    public boolean isInExperimentSet(final ExperimentSet experimentSet)
    {
        return experimentSetInfos.contains(new ExperimentSetInfo(
                experimentSet.getName(),
                experimentSet.getStartDate(),
                experimentSet.getMinVersion()));
    }

    public void addExperimentSet(final ExperimentSet experimentSet)
    {
        experimentSetInfos.add(ExperimentSetInfo.createFromExperimentSet(experimentSet));
    }
}
