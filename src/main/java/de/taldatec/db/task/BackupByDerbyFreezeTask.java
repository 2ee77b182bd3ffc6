/*
 * Backs up a Derby database into a jar. execute gets the print writer and the connection from the
 * subclass, freezes the database, copies every regular file under getDataBaseLocation into the jar
 * and unfreezes in a finally block, so a failed copy still leaves the database writable. Success
 * and failure are reported through sendUpdate, and a failure is rethrown after the ERROR update.
 * The writer is flushed, then the connection and writer go back to closeConnection and
 * closePrintWriter.
 */
package de.taldatec.db.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.taldatec.task.AbstractTask;
import net.taldatec.task.NotificationTyp;

/**
 * Backs up the files of a Derby database: freezes the database, copies its directory
 * (getDataBaseLocation) into getBackupDir()/getFileName().jar and unfreezes it again, also when
 * the copy fails.
 */
public abstract class BackupByDerbyFreezeTask extends AbstractTask {

	public BackupByDerbyFreezeTask() {
		super("Derby Backup");
	}

	@Override
	public int getKind() {
		return 21;
	}

	protected abstract Connection getConnection() throws Exception;

	protected abstract void closeConnection(Connection c);

	protected abstract String getBackupDir();

	protected abstract String getFileName();

	protected abstract PrintWriter getPrintWriter();

	protected abstract void closePrintWriter(PrintWriter w);

	protected abstract String getDataBaseLocation();

	@Override
	public void execute() throws Exception {
		PrintWriter w = this.getPrintWriter();
		Connection c = null;
		try {
			c = this.getConnection();
			File dir = new File(this.getBackupDir());
			// The result is ignored; if the directory cannot be made, opening the jar fails later
			// and lands in the catch below.
			dir.mkdirs();
			File jar = new File(dir, this.getFileName() + ".jar");
			w.println("Backup to " + jar.getAbsolutePath());
			try (Statement st = c.createStatement()) {
				st.execute("CALL SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
				try {
					this.copy(new File(this.getDataBaseLocation()).toPath(), jar);
				}
				finally {
					st.execute("CALL SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
				}
			}
			w.println("Backup created.");
			this.sendUpdate(NotificationTyp.INFO, "Backup created");
		}
		catch (Exception ex) {
			// The update goes out before the rethrow, so the caller still gets the original
			// exception.
			this.sendUpdate(NotificationTyp.ERROR, "backupFailed");
			throw ex;
		}
		finally {
			// c is still null here when getConnection threw, so closeConnection must accept null.
			this.closeConnection(c);
			w.flush();
			this.closePrintWriter(w);
		}
	}

	private void copy(Path db, File jar) throws IOException {
		List<Path> files;
		try (Stream<Path> s = Files.walk(db)) {
			// Collected first so the walk stream is closed before writing. Directories are
			// filtered out, so an empty directory does not appear in the jar.
			files = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (Path f : files) {
				// The entry name keeps the database directory's own name and uses '/' separators,
				// e.g. /data/mydb/seg0/c10.dat becomes mydb/seg0/c10.dat.
				out.putNextEntry(new JarEntry(db.getFileName() + "/" + db.relativize(f).toString().replace(File.separatorChar, '/')));
				Files.copy(f, out);
				out.closeEntry();
			}
		}
	}
}
