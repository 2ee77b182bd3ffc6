package net.cli.service.tomcat;

public interface ITomcatService {

	/** Stops the service and returns once it is down; true if it is down. */
	boolean stopService() throws Exception;

	/** Starts the service and returns once it is up; true if it is up. */
	boolean startService() throws Exception;
}
