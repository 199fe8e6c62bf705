/*
 * Callback pair for a task: a string result on success, or failure with no detail.
 */
package com.obnevex.vizmato.utils;

public interface TaskListener
{
	public void onTaskCompleted(String o);
	public void onTaskFailed();
}
