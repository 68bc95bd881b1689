/*
 * Task with fixed type LOG_BLOOD_GLUCOSE, built through BaseTask's two-argument constructor.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import com.lorbebex.noom.trainer.goals.BaseTask;
import com.lorbebex.noom.trainer.goals.Task;

@Deprecated
public class LogBloodGlucoseTask extends BaseTask {

    public LogBloodGlucoseTask() {
        super(Task.TaskType.LOG_BLOOD_GLUCOSE, 1);
    }
}
