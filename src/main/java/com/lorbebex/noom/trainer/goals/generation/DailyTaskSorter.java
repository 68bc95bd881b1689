/*
 * Orders a day's task list by rules registered through a fluent builder. init sets the jitter
 * range, then taskType, contentType and logMeal add rules, and apply rewrites the given list in
 * place. Each task takes the order of the first rule that matches it, plus a random offset, so the
 * order in which rules are added decides which rule wins when several match. Tasks that match no
 * rule sort after the rest.
 */
package com.lorbebex.noom.trainer.goals.generation;

import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.goals.LogMealTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class will create/apply the sort to the Tasks
 */
public class DailyTaskSorter
{
    private final List<Sorter> sorters;
    private final int sortedRandomizerRange;
    /**
     * This is negative, minus two to the 24th, so unmatched tasks are shifted down from
     * Integer.MAX_VALUE rather than up past it.
     */
    private static final int RANDOMIZER_RANGE = 0 - ((int) Math.pow(2, 24)); // int max 2^31

    private DailyTaskSorter(int sortedRandomizerRange)
    {
        this.sorters = new ArrayList<>();
        this.sortedRandomizerRange = sortedRandomizerRange;
    }

    public static DailyTaskSorter init(int randomizationRange)
    {
        return new DailyTaskSorter(randomizationRange);
    }

    /**
     * Rules are checked in the order they were added, so a plain WEB type rule added before a
     * contentType rule would catch every web task first.
     */
    public DailyTaskSorter taskType(Task.TaskType taskType, int order)
    {
        this.sorters.add(new TaskTypeSorter(taskType, order));
        return this;
    }

    public DailyTaskSorter contentType(WebTaskContentType contentType, int order)
    {
        this.sorters.add(new WebTaskSorter(contentType, order));
        return this;
    }

    public DailyTaskSorter logMeal(TimeSlot meal, int order) {
        this.sorters.add(new LogMealTaskSorter(meal, order));
        return this;
    }

    /**
     * The list must be mutable, because it is cleared and refilled with the same tasks in sorted
     * order. The random offsets mean tasks with the same rule order can come out in a different
     * order on each call.
     */
    public void apply(List<Task> dailyTaskList)
    {
        List<TaskWithSortOrder> combinedList = new ArrayList<TaskWithSortOrder>();

        for(Task task : dailyTaskList)
        {
            combinedList.add(new TaskWithSortOrder(task, getSortOrderForTask(task)));
        }

        Collections.sort(combinedList);
        dailyTaskList.clear();

        for(TaskWithSortOrder taskWithSortOrder : combinedList)
            dailyTaskList.add(taskWithSortOrder.getTask());
    }

    private int getSortOrderForTask(Task task)
    {
        int sortOrder = Integer.MAX_VALUE;
        for(Sorter sorter: sorters)
        {
            if(sorter.applies(task))
            {
                sortOrder = sorter.getSortOrder();
                break;
            }
        }

        // Tasks without a matching sorter go last, jittered downwards so they stay below Integer.MAX_VALUE
        int tmpRandomizationRange = sortedRandomizerRange;
        if(sortOrder == Integer.MAX_VALUE)
            tmpRandomizationRange = RANDOMIZER_RANGE;
        // Example: a rule order of 100 with a range of 10 yields 100 to 109. An unmatched task
        // yields Integer.MAX_VALUE minus a value from 0 to 16777215.
        return sortOrder + (int)(Math.random()*tmpRandomizationRange);
    }

    private static abstract class Sorter
    {
        private int sortOrder;

        public Sorter(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public abstract boolean applies(Task task);
    }

    private static class TaskTypeSorter extends Sorter
    {
        private Task.TaskType taskType;

        public TaskTypeSorter(Task.TaskType taskType, int taskSortOrder) {
            super(taskSortOrder);
            this.taskType = taskType;
        }

        @Override
        public boolean applies(Task task) {
            return task.getType() == taskType;
        }
    }

    private static class WebTaskSorter extends TaskTypeSorter
    {
        private WebTaskContentType contentType;

        public WebTaskSorter(WebTaskContentType contentType, int sortOrder) {
            super(Task.TaskType.WEB, sortOrder);
            this.contentType = contentType;
        }

        @Override
        public boolean applies(Task task)
        {
            // The cast is reached only after super.applies has confirmed the WEB type, because &&
            // stops when its left side is false.
            return super.applies(task) && ((WebTask)task).getContentType() == contentType;
        }
    }

    private static class LogMealTaskSorter extends TaskTypeSorter
    {
        public LogMealTaskSorter(TimeSlot mealTimeSlot, int sortOrder)
        {
            super(Task.TaskType.LOG_MEAL, sortOrder);
            this.timeSlot = mealTimeSlot;
        }

        private TimeSlot timeSlot;

        @Override
        public boolean applies(Task task)
        {
            // As with web tasks, the cast runs only once the LOG_MEAL type check has passed.
            return super.applies(task) && ((LogMealTask)task).getMeal() == timeSlot;
        }
    }

    private static class TaskWithSortOrder implements Comparable<TaskWithSortOrder>
    {

        private Task task;
        private int sortOrder;

        public TaskWithSortOrder(Task task, int sortOrder) {
            this.task = task;
            this.sortOrder = sortOrder;
        }

        public Task getTask() { return task; }

        @Override
        public int compareTo(TaskWithSortOrder other)
        {
            // Ascending by sort order, so smaller values come first in the rebuilt list.
            return this.sortOrder - other.sortOrder;
        }
    }
}
