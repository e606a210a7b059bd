package com.ibm.spss.aedata.util;

/**
 * Task class for @TaskRunner to run
 * 
 *
 */
@Copyright()
public abstract class Task {
	
//	any exception occurred during run()
	private Exception exception;	
	
	/**
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * @param exception the exception to set
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	
	/**
	 * TaskRunner checks this just before starting the task. Returning false drops the task without
	 * running it or firing any event.
	 */
	public boolean realTimeCheck()
	{
		return true;
	}
	
	/**
	 * to execute the task by @TaskRunner
	 */
	public abstract void run();
	
	/**
	 * do something after task finished
	 */
	public void finished(){}	
}
