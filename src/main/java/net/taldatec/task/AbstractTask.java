package net.taldatec.task;

/**
 * Base of the tasks: the task's name, its stop flag and the notifier its updates go to. A task
 * without a notifier reports nothing.
 */
public abstract class AbstractTask implements ITask {

	private final String taskNm;
	private volatile boolean stop = false;
	private INotificationTask notificationTask;

	public AbstractTask(String taskNm) {
		this.taskNm = taskNm;
	}

	public String getTaskNm() {
		return this.taskNm;
	}

	@Override
	public String getTaskIdentifier() {
		return this.taskNm;
	}

	@Override
	public TaskInfo getTaskInfo() {
		return new TaskInfo(this.getTaskIdentifier(), this.getTaskNm());
	}

	@Override
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public boolean isStop() {
		return this.stop;
	}

	@Override
	public void setNotificationTask(INotificationTask notificationTask) {
		this.notificationTask = notificationTask;
	}

	public void sendUpdate() {
		if (this.notificationTask != null) {
			this.notificationTask.sendUpdate();
		}
	}

	public void sendUpdate(NotificationTyp notificationType, String notification) {
		if (this.notificationTask != null) {
			this.notificationTask.sendUpdate(notificationType, notification, this.getTaskInfo());
		}
	}
}
