package net.taldatec.task;

/**
 * A job that a task scheduler runs on its thread. getKind tells the kind of job (20 = XML
 * backup); getTaskInfo may be null for a task that is not listed to clients.
 */
public interface ITask {

	public int getKind();

	public void execute() throws Exception;

	public String getTaskIdentifier();

	public void setStop(boolean stop);

	public boolean isStop();

	public TaskInfo getTaskInfo();

	public void setNotificationTask(INotificationTask notificationTask);
}
