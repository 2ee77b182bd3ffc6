package net.taldatec.task;

import java.util.Vector;

/**
 * A thread that runs the queued tasks one after another in the order they were added. Around
 * each task it tells the notifier the start, the finish and the new status list; a failing task
 * is logged and the next one runs. createTasks is called on every turn of the loop, so a
 * subclass can queue recurring tasks there.
 */
public abstract class AbstractTaskScheduler extends Thread {

	private static final long IDLE_WAIT_MS = 1000;

	private final Vector<ITask> queue = new Vector<ITask>();
	private volatile ITask running = null;
	private volatile boolean shutDown = false;
	private INotificationTask notificationTask;

	public abstract void createTasks();

	public void addTask(ITask task) {
		synchronized (this.queue) {
			this.queue.add(task);
			this.queue.notifyAll();
		}
	}

	/** The running task (active) and the queued ones, each as its TaskInfo. */
	public Vector<TaskInfo> getTaskInfos() {
		Vector<TaskInfo> infos = new Vector<TaskInfo>();
		ITask r = this.running;
		if (r != null && r.getTaskInfo() != null) {
			TaskInfo ti = r.getTaskInfo();
			ti.setActive(true);
			infos.add(ti);
		}
		synchronized (this.queue) {
			for (ITask t : this.queue) {
				TaskInfo ti = t.getTaskInfo();
				if (ti != null) {
					infos.add(ti);
				}
			}
		}
		return infos;
	}

	public void setNotificationTask(INotificationTask notificationTask) {
		this.notificationTask = notificationTask;
	}

	public void shutDown() {
		this.shutDown = true;
		ITask r = this.running;
		if (r != null) {
			r.setStop(true);
		}
		synchronized (this.queue) {
			this.queue.notifyAll();
		}
		this.interrupt();
	}

	@Override
	public void run() {
		while (!this.shutDown) {
			this.createTasks();
			ITask task = null;
			synchronized (this.queue) {
				if (this.queue.isEmpty()) {
					try {
						this.queue.wait(IDLE_WAIT_MS);
					}
					catch (InterruptedException ex) {
					}
				}
				if (!this.shutDown && !this.queue.isEmpty()) {
					task = this.queue.remove(0);
					this.running = task;
				}
			}
			if (task != null) {
				this.runTask(task);
			}
		}
	}

	private void runTask(ITask task) {
		INotificationTask n = this.notificationTask;
		TaskInfo ti = task.getTaskInfo();
		if (ti != null) {
			ti.setActive(true);
			if (n != null) {
				n.sendStart(ti);
			}
		}
		try {
			task.execute();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			this.running = null;
			if (ti != null) {
				ti.setActive(false);
				if (n != null) {
					n.sendFinish(ti);
				}
			}
			if (n != null) {
				n.sendUpdate();
			}
		}
	}
}
