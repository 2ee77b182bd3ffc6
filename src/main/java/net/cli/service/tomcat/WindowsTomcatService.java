package net.cli.service.tomcat;

import net.cli.CommandExecutor;

/** A Tomcat installed as a Windows service: "net stop|start" return when the service is down/up. */
public class WindowsTomcatService implements ITomcatService {

	private final String serviceName;

	public WindowsTomcatService(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean stopService() throws Exception {
		return CommandExecutor.run(new ProcessBuilder("net", "stop", serviceName)) == 0;
	}

	public boolean startService() throws Exception {
		return CommandExecutor.run(new ProcessBuilder("net", "start", serviceName)) == 0;
	}
}
