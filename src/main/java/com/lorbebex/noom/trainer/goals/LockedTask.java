package com.lorbebex.noom.trainer.goals;

/**
 * LockedTask is a type for task that is explicitly locked
 */
public class LockedTask extends Task
{
    /**
     * Fixed type with a cap of 10 points.
     */
    @Override
    public TaskType getType() {
        return TaskType.LOCKED;
    }

    @Override
    public int getMaxNoomPoints() {
        return 10;
    }
}
