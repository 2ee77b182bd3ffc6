package net.cli.service;

import java.io.File;

import net.cli.service.tomcat.ITomcatService;
import net.cli.service.tomcat.ScriptTomcatService;
import net.cli.service.tomcat.WindowsTomcatService;

public class ServiceUtils {

	/**
	 * The Tomcat service: on Windows the installed service of that name, elsewhere the Tomcat
	 * installation in serviceDir through its own control scripts.
	 */
	public static ITomcatService getTomcatService(String serviceName, File serviceDir) {
		if (System.getProperty("os.name").startsWith("Windows")) {
			return new WindowsTomcatService(serviceName);
		}
		return new ScriptTomcatService(serviceDir);
	}
}
