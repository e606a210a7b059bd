/*
 * Callback pair that TaskRunner notifies when a task starts and finishes.
 */
package com.ibm.spss.aedata.util;

@Copyright()
public interface TaskEventListenner {
	
	public void onTaskStarted(final TaskRunner runner, final Task task);
	
	public void onTaskFinished(final TaskRunner runner, final Task task);

}
