package net.taldatec.task;

import java.util.Vector;

/** Something that runs tasks and lists their status. */
public interface ITaskProvider {

	public void addTask(ITask task) throws Exception;

	public Vector<TaskInfo> getTaskStatusList() throws Exception;
}
