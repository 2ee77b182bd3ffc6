package net.cli;

import java.io.IOException;
import java.io.InputStream;

public class CommandExecutor {

	/**
	 * Runs the process, passes its output (stderr merged) on to System.out and waits for it.
	 * @return the exit code
	 */
	public static int run(ProcessBuilder pb) throws IOException, InterruptedException {
		Process p = pb.redirectErrorStream(true).start();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(System.out);
		}
		System.out.flush();
		return p.waitFor();
	}

	/**
	 * Like {@link #run(ProcessBuilder)}, but a non-zero exit code throws, so a failed step stops
	 * the caller before the next step works on its result.
	 */
	public static int execute(ProcessBuilder pb) throws IOException, InterruptedException {
		int rc = run(pb);
		if (rc != 0) {
			throw new IOException(pb.command() + " exited with " + rc);
		}
		return rc;
	}
}
