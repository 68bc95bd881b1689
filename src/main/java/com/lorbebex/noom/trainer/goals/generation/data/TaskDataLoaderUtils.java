/*
 * Reads per-day task lists, keyed by days ago, and sets yesterday's weigh-in and exercise flags
 * plus good and bad score streak lengths on the user. The TreeMap visits keys in ascending order,
 * so day 1 is read first and decides which streak, if any, starts. Later days can only extend that
 * streak. Each day's score is the mean over its unlocked tasks.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.common.android.utils.Flag;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TaskDataLoaderUtils {

    /**
     * Inclusive thresholds: a day averaging at most 0.3 counts as bad, and one averaging at least
     * 0.7 counts as good.
     */
    private static Flag<Double> LOW_PERFORMANCE_SCORE = Flag.setValue(0.3d);
    private static Flag<Double> HIGH_PERFORMANCE_SCORE = Flag.setValue(0.7d);

    public static void setAttributesFromTasksMap(TreeMap<Integer, List<Task>> tasksMap, NoomUser noomUser) {
        boolean hadWeighIn = false;
        boolean missedWeighIn = false;
        boolean missedExercise = false;
        boolean hadAdjustSchedule = false;
        boolean isBadStreak = false;
        boolean isGoodStreak = false;
        int badStreak = 0, goodStreak = 0;

        for (Map.Entry<Integer, List<Task>> entry : tasksMap.entrySet()) {
            final int daysAgo = entry.getKey();
            // Keys below 1, such as today's tasks at 0, are ignored for both flags and streaks.
            if (daysAgo < 1) {
                continue;
            }

            final List<Task> tasks = entry.getValue();
            double averageScore = 0;
            int activeTaskCount = 0;
            for (Task task : tasks) {
                // Locked tasks count neither in the sum nor in the divisor for the average.
                if (task.isLockedTask()) {
                    continue;
                }
                double score = task.getScore();

                averageScore += score;

                if (daysAgo == 1) {
                    // With several weigh-in tasks yesterday, the last one in list order decides
                    // the missed flag. The same holds for exercise tasks below.
                    if (task.getType() == Task.TaskType.WEIGH_IN) {
                        hadWeighIn = true;
                        if (!task.isDone()) {
                            missedWeighIn = true;
                        } else {
                            missedWeighIn = false;
                        }
                    }

                    if (task.getType() == Task.TaskType.SCHEDULE_EXERCISE) {
                        hadAdjustSchedule = true;
                    }

                    if (task.getType() == Task.TaskType.DO_EXERCISE) {
                        if (!task.isDone()) {
                            missedExercise = true;
                        } else {
                            missedExercise = false;
                        }
                    }
                }
                activeTaskCount++;
            }

            // A day with only locked tasks divides 0.0 by 0, which gives NaN. Every threshold
            // comparison is then false, so that day starts no streak and ends a running one.
            averageScore /= activeTaskCount;

            // Only day 1 can start a streak, and it starts at most one of the two. If day 1 is
            // absent, both streak counts stay 0.
            if (daysAgo == 1) {
                if (averageScore <= LOW_PERFORMANCE_SCORE.value()) {
                    badStreak = 1;
                    isBadStreak = true;
                } else if (averageScore >= HIGH_PERFORMANCE_SCORE.value()) {
                    goodStreak = 1;
                    isGoodStreak = true;
                }
                continue;
            }

            // Counts successive map entries while they stay at or above the threshold. Averages of
            // 0.8, 0.75, 0.5 and 0.9 give a good streak of 2, because the flag cleared at 0.5 is
            // never set again.
            if (isGoodStreak) {
                if (averageScore >= HIGH_PERFORMANCE_SCORE.value()) {
                    goodStreak++;
                } else {
                    isGoodStreak = false;
                }
                continue;
            }

            if (isBadStreak) {
                if (averageScore <= LOW_PERFORMANCE_SCORE.value()) {
                    badStreak++;
                } else {
                    isBadStreak = false;
                }
            }
        }

        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_HAD_WEIGH_IN, hadWeighIn);
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_MISSED_WEIGH_IN, missedWeighIn);
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_MISSED_SCHEDULED_EXERCISE, missedExercise);
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_HAD_ADJUST_SCHEDULE, hadAdjustSchedule);
        noomUser.setAttribute(NoomUserAttribute.GOOD_GOAL_DAYS_STREAK, goodStreak);
        noomUser.setAttribute(NoomUserAttribute.BAD_GOAL_DAYS_STREAK, badStreak);
    }
}
