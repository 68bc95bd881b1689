package com.lorbebex.activitymonitor;

import com.lorbebex.activitymonitor.IStepCountCallback;

/** The step counts that StepCountService serves to other apps. */
interface IStepCountService {
	void addStepCountListener(IStepCountCallback callback);
	void removeStepCountListener(IStepCountCallback callback);
}
