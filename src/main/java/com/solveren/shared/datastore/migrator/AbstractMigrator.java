/*
 * Template for migrating one user's actions and assignments for a given date from legacy data.
 * migrate loads the legacy-derived data, then the current items of the action and assignment types
 * the subclass names. It returns empty operations unless every current item has a SERVER migration
 * source. Otherwise the subclass builds the operations, and MigrationOperationsValidator checks
 * them before they are returned. The two injected providers are the only state.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.validator.MigrationOperationsValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public abstract class AbstractMigrator {
    @Nonnull
    private ActionsAndAssignmentsFromLegacyDataProvider actionsAndAssignmentsFromLegacyDataProvider;
    @Nonnull
    private ActionsAndAssignmentsProvider actionsAndAssignmentsProvider;

    protected AbstractMigrator(@Nonnull ActionsAndAssignmentsFromLegacyDataProvider actionsAndAssignmentsFromLegacyDataProvider,
                               @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider) {
        this.actionsAndAssignmentsFromLegacyDataProvider = actionsAndAssignmentsFromLegacyDataProvider;
        this.actionsAndAssignmentsProvider = actionsAndAssignmentsProvider;
    }

    @Nonnull
    public MigrationOperations migrate(long userId, @Nonnull String accessCode, @Nonnull LocalDate date) {
        // The legacy provider is called before the source checks, so it runs even when migration
        // is then skipped.
        MigratedData input = actionsAndAssignmentsFromLegacyDataProvider.getActionsAndAssignmentsFromLegacyData(userId, accessCode, date);
        List<Action> currentActions = actionsAndAssignmentsProvider.getActions(getActionType(), accessCode, date);
        List<Assignment> currentAssignments = actionsAndAssignmentsProvider.getAssignments(getAssignmentType(), accessCode, date);

        // Only migrate when all current data came from the server; otherwise leave it untouched
        for (Action action : currentActions) {
            // Example: current actions with sources SERVER and then a non-server one return at the
            // second action. Empty current lists pass both loops and go on to migration.
            if (action.getSource().migrationSource != Source.MigrationSource.SERVER) {
                return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>>emptyList(), Collections.<MigrationOperations.Operation<Assignment>>emptyList());
            }
        }
        for (Assignment assignment : currentAssignments) {
            if (assignment.getSource().migrationSource != Source.MigrationSource.SERVER) {
                return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>>emptyList(), Collections.<MigrationOperations.Operation<Assignment>>emptyList());
            }
        }

        // Only this path goes through the validator; the early returns above give back unvalidated
        // empty operations.
        MigrationOperations migrationOperations = getMigrationOperations(input.actions, input.assignments, currentActions, currentAssignments);
        MigrationOperationsValidator.validate(migrationOperations, userId, date);
        return migrationOperations;
    }

    @Nonnull
    protected abstract MigrationOperations getMigrationOperations(@Nonnull List<Action> legacyActions, @Nonnull List<Assignment> legacyAssignments,
                                                                  @Nonnull List<Action> currentActions, @Nonnull List<Assignment> currentAssignments);

    /**
     * Passed to the provider to choose which current actions are loaded, so each subclass handles
     * one kind of data.
     */
    @Nonnull
    protected abstract Class<? extends Action> getActionType();

    @Nonnull
    protected abstract Class<? extends Assignment> getAssignmentType();

    public interface ActionsAndAssignmentsFromLegacyDataProvider {
        @Nonnull
        MigratedData getActionsAndAssignmentsFromLegacyData(long userId, @Nonnull String accessCode, @Nonnull LocalDate date);
    }

    /**
     * Container of legacy-derived actions and assignments; the two-argument constructor keeps the
     * given lists by reference.
     */
    public static class MigratedData {
        public final List<Action> actions;
        public final List<Assignment> assignments;

        public MigratedData() {
            this(new ArrayList<Action>(), new ArrayList<Assignment>());
        }

        public MigratedData(List<Action> actions, List<Assignment> assignments) {
            this.actions = actions;
            this.assignments = assignments;
        }

        /**
         * Appends the other instance's items to this instance's lists, which must therefore be
         * mutable, as the no-arg constructor's ArrayLists are; the argument is left unchanged.
         */
        public void addAll(MigratedData data) {
            this.actions.addAll(data.actions);
            this.assignments.addAll(data.assignments);
        }
    }

    /**
     * Supplies the current items of one type for an access code and a date; migrate relies on each
     * item's source for its all-SERVER check.
     */
    public interface ActionsAndAssignmentsProvider {
        @Nonnull
        List<Action> getActions(@Nonnull Class<? extends Action> actionType, @Nonnull String accessCode, @Nonnull LocalDate date);

        @Nonnull
        List<Assignment> getAssignments(@Nonnull Class<? extends Assignment> assignmentType, @Nonnull String accessCode, @Nonnull LocalDate date);
    }
}
