/*
 * Answers whether a user belongs to given experiments by matching experiment names against the
 * installation experiment set stored on the user. A static variant checks a list of experiment
 * objects instead.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noomserver.shared.Experiment;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ExperimentHelper {
    private Set<String> experiments;

    @SuppressWarnings("unchecked")
    public ExperimentHelper(NoomUser noomUser) {
        this.experiments = (Set<String>) noomUser.getAttributeValue(NoomUserAttribute.INSTALLATION_EXPERIMENT);
        // A user with no stored experiments gets an empty set, so every membership check returns
        // false.
        if (experiments == null) {
            this.experiments = Collections.emptySet();
        }
    }

    public boolean isInExperiment(Experiment experiment) {
        // Matches by the experiment's name string, not by the enum value itself.
        return experiments != null && experiments.contains(experiment.name());
    }

    public boolean containsOneOf(Experiment... experiments) {
        for (Experiment experiment : experiments) {
            if (isInExperiment(experiment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the experiment objects directly through the list's contains. It returns false when
     * no experiments are requested.
     */
    public static boolean isAtLeastOneExperimentActive(List<Experiment> activeExperiments, Experiment... requestedExperiments) {
        for (Experiment experiment : requestedExperiments) {
            if (activeExperiments.contains(experiment)) {
                return true;
            }
        }
        return false;
    }
}
