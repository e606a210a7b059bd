/*
 * Implements both listener callbacks as no-ops, so subclasses override only the event they need.
 */
package com.ibm.spss.aedata.util;

/**
 * Empty implementation for @TaskEventListenner 
 * 
 */
@Copyright()
public class TaskEventAdapter  implements TaskEventListenner{

	@Override
	public void onTaskStarted(TaskRunner runner, Task task) {
		
	}

	@Override
	public void onTaskFinished(TaskRunner runner, Task task) {
		
	}
	
}
