package net.taldatec.task;

/**
 * Receives the progress of tasks: the start and end of each task run by the scheduler and the
 * updates that a task reports.
 */
public interface INotificationTask {

	public void sendUpdate();

	public void sendUpdate(NotificationTyp notificationType, String notification, TaskInfo notifiedTaskInfo);

	public void sendStart(TaskInfo taskInfo);

	public void sendFinish(TaskInfo taskInfo);
}
