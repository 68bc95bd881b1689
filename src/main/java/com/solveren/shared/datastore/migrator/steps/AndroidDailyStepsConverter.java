/*
 * Turns one day's legacy step data into datastore records. Each DailySteps entry with a positive
 * count becomes a DailyStepAction stamped at the start of that day in the user's zone. Each
 * PedometerTask can yield a DailyStepAction from its actual steps and, unless it is an extra task,
 * a DailyStepAssignment from its target. Every record goes through DailyStepsValidationUtils and
 * is then added to the result whether or not errors were reported.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.steps.models.DailySteps;
import com.solveren.shared.datastore.migrator.utils.ConversionUtils;
import com.lorbebex.noom.trainer.goals.PedometerTask;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class AndroidDailyStepsConverter {

    /**
     * Builds and returns a fresh ConvertedData and only reads its inputs. Two empty lists give a
     * result with no actions and no assignments.
     */
    @Nonnull
    public static MigrationOperationsGenerator.ConvertedData getConvertedData(
            @Nonnull LocalDate date,
            @Nonnull List<PedometerTask> pedometerTasks,
            @Nonnull List<DailySteps> iosDailySteps,
            @Nonnull ZoneId userTimeZone,
            @Nonnull Source source,
            @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy validationErrorHandler) {

        MigrationOperationsGenerator.ConvertedData result = new MigrationOperationsGenerator.ConvertedData();

        // Daily step actions are stamped with the start of the day in the user's time zone.
        ZonedDateTime dailyStepsTimeUpdated = ZonedDateTime.of(date.atTime(LocalTime.MIDNIGHT), userTimeZone);

        // Load DailyStepAction
        for (DailySteps iosDailySteps_ : iosDailySteps){
            // Zero or negative counts produce no action. For example, steps 4200 gives one action
            // of 4200, while steps 0 gives nothing for that entry.
            if (iosDailySteps_.steps > 0) {
                DailyStepAction action = new DailyStepAction(date, iosDailySteps_.steps);
                // The entry keeps its own uuid and gets its timestamps set directly, whereas
                // pedometer-derived records get their common fields from ConversionUtils.
                action.setUuid(iosDailySteps_.uuid);
                action.setSource(source);
                // Inserted and updated times are both the same local midnight, so the record reads
                // as never edited.
                action.setTimeInserted(dailyStepsTimeUpdated);
                action.setTimeUpdated(dailyStepsTimeUpdated);
                // Validation only reports through the handler. The action is added on the next
                // line even when an error was reported.
                DailyStepsValidationUtils.validate(action, validationErrorHandler);
                result.actions.add(action);

            }
        }
        // Load step actions and assignments from the pedometer tasks
        for (PedometerTask pedometerTask : pedometerTasks){
            //Load steps stored in actual steps attribute of all tasks and assignments
            if (pedometerTask.getActualSteps() > 0) {
                DailyStepAction stepAction = new DailyStepAction(date, pedometerTask.getActualSteps());
                // ConversionUtils gets the task, source and zone, and fills in the common fields
                // in place of the explicit setters used for the entries above.
                ConversionUtils.populateCommonFields(stepAction, pedometerTask, source, userTimeZone);
                DailyStepsValidationUtils.validate(stepAction, validationErrorHandler);
                result.actions.add(stepAction);
            }
            // Extra tasks are not saved as assignments
            if (!pedometerTask.isExtraTask() && pedometerTask.getTargetSteps() > 0){
                // An assignment is made only for a positive target on a non-extra task. A task
                // with actual 3000 and target 5000 yields one action and one assignment; the same
                // task marked extra yields only the action.
                DailyStepAssignment assignment = new DailyStepAssignment(date, pedometerTask.getTargetSteps());
                ConversionUtils.populateCommonFields(assignment, pedometerTask, source, userTimeZone);
                DailyStepsValidationUtils.validate(assignment, validationErrorHandler);
                result.assignments.add(assignment);
            }
        }

        return result;
    }
}
