package net.cli.service.tomcat;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import net.cli.CommandExecutor;

/**
 * A Tomcat installation controlled by its own scripts bin/shutdown.sh and bin/startup.sh. It runs
 * while a process runs with -Dcatalina.base=&lt;service dir&gt;, and it is up once the first
 * Connector of conf/server.xml accepts connections (Tomcat opens its connectors after the web
 * applications are deployed).
 */
public class ScriptTomcatService implements ITomcatService {

	private static final long STOP_TIMEOUT = 60000, START_TIMEOUT = 120000;

	private final File serviceDir;

	public ScriptTomcatService(File serviceDir) {
		this.serviceDir = serviceDir;
	}

	public boolean stopService() throws Exception {
		if (! isRunning()) {
			return true;
		}
		return script("shutdown.sh") && waitFor(() -> ! isRunning(), STOP_TIMEOUT);
	}

	public boolean startService() throws Exception {
		return script("startup.sh") && waitFor(this::isUp, START_TIMEOUT);
	}

	private boolean script(String name) throws Exception {
		return CommandExecutor.run(new ProcessBuilder(new File(serviceDir, "bin/" + name).getAbsolutePath())) == 0;
	}

	private static boolean waitFor(BooleanSupplier state, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (! state.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(500);
		}
		return true;
	}

	private boolean isRunning() {
		return ProcessHandle.allProcesses().anyMatch(p -> {
			try {
				// The whole command line; ProcessHandle.Info cuts long ones off.
				for (String arg : Files.readString(Path.of("/proc", p.pid() + "", "cmdline")).split("\0")) {
					if (arg.startsWith("-Dcatalina.base=")
							&& new File(arg.substring(16)).getCanonicalFile().equals(serviceDir.getCanonicalFile())) {
						return true;
					}
				}
			} catch (IOException e) {
				// the process has ended meanwhile
			}
			return false;
		});
	}

	private boolean isUp() {
		try (Socket s = new Socket()) {
			Element connector = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(serviceDir, "conf/server.xml")).getElementsByTagName("Connector").item(0);
			s.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(connector.getAttribute("port"))), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
