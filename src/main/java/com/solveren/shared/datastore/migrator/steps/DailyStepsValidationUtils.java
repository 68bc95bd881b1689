/*
 * Checks step records before migration. Each overload first applies a step-specific range check
 * and reports a failure at ERROR severity. It then always runs the generic action or assignment
 * validator, so one record can get both kinds of report.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.validator.ActionValidator;
import com.solveren.shared.datastore.migrator.validator.AssignmentValidator;

import javax.annotation.Nonnull;

public class DailyStepsValidationUtils {

    public static void validate(@Nonnull DailyStepAction action,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler) {
        // Zero steps passes; only negative counts are reported.
        if (action.getSteps() < 0){
            errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Action has negative steps.", action);
        }

        // This runs even after a step error, because handleError is not followed by a return.
        ActionValidator.validate(action, errorHandler);
    }

    public static void validate(@Nonnull DailyStepAssignment assignment,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler) {
        // Valid targets run from 1 to 500000 inclusive. For example, 0 and 500001 are both
        // reported, while 500000 passes.
        if (assignment.getTargetSteps() <= 0 || assignment.getTargetSteps() > 500000){
            errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.ERROR,
                    "Assignment has an invalid step target.", assignment);
        }

        AssignmentValidator.validate(assignment, errorHandler);
    }
}
