/*
 * Holds the serializable status of one task as listed to clients; the scheduler sets active to
 * true when it starts the task and back to false when it finishes, and getTaskInfos marks the
 * running task's entry active.
 */
package net.taldatec.task;

import java.io.Serializable;

/** The status of a queued or running task as it is listed to clients. */
public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskIdentifier;
	private String taskNm;
	private boolean active;
	private boolean feBlocking;
	private String processText;

	/**
	 * Only identifier and name are set here; active and feBlocking start false, processText null.
	 */
	public TaskInfo(String taskIdentifier, String taskNm) {
		this.taskIdentifier = taskIdentifier;
		this.taskNm = taskNm;
	}

	public String getTaskIdentifier() {
		return this.taskIdentifier;
	}

	public String getTaskNm() {
		return this.taskNm;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isFeBlocking() {
		return this.feBlocking;
	}

	public void setFeBlocking(boolean feBlocking) {
		this.feBlocking = feBlocking;
	}

	public String getProcessText() {
		return this.processText;
	}

	public void setProcessText(String processText) {
		this.processText = processText;
	}
}
