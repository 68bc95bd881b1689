/*
 * Sanity-checks a generated MigrationOperations set against the migration date, reporting
 * WARNING-level problems through the handler and never throwing. Two date windows apply, one
 * before each constant. A date cannot fall in both windows, and a date from the first constant
 * through the second, inclusive, gets no check at all.
 */
package com.solveren.shared.datastore.migrator.validator;

import com.solveren.shared.datastore.migrator.MigrationOperations;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class MigrationOperationsValidator {

    /**
     * Migrations dated strictly before this get the create-count check.
     */
    private static LocalDate SHADOW_TABLE_CREATION_DATE = LocalDate.of(2015, 11, 1);
    private static LocalDate WEIGH_IN_MIGRATION_LAUNCH_DATE = LocalDate.of(2015, 12, 27);

    public static void validate(@Nonnull MigrationOperations migrationOperations,
                                @Nonnull LocalDate migrationDate,
                                @Nonnull MigrationOperationsGenerator.MigrationValidationErrorHandlerProxy errorHandler){
        // Counts CREATE operations across both actions and assignments, ignoring every other
        // operation type. A set holding only non-create operations still warns.
        if (migrationDate.isBefore(SHADOW_TABLE_CREATION_DATE)){
            int createOps = 0;
            for (MigrationOperations.Operation actionOperation : migrationOperations.actions) {
                if (actionOperation.type == MigrationOperations.OperationType.CREATE){
                    createOps += 1;
                }
            }
            for (MigrationOperations.Operation assignmentOperation : migrationOperations.assignments) {
                if (assignmentOperation.type == MigrationOperations.OperationType.CREATE){
                    createOps += 1;
                }
            }

            if (createOps == 0){
                errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                        "There are no create operations.",
                        migrationOperations);
            }
        }

        // Any operation of any type counts here, so only a set with no actions and no assignments
        // warns. A date equal to the constant is not after it and skips this check.
        if (migrationDate.isAfter(WEIGH_IN_MIGRATION_LAUNCH_DATE)){
            int numInserts = migrationOperations.actions.size() + migrationOperations.assignments.size();
            if (numInserts == 0){
                errorHandler.handleError(MigrationOperationsGenerator.MigrationValidationErrorHandler.Severity.WARNING,
                        "There are no create or delete operations.",
                        migrationOperations);
            }
        }
    }

}
