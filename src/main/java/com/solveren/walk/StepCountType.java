/*
 * The four step totals a card can show, each paired with a JSON key; fromString maps a key back
 * and returns null when none matches.
 */
package com.solveren.walk;

public enum StepCountType {
	TODAY("day"),
	WEEK("week"),
	ALL_TIME("all"),
	RECORD("record");

	private String jsonName;

	private StepCountType(String jsonName) {
		this.jsonName = jsonName;
	}

	public String getJsonName() {
		return jsonName;
	}

	public static StepCountType fromString(String name) {
		for (StepCountType type : StepCountType.values()) {
			if (type.getJsonName().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
