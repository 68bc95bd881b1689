/*
 * Base class for per-type migrators; it works out the remove and create operations that replace
 * one user's stored actions and assignments for one date with data converted from legacy records.
 * The public generateMigrationOperations builds an error proxy stamped with the user, access code,
 * date and migrator name. It then asks the LegacyDataProvider for converted data and the
 * ActionsAndAssignmentsProvider for the current items of the subclass's types, computes the
 * operations and validates them. The operations are returned to the caller, not applied here.
 * Subclasses supply only the two types; the providers, optional filter and error handler are fixed
 * at construction.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;
import com.solveren.shared.datastore.migrator.validator.MigrationOperationsValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

public abstract class MigrationOperationsGenerator {
    @Nonnull
    private LegacyDataProvider legacyDataProvider;
    /**
     * Optional; when null, converted items go into the CREATE operations unfiltered.
     */
    @Nullable
    private MigrationFilter migrationFilter;
    @Nonnull
    private ActionsAndAssignmentsProvider actionsAndAssignmentsProvider;
    @Nonnull
    private MigrationValidationErrorHandler migrationValidationErrorHandler;

    protected MigrationOperationsGenerator(@Nonnull LegacyDataProvider legacyDataProvider,
                                           @Nullable MigrationFilter migrationFilter,
                                           @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider,
                                           @Nonnull MigrationValidationErrorHandler migrationValidationErrorHandler) {
        this.legacyDataProvider = legacyDataProvider;
        this.migrationFilter = migrationFilter;
        this.actionsAndAssignmentsProvider = actionsAndAssignmentsProvider;
        this.migrationValidationErrorHandler = migrationValidationErrorHandler;
    }

    /**
     * Subclass hook naming the action class passed to the provider, which limits the fetched
     * current actions, and so the REMOVE operations, to this migrator's type.
     */
    @Nonnull
    protected abstract Class<? extends Action> getActionType();

    @Nonnull
    protected abstract Class<? extends Assignment> getAssignmentType();

    /**
     * Supplies legacy data already converted to the new model for one user and date, reporting
     * problems through the proxy it is handed.
     */
    public interface LegacyDataProvider {
        @Nonnull
        ConvertedData getConvertedData(long userId,
                                       @Nullable String accessCode,
                                       @Nonnull LocalDate dateBeingMigrated, @Nonnull MigrationValidationErrorHandlerProxy migrationValidationErrorHandlerProxy);

        @Nonnull
        Set<LocalDate> getSetOfDatesToMigrate();
    }

    /**
     * Reads the items currently stored for an access code and date, restricted to the given class.
     */
    public interface ActionsAndAssignmentsProvider {
        @Nonnull
        List<Action> getActions(@Nonnull Class<? extends Action> type, @Nonnull String accessCode, @Nonnull LocalDate date);

        @Nonnull
        List<Assignment> getAssignments(@Nonnull Class<? extends Assignment> type, @Nonnull String accessCode, @Nonnull LocalDate date);
    }

    /**
     * Interface that specifies a way for validation errors
     * to be reported.
     */
    public interface MigrationValidationErrorHandler {
        /**
         * Severity for migration validation errors.
         */
        enum Severity {
            WARNING,
            ERROR
        }

        /**
         * Receives the full context of each report; the proxy interface below lets callers pass
         * only the last three arguments.
         */
        void handleError(long userId,
                         @Nullable String accessCode, @Nullable LocalDate date, @Nonnull String whichMigrator, @Nonnull Severity severity, @Nonnull String exceptionAsString,
                         @Nullable Object objectThatFailedValidation);
    }

    /**
     * Proxies calls to the generator's built in error handler
     * with the ability to automatically add the userId, date, accessCode and
     * name of the migrator that currently attempts an import.
     */
    public interface MigrationValidationErrorHandlerProxy {
        void handleError(@Nonnull MigrationValidationErrorHandler.Severity severity, @Nonnull String exceptionAsString, @Nullable Object objectThatFailedValidation);
    }

    @Nonnull
    public MigrationOperations generateMigrationOperations(final long userId, @Nullable final String accessCode, @Nonnull final LocalDate dateBeingMigrated, @Nonnull final String whichMigrator) {
        // The anonymous proxy captures this call's arguments, so reports from conversion and
        // validation are tagged with this user, code, date and migrator without their callers
        // passing them.
        MigrationValidationErrorHandlerProxy errorHandlerProxy = new MigrationValidationErrorHandlerProxy() {
            @Override
            public void handleError(@Nonnull MigrationValidationErrorHandler.Severity severity, @Nonnull String exceptionAsString, @Nullable Object objectThatFailedValidation) {
                migrationValidationErrorHandler.handleError(userId, accessCode, dateBeingMigrated, whichMigrator, severity, exceptionAsString, objectThatFailedValidation);
            }
        };

        ConvertedData convertedData = legacyDataProvider.getConvertedData(userId, accessCode, dateBeingMigrated, errorHandlerProxy);
        // Only current items of this migrator's own types are fetched, so other types stored for
        // the same day get no operations.
        List<Action> currentActions = actionsAndAssignmentsProvider.getActions(getActionType(), accessCode, dateBeingMigrated);
        List<Assignment> currentAssignments = actionsAndAssignmentsProvider.getAssignments(getAssignmentType(), accessCode, dateBeingMigrated);

        MigrationOperations operations = generateMigrationOperations(convertedData.actions, convertedData.assignments, currentActions, currentAssignments);
        // Validation runs on the finished operations and reports through the same proxy; the
        // operations are returned as computed.
        MigrationOperationsValidator.validate(operations, dateBeingMigrated, errorHandlerProxy);

        return operations;
    }

    /**
     * In each returned list, every REMOVE for a current item comes before every CREATE for a
     * converted item. For example, two current actions and three converted actions that all pass
     * the filter give five action operations: two REMOVE, then three CREATE.
     */
    @Nonnull
    protected MigrationOperations generateMigrationOperations(@Nonnull List<Action> convertedActions,
                                                              @Nonnull List<Assignment> convertedAssignments,
                                                              @Nonnull List<Action> currentActions,
                                                              @Nonnull List<Assignment> currentAssignments) {
        // If some items were generated on server side, do nothing
        for (Action action : currentActions) {
            // The empty result contains no removals either, and a single SERVER item among many
            // current items is enough to leave the whole date untouched.
            if (action.getSource().migrationSource == Source.MigrationSource.SERVER) {
                return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>>emptyList(), Collections.<MigrationOperations.Operation<Assignment>>emptyList());
            }
        }

        for (Assignment assignment : currentAssignments) {
            if (assignment.getSource().migrationSource == Source.MigrationSource.SERVER) {
                return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>>emptyList(), Collections.<MigrationOperations.Operation<Assignment>>emptyList());
            }
        }

        List<MigrationOperations.Operation<Action>> actionOperations = new ArrayList<>();
        List<MigrationOperations.Operation<Assignment>> assignmentOperations = new ArrayList<>();

        // Remove all actions and assignments with types that can be handled by the current migrator
        actionOperations.addAll(createOperations(MigrationOperations.OperationType.REMOVE, currentActions));
        // Current items are replaced wholesale instead of being matched or diffed against the
        // converted ones by UUID.
        assignmentOperations.addAll(createOperations(MigrationOperations.OperationType.REMOVE, currentAssignments));

        // Filter the actions that were converted
        if (migrationFilter != null) {
            // The filter is handed both lists and exposes its results only through the getters, so
            // filter must be called before them; the local references are then swapped for the
            // filtered lists.
            migrationFilter.filter(convertedActions, convertedAssignments);

            convertedActions = migrationFilter.getFilteredActions();
            convertedAssignments = migrationFilter.getFilteredAssignments();
        }

        // Now that the actions are filtered we can update the assignments (to attach the new actions to them)
        for (Assignment assignment : convertedAssignments) {
            // Each assignment is passed only the actions that survived filtering.
            assignment.update(convertedActions);
        }

        // Create all actions and assignments resulting from the current migrator
        actionOperations.addAll(createOperations(MigrationOperations.OperationType.CREATE, convertedActions));
        assignmentOperations.addAll(createOperations(MigrationOperations.OperationType.CREATE, convertedAssignments));

        return new MigrationOperations(actionOperations, assignmentOperations);
    }

    /**
     * Wraps each item, in list order, in an Operation of the given type; an empty input gives an
     * empty list.
     */
    @Nonnull
    private <T> List<MigrationOperations.Operation<T>> createOperations(@Nonnull MigrationOperations.OperationType operationType, @Nonnull List<T> items) {
        List<MigrationOperations.Operation<T>> operations = new ArrayList<>();
        for (T item : items) {
            operations.add(new MigrationOperations.Operation<>(operationType, item));
        }
        return operations;
    }

    /**
     * Holds the converted actions and assignments for one date; the no-argument constructor starts
     * with empty mutable lists, so addAll can merge results from several converters.
     */
    public static class ConvertedData {
        @Nonnull
        public final List<Action> actions;

        @Nonnull
        public final List<Assignment> assignments;

        public ConvertedData() {
            this.actions = new ArrayList<>();
            this.assignments = new ArrayList<>();
        }

        /**
         * The lists are stored as given, so a later addAll on this instance adds to the caller's
         * own lists.
         */
        public ConvertedData(@Nonnull List<Action> actions, @Nonnull List<Assignment> assignments) {
            this.actions = actions;
            this.assignments = assignments;
        }

        public void addAll(@Nonnull ConvertedData otherData) {
            this.actions.addAll(otherData.actions);
            this.assignments.addAll(otherData.assignments);
        }
    }
}
