/*
 * Task with fixed type LOG_BLOOD_PRESSURE, built through BaseTask's two-argument constructor.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import com.lorbebex.noom.trainer.goals.BaseTask;
import com.lorbebex.noom.trainer.goals.Task;

@Deprecated
public class LogBloodPressureTask extends BaseTask {

    public LogBloodPressureTask() {
        super(Task.TaskType.LOG_BLOOD_PRESSURE, 1);
    }

}
