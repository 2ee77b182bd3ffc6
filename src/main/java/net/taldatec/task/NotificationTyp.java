package net.taldatec.task;

/** The kind of a task notification; its label is sent to clients. */
public enum NotificationTyp {

	INFO("info"), WARNING("warning"), ERROR("error");

	private final String lable;

	private NotificationTyp(String lable) {
		this.lable = lable;
	}

	public String getLable() {
		return this.lable;
	}
}
