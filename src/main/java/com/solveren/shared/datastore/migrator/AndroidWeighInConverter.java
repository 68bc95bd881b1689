/*
 * Converts legacy weigh-in records and weigh-in tasks into the newer action and assignment model
 * during a migration. convertUserWeighInsToWeighInActions first turns every UserWeighIn into a
 * WeighInAction keyed by UUID and validates each one. It then walks the tasks and, for those
 * marked as coming from an external data source, copies converted attribution data onto the
 * matching action. convertTasksToWeighInAssignments separately turns each non-extra task into a
 * WeighInAssignment. Problems found here are reported through the supplied error-handler proxy,
 * and conversion carries on with the next record.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.ActionUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.shared.datastore.attribution.BaseAttributionData;
import com.solveren.shared.datastore.attribution.GoogleFitAttributionData;
import com.solveren.shared.datastore.attribution.SHealthAttributionData;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;
import com.solveren.shared.datastore.migrator.validator.WeighInActionValidator;
import com.solveren.shared.profiles.model.UserWeighIn;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.deprecated.TaskAttributionData;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidWeighInConverter {

    /**
     * Returns one action per distinct UUID: actions live in a HashMap keyed by UUID, so a later
     * weigh-in with the same UUID replaces an earlier one, and the returned list has no defined
     * order. Attribution runs only after all actions exist, so a task can attach to a weigh-in
     * found anywhere in the input list.
     */
    @Nonnull
    public static List<Action> convertUserWeighInsToWeighInActions(@Nonnull List<UserWeighIn> userWeighIns,
                                                                   @Nullable UUID initialWeighInUuid,
                                                                   @Nonnull List<Task> weighInTasks,
                                                                   @Nonnull ZoneId zoneId, @Nonnull Source source,
                                                                   @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandlerProxy) {
        Map<UUID, WeighInAction> uuidWeighInActionMap = new HashMap<>();
        for (UserWeighIn userWeighIn : userWeighIns) {
            UUID uuid = userWeighIn.getUuid();

            LocalDate date = DateUtils.getLocalDateFromCalendar(userWeighIn.getDate());
            // The weigh-in's update time, read in zoneId, is used as both the insert time and the
            // update time of the new action.
            ZonedDateTime dateTime = DateUtils.getZonedDateTimeFromCalendar(userWeighIn.getTimeUpdated(), zoneId);

            WeighInAction action = new WeighInAction(date, userWeighIn.getWeightInKg());
            action.setUuid(uuid);
            action.setTimeInserted(dateTime);
            action.setTimeUpdated(dateTime);
            action.setSource(source);

            // Each weigh-in needs a UUID because equals is called on it; a null initialWeighInUuid
            // simply flags no action as logged during signup.
            if (uuid.equals(initialWeighInUuid)) {
                action.setLoggedInSignupFlow(true);
            }

            uuidWeighInActionMap.put(uuid, action);

            // The action is already stored in the map when it is validated, so what the validator
            // reports does not remove it from the result.
            WeighInActionValidator.validate(action, errorHandlerProxy);
        }

        for (Task task : weighInTasks) {
            // Every entry in weighInTasks must be a WeighInTask; any other Task type fails this
            // cast with a ClassCastException.
            WeighInTask weighInTask = (WeighInTask)task;
            if (weighInTask.isExternalDataSource()) {
                // Attribution is converted before the lookup, so a task with an unrecognised
                // platform reports an ERROR and then sets null attribution data on the matched
                // action.
                BaseAttributionData attributionData = convertTaskAttributionData(weighInTask.getAttributionData(), errorHandlerProxy);
                UUID attributedWeighInUuid = weighInTask.getWeighInUuid();
                Action actionToAttribute = findActionToAttribute(uuidWeighInActionMap, attributedWeighInUuid);
                // A missing match is only a WARNING; this task is skipped and the remaining tasks
                // are still processed.
                if (actionToAttribute == null) {
                    errorHandlerProxy.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING, "WeighInTask is from external source but matching weigh-in is missing: " + weighInTask.toJson(), null);
                } else {
                    actionToAttribute.setAttributionData(attributionData);
                }
            }
        }

        return new ArrayList<Action>(uuidWeighInActionMap.values());
    }

    /**
     * With a UUID, returns exactly that action or null; without one, falls back to the most
     * recently updated action among all converted ones, as chosen by
     * ActionUtils.getLatestUpdatedAction. For example, a task with no UUID attaches to the newest
     * weigh-in.
     */
    @Nullable
    private static Action findActionToAttribute(@Nonnull Map<UUID, WeighInAction> uuidWeighInActionMap, @Nullable UUID attributedWeighInUuid) {
        Action actionToAttribute;
        if (attributedWeighInUuid != null) {
            actionToAttribute = uuidWeighInActionMap.get(attributedWeighInUuid);
        } else {
            List<Action> actions = new ArrayList<>(uuidWeighInActionMap.values());
            actionToAttribute = ActionUtils.getLatestUpdatedAction(actions);
        }

        return actionToAttribute;
    }

    /**
     * Skips tasks flagged as extra; every other task yields one WeighInAssignment dated by the
     * task's time, with its shared fields filled by ConversionUtils, and is validated after it is
     * added to the list.
     */
    @Nonnull
    public static List<Assignment> convertTasksToWeighInAssignments(@Nonnull List<Task> tasks,
                                                                    @Nonnull ZoneId zoneId, @Nonnull Source source,
                                                                    @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandlerProxy) {
        List<Assignment> assignments = new ArrayList<>();

        for (Task task : tasks) {
            if (!task.isExtraTask()) {
                LocalDate date = DateUtils.getLocalDateFromCalendar(task.getTime());

                Assignment assignment = new WeighInAssignment(date);
                ConversionUtils.populateCommonFields(assignment, task, source, zoneId);
                assignments.add(assignment);
                AssignmentValidator.validate(assignment, errorHandlerProxy);
            }
        }

        return assignments;
    }

    /**
     * Picks the attribution type from the legacy platform string, ignoring case: "S-Health" builds
     * SHealthAttributionData from the UUID and package name, while "Google Fit" or "GoogleFit"
     * builds GoogleFitAttributionData from the weigh-in time, package name and source name. Any
     * other value returns null and reports an ERROR.
     */
    @Nullable
    public static BaseAttributionData convertTaskAttributionData(@Nonnull TaskAttributionData legacyAttributionData, @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandlerProxy) {
        BaseAttributionData newAttributionData = null;
        // The platform must be non-null, since equalsIgnoreCase is called on it directly.
        String platform = legacyAttributionData.getPlatform();
        if (platform.equalsIgnoreCase("S-Health")) {
            newAttributionData = new SHealthAttributionData(legacyAttributionData.getUuid(), legacyAttributionData.getPackageName());
        } else if (platform.equalsIgnoreCase("Google Fit") || platform.equalsIgnoreCase("GoogleFit")) {
            newAttributionData = new GoogleFitAttributionData(legacyAttributionData.getWeighInTime(), legacyAttributionData.getPackageName(), legacyAttributionData.getSourceName());
        } else {
            String prefix = "Cannot parse attribution data platform: ";
            String fullMessage;
            // The legacy data is serialised into the message so that the unrecognised platform can
            // be seen; if serialising fails, fixed text is used so the report is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                legacyAttributionData.putJson(jsonObject);
                fullMessage = prefix + jsonObject.toString();
            } catch (JSONException e) {
                fullMessage = prefix + "Cannot show JSON, error occurred creating exception message.";
            }
            errorHandlerProxy.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    fullMessage,
                    null);
        }
        return newAttributionData;
    }
}
