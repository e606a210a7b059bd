package com.ibm.spss.aedata.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Task runner all launch a limit amount of task simultaneously. Once one
 * task is finished,  another task in the task pool is started. High priority 
 * tasks are started first. Normal priority tasks second. Low priority tasks 
 * are last.
 * To run @Task, we use method addTask() to add tasks to a task queue.
 * 
 */
@Copyright()
public class TaskRunner {

	/**
	 * Maximum number of tasks running at once. Zero or less means queued tasks never start.
	 */
	private int taskCapibility = 1;
	
	private List<Task> highPriorityTasks;	
	private List<Task> normalPriorityTasks;
	private List<Task> lowPriorityTasks;
	private List<Task> tasksRunning;
	
// =========================================================================
// Constructors
// =========================================================================	
	public TaskRunner(){
		this(1);
	}
	
	public TaskRunner(int taskCapibility){
		this.taskCapibility = taskCapibility;
		
		tasksRunning = new ArrayList<Task>();
		
		highPriorityTasks = new ArrayList<Task>();
		normalPriorityTasks = new ArrayList<Task>();
		lowPriorityTasks = new ArrayList<Task>();
	}

	public static enum TaskEventType{
		TaskStarted,
		TaskFinished,
	}
	
	
// =========================================================================
// Methods to add task to task runner
// =========================================================================	
	
	/**
	 * Add a high priority task to task runner
	 * @param task
	 */
	synchronized public void addHighPriorityTask(final Task task){
		highPriorityTasks.add(task);
		this.dispatchTasks();
	}
	
	/**
	 * Add a normal priority task to task runner
	 * @param task
	 */
	synchronized public void addTask(final Task task){
		normalPriorityTasks.add(task);
		this.dispatchTasks();
	}
	
	/**
	 * Add a low priority task to task runner
	 * @param task
	 */
	synchronized public void addLowPriorityTask(final Task task){
		lowPriorityTasks.add(task);
		this.dispatchTasks();
	}
		
	synchronized public boolean removeTask(final Task task){
		// Only queued tasks are removed. A running task is unaffected, and false is returned for
		// it.
		return highPriorityTasks.remove(task) 
				|| normalPriorityTasks.remove(task)
				|| lowPriorityTasks.remove(task);
	}
	
	/**
	 * Transfer task to high priority task, that is, first be executed.
	 * @param task
	 */
	synchronized public void transferTaskToHignPriority(final Task task){
		
		// A running task is left alone. A task already at high priority keeps its place.
		if(tasksRunning.contains(task))return;
		
		if(lowPriorityTasks.contains(task)){
			lowPriorityTasks.remove(task);
			// Inserted at the head, so it runs before any earlier high-priority tasks.
			highPriorityTasks.add(0, task);
		}
		else if(normalPriorityTasks.contains(task)){
			normalPriorityTasks.remove(task);
			highPriorityTasks.add(0, task);
		}
	}
	
	
// =========================================================================
// Private Methods
// =========================================================================
//	according priority get a task from task list	
	private Task popTask(){
		
		if(!highPriorityTasks.isEmpty()){
			return highPriorityTasks.remove(0);
		}else if(!normalPriorityTasks.isEmpty()){
			return normalPriorityTasks.remove(0);
		}else if(!lowPriorityTasks.isEmpty()){
			return lowPriorityTasks.remove(0);
		}
		
		return null;
	}
	
//	remove task from task list and run a new task if necessary
	synchronized private void taskFinished(final Task task){
		// Listeners hear TaskFinished before the slot is freed and the next task starts.
		fireTaskEvent(task, TaskEventType.TaskFinished);
		tasksRunning.remove(task);
		dispatchTasks();
		// finished() runs on its own thread and may overlap tasks just dispatched. Its exception
		// is stored on the task.
		new Thread(new Runnable(){
			public void run(){
				try{
					task.finished();
				}catch (Exception e){
					task.setException(e);
				}
			}
		}).start();
	}
	
	
//	run a set of tasks simultaneously
	synchronized private void runTask(final Task task){
		
		tasksRunning.add(task);
		fireTaskEvent(task, TaskEventType.TaskStarted);
		// Each task gets a new thread. An exception from run() is stored on the task, then
		// taskFinished releases the slot.
		new Thread(new Runnable(){
			public void run(){
				try{
					task.run();
				}catch (Exception e){
					task.setException(e);
				}
				taskFinished(task);
			}
		}).start();
	}
	
//	start some sequential tasks by their priorities
	private void dispatchTasks(){
		// Only called with the lock held. A task that fails realTimeCheck is discarded, and the
		// loop pulls the next one.
		while(tasksRunning.size() < taskCapibility){
			Task task = popTask();
			if(task != null){
				if(task.realTimeCheck()){
					runTask(task);
				}
			}else{
				break;
			}
		}
	}
	
// =========================================================================
// Listeners on Task events
// =========================================================================	
	
	private List<TaskEventListenner> listenners = new ArrayList<TaskEventListenner>();
	
	synchronized public void addTaskEventListenner(final TaskEventListenner l){
		// Duplicates are ignored, so each listener is notified once per event.
		if(!listenners.contains(l)){
			listenners.add(l);
		}
	}
	
	synchronized public void removeTaskEventListenner(final TaskEventListenner l){
		if(listenners.contains(l)){
			listenners.remove(l);
		}
	}
	
	private void fireTaskEvent(Task task, TaskEventType eventType){
		// Listeners are notified in registration order on the calling thread.
		for(TaskEventListenner l : new ArrayList<TaskEventListenner>(listenners)){
			switch(eventType){
			case TaskStarted:
				l.onTaskStarted(this, task);
				break;
			case TaskFinished:
				l.onTaskFinished(this, task);
				break;
			}
		}
	}
}
