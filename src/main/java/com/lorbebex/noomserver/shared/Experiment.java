/*
 * Enumerates the experiment identifiers that users can be assigned to, with a lookup by name that
 * does not throw.
 */
package com.lorbebex.noomserver.shared;

public enum Experiment
{
	IOS_BASELINE_2014_12_16,

	SURVEY_TIMED_AND_INTERSTITIAL,
	TIMED_LOCKDOWN_UPSELL,

	BASELINE_NOOM_PLATINUM_EXPERIMENT_ONE,
	NOOM_PLATINUM_EXPERIMENT_ONE,

	PROGRAMS_ONE_BASELINE,
	PROGRAMS_ONE_LOW_PRICE,
	PROGRAMS_ONE_HIGH_PRICE;

	/**
	 * Unlike valueOf, an unknown name or null input returns null instead of throwing. Matching is
	 * exact and case-sensitive against the constant name.
	 */
	public static Experiment safeValueOf(String userInputValue)
	{
		for (Experiment experiment : Experiment.values())
		{
			if (experiment.name().equals(userInputValue))
			{
				return experiment;
			}
		}
		return null;
	}
}
