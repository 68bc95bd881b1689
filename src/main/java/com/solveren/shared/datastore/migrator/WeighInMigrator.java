/*
 * Replaces all current weigh-in actions and assignments with at most one legacy action and one
 * legacy assignment. It takes the latest-updated legacy action and the latest legacy assignment
 * and updates that assignment from that action when both exist. It then emits REMOVE for every
 * current item, followed by CREATE for the chosen legacy items.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.ActionUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.AssignmentUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class WeighInMigrator extends AbstractMigrator {

    public WeighInMigrator(@Nonnull ActionsAndAssignmentsFromLegacyDataProvider actionsAndAssignmentsFromLegacyDataProvider,
                           @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider) {
        super(actionsAndAssignmentsFromLegacyDataProvider, actionsAndAssignmentsProvider);
    }

    @Nonnull
    @Override
    protected Class<? extends Assignment> getAssignmentType() {
        return WeighInAssignment.class;
    }

    @Nonnull
    @Override
    protected Class<? extends Action> getActionType() {
        return WeighInAction.class;
    }

    @Nonnull
    @Override
    protected MigrationOperations getMigrationOperations(@Nonnull List<Action> legacyActions, @Nonnull List<Assignment> legacyAssignments,
                                                         @Nonnull List<Action> currentActions, @Nonnull List<Assignment> currentAssignments) {
        List<MigrationOperations.Operation<Action>> actionOperations = new ArrayList<MigrationOperations.Operation<Action>>();
        List<MigrationOperations.Operation<Assignment>> assignmentOperations = new ArrayList<MigrationOperations.Operation<Assignment>>();
        // Only one legacy action is carried over; any others in the list are not migrated. A null
        // result from either helper is handled below.
        Action legacyAction = ActionUtils.getLatestUpdatedAction(legacyActions);
        Assignment legacyAssignment = AssignmentUtils.getLatestAssignment(legacyAssignments);
        if (legacyAction != null) {
            if (legacyAssignment != null) {
                // Changes the legacy assignment in place before it is queued for creation. If
                // there is no legacy action, the assignment is created without this update.
                legacyAssignment.update(Collections.singletonList(legacyAction));
            }
        }

        // Removes are queued before creates. Example: 2 current actions, 1 current assignment, 3
        // legacy actions and 1 legacy assignment give action operations REMOVE, REMOVE, CREATE and
        // assignment operations REMOVE, CREATE.
        actionOperations.addAll(createOperations(MigrationOperations.OperationType.REMOVE, currentActions));
        assignmentOperations.addAll(createOperations(MigrationOperations.OperationType.REMOVE, currentAssignments));

        // With no legacy action, the current actions are only removed and nothing replaces them.
        if (legacyAction != null) {
            actionOperations.add(new MigrationOperations.Operation<Action>(MigrationOperations.OperationType.CREATE, legacyAction));
        }
        if (legacyAssignment != null) {
            assignmentOperations.add(new MigrationOperations.Operation<Assignment>(MigrationOperations.OperationType.CREATE, legacyAssignment));
        }

        return new MigrationOperations(actionOperations, assignmentOperations);
    }

    @Nonnull
    private <T> List<MigrationOperations.Operation<T>> createOperations(@Nonnull MigrationOperations.OperationType operationType, @Nonnull List<T> items) {
        List<MigrationOperations.Operation<T>> operations = new ArrayList<MigrationOperations.Operation<T>>();
        for (T item : items) {
            operations.add(new MigrationOperations.Operation<T>(operationType, item));
        }
        return operations;
    }
}
