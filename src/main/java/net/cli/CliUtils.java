package net.cli;

public class CliUtils {

	/**
	 * Splits a command line at white space into a process builder that runs in the current
	 * directory. The line is not quoted, so a path with a space in it breaks it up.
	 */
	public static ProcessBuilder createProcessBuilder(String commandLine) {
		return new ProcessBuilder(commandLine.trim().split("\\s+"));
	}
}
