/*
 * Builds a Task from a JSON string in three steps: legacy converters first, then a blank object
 * chosen by the "_type" field and filled by its own fromJsonObject, and a GenericTask if that
 * filling fails. Legacy converters are tried in a fixed order, and the first non-null result wins.
 * Any JSON error not handled inside is rethrown as a RuntimeException whose message is the raw
 * input.
 */
package com.lorbebex.noom.trainer.goals;

import com.lorbebex.noom.trainer.goals.deprecated.LogBloodGlucoseTask;
import com.lorbebex.noom.trainer.goals.deprecated.LogBloodPressureTask;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFromJsonConverter {

	public static Task createTaskFromJson(String taskJson) {
		try {
			JSONObject jsonObj = new JSONObject(taskJson);
			Task task = tryCreateTaskFromLegacyJson(jsonObj);
			if (task == null) {
				// If "_type" is absent or not a string, the error is only printed and UNKNOWN
				// stays, which the switch below maps to GenericTask.
				Task.TaskType taskType = Task.TaskType.UNKNOWN;
				try {
					String taskTypeStr = jsonObj.getString("_type");
					taskType = Task.TaskType.getTaskType(taskTypeStr);
				} catch (JSONException e) {
					System.err.println("Error parsing task type:" + e.getMessage());
				}
				task = createBlankTaskObject(taskType);
				try {
					task.fromJsonObject(jsonObj);
				} catch (JSONException e) {
					// A fresh GenericTask re-reads the whole object; if that also throws, the
					// outer catch handles it.
					task = new GenericTask();
					task.fromJsonObject(jsonObj);
				}
			}
			return task;
		} catch (JSONException e) {
			// Unparseable JSON and a GenericTask that cannot read the object both end here.
			throw new RuntimeException(taskJson, e);
		}
	}

	/**
	 * Order matters: a JSON that more than one converter accepts becomes whatever the earliest
	 * converter returns.
	 */
	private static Task tryCreateTaskFromLegacyJson(JSONObject jsonObj) throws JSONException {
		Task task = WeighInTask.createFromLegacyJson(jsonObj);
		if (task == null) {
			task = LogMealTask.createFromLegacyJson(jsonObj);
		}
		if (task == null) {
			task = ReadArticleTask.createFromLegacyJson(jsonObj);
		}
		if (task == null) {
			task = SetOrAdjustWorkoutScheduleTask.createFromLegacyJson(jsonObj);
		}
		if (task == null) {
			task = DoScheduledWorkoutTask.createFromLegacyJson(jsonObj);
		}
		return task;
	}

	private static Task createBlankTaskObject(Task.TaskType taskType) {
		Task task;
		// Any type without its own case, UNKNOWN included, falls to the default GenericTask.
		switch (taskType) {
		case SETUP_PROFILE:
		case LOCKED:
		case SETUP_WEIGHT_LOSS_PLAN:
		case WHY_DIET_MATTERS:
			task = new BaseTask(taskType);
			break;
		case WEB:
			task = new WebTask();
			break;
		case WEIGH_IN:
			task = new WeighInTask();
			break;
		case LOG_MEAL:
			task = new LogMealTask();
			break;
		case LOG_MULTI_MEAL:
			task = new LogMultiMealTask();
			break;
		case SCHEDULE_EXERCISE:
			task = new SetOrAdjustWorkoutScheduleTask();
			break;
		case STEPS:
			task = new PedometerTask();
			break;
		case DO_EXERCISE:
			task = new DoScheduledWorkoutTask();
			break;
		case GET_NOOM_GOAL:
			task = new GetNoomTask();
			break;
		case READ_ARTICLE:
			task = new ReadArticleTask();
			break;
		case LOG_BLOOD_PRESSURE:
			task = new LogBloodPressureTask();
			break;
		case LOG_BLOOD_GLUCOSE:
			task = new LogBloodGlucoseTask();
			break;
		case COACH_INTRODUCTION:
			task = new CoachIntroductionTask();
			break;
		case COACH_CUSTOM:
			task = new CoachCustomTask();
			break;
		default:
			task = new GenericTask();
		}
		return task;
	}
}
