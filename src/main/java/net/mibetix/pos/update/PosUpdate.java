/*
 * Updates one POS installation run as a Tomcat service, all in one fixed sequence inside main. It
 * stops the service, moves five context config files and five WARs into a local backup folder, and
 * copies the reports and the Derby database. It then round-trips the database through db-tool
 * backup and restore, runs Script1.sql, puts reports, WARs and configs back, restarts the service
 * and runs the migration tool. The working directory must hold backup, war, reports, Script1.sql
 * and both tool jars, since all of these are resolved relatively. If the service fails to stop or
 * start, the process exits with status 1.
 */
package net.mibetix.pos.update;

import java.io.File;

import net.cli.CliUtils;
import net.cli.CommandExecutor;
import net.cli.service.ServiceUtils;
import net.cli.service.tomcat.ITomcatService;
import net.mibetix.pos.update.utils.SqlScriptExecutor;
import net.mibetix.pos.update.utils.Utils;

public class PosUpdate {

	/**
	 * Expects thirteen positional arguments; fewer throw ArrayIndexOutOfBoundsException, and
	 * non-numeric tenant, satellite or saloon values throw NumberFormatException before anything
	 * is touched.
	 */
	public static void main(String[] args) throws Throwable {
		String javaBin = args[0];
		String serviceName = args[1];
		File serviceDir = new File(args[2]);

		File appbaseDir = new File(args[3]);
		File databaseDir = new File(args[4]);
		File catalogFile = new File(args[5]);

		String prefix = args[6];
		int tennantNo = Integer.valueOf(args[7]);
		int satelliteNo = Integer.valueOf(args[8]);
		int saloonNo = Integer.valueOf(args[9]);
		String posCd = args[10];
		String planetUrl = args[11];
		String posUrl = args[12];

		// The saloon suffix is added only for saloonNo > 0: tenant 5, satellite 2, saloon 0 gives
		// webapps/ROOT/5p2, while saloon 3 gives webapps/ROOT/5p2.3. The config names below use
		// the same rule.
		File reportsDir = new File(serviceDir, "webapps/ROOT/" + tennantNo + "p" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : ""));
		// Relative to the working directory; mkdirs returns false when the folder already exists,
		// so the printed value is informational only.
		File backupDir = new File("backup");
		System.out.println("mkdir backup=" + backupDir.mkdirs());
		File warDir = new File("war");
		System.out.println("mkdir war=" + warDir.mkdirs());

		ITomcatService service = ServiceUtils.getTomcatService(serviceName, serviceDir);
		System.out.println("stop tomcat...");
		// The service is stopped before any file is moved, so a failed stop exits while every file
		// is still in place.
		boolean ok = service.stopService();
		if (! ok) {
			System.out.println("[FATAL ERROR] Der Dienst '" + serviceName + "' konnte nicht gestoppt werden.");
			System.exit(1);
			return;
		}
		System.out.println("backup config...");
		File backupConfigDir = new File(backupDir, "config");
		backupConfigDir.mkdirs();
		File confDir = new File(serviceDir, "conf/Catalina/localhost");
		// With prefix "pos", tenant 5, satellite 2 and saloon 0 this is pos5p2.xml; the other four
		// differ only in the letter code a, t, r or pay.
		File pConfigFile = new File(confDir, prefix + tennantNo + "p" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File aConfigFile = new File(confDir, prefix + tennantNo + "a" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File tConfigFile = new File(confDir, prefix + tennantNo + "t" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File rConfigFile = new File(confDir, prefix + tennantNo + "r" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File payConfigFile = new File(confDir, prefix + tennantNo + "pay" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		// Each existing config is moved, not copied, out of conf/Catalina/localhost; the older
		// backup copy is deleted first so the rename target is free. The rename result is not
		// checked.
		if (pConfigFile.exists()) {
			Utils.del(new File(backupConfigDir, pConfigFile.getName()));
			pConfigFile.renameTo(new File(backupConfigDir, pConfigFile.getName()));
		}
		if (aConfigFile.exists()) {
			Utils.del(new File(backupConfigDir, aConfigFile.getName()));
			aConfigFile.renameTo(new File(backupConfigDir, aConfigFile.getName()));
		}
		if (tConfigFile.exists()) {
			Utils.del(new File(backupConfigDir, tConfigFile.getName()));
			tConfigFile.renameTo(new File(backupConfigDir, tConfigFile.getName()));
		}		
		if (rConfigFile.exists()) {
			Utils.del(new File(backupConfigDir, rConfigFile.getName()));
			rConfigFile.renameTo(new File(backupConfigDir, rConfigFile.getName()));
		}
		if (payConfigFile.exists()) {
			Utils.del(new File(backupConfigDir, payConfigFile.getName()));
			payConfigFile.renameTo(new File(backupConfigDir, payConfigFile.getName()));
		}

		System.out.println("backup appbase...");
		File backupAppbaseDir = new File(backupDir, "appbase");
		backupAppbaseDir.mkdirs();
		// WAR names are fixed and do not depend on tenant, satellite or saloon, so one appbase
		// serves all of them.
		File pAppbaseFile = new File(appbaseDir, "pos-satellite-service.war");
		File aAppbaseFile = new File(appbaseDir, "pos-satellite-admin-service.war");
		File tAppbaseFile = new File(appbaseDir, "pos-satellite-trust-service.war");
		File rAppbaseFile = new File(appbaseDir, "pos-satellite-planet-agent.war");
		File payAppbaseFile = new File(appbaseDir, "pay-service.war");
		if (pAppbaseFile.exists()) {
			Utils.del(new File(backupAppbaseDir, pAppbaseFile.getName()));
			pAppbaseFile.renameTo(new File(backupAppbaseDir, pAppbaseFile.getName()));
		}
		if (aAppbaseFile.exists()) {
			Utils.del(new File(backupAppbaseDir, aAppbaseFile.getName()));
			aAppbaseFile.renameTo(new File(backupAppbaseDir, aAppbaseFile.getName()));
		}		
		if (tAppbaseFile.exists()) {
			Utils.del(new File(backupAppbaseDir, tAppbaseFile.getName()));
			tAppbaseFile.renameTo(new File(backupAppbaseDir, tAppbaseFile.getName()));
		}		
		if (rAppbaseFile.exists()) {
			Utils.del(new File(backupAppbaseDir, rAppbaseFile.getName()));
			rAppbaseFile.renameTo(new File(backupAppbaseDir, rAppbaseFile.getName()));
		}		
		if (payAppbaseFile.exists()) {
			Utils.del(new File(backupAppbaseDir, payAppbaseFile.getName()));
			payAppbaseFile.renameTo(new File(backupAppbaseDir, payAppbaseFile.getName()));
		}		

		System.out.println("backup reports...");
		File backupReportsDir = new File(backupDir, "reports");
		backupReportsDir.mkdirs();
		// The reports backup is replaced only when live reports exist; otherwise the previous
		// backup under backup/reports is kept untouched.
		if(reportsDir.exists()) {
			System.out.println("delete backup-reports");
			Utils.del(backupReportsDir);
			System.out.println("begin backup-reports");
			Utils.copyDirectory(reportsDir, backupReportsDir);
			System.out.println("end backup-reports");
			System.out.println("delete reports");
			Utils.del(reportsDir);
		}
		
		System.out.println("backup database...");
		File backupDatabaseDir = new File(backupDir, "database");
		backupDatabaseDir.mkdirs();
		System.out.println("delete backup-db");
		// Unlike reports, the database copy is always refreshed from databaseDir, discarding any
		// earlier copy.
		Utils.del(backupDatabaseDir);
		System.out.println("begin backup-db");
		Utils.copyDirectory(databaseDir, backupDatabaseDir);
		System.out.println("end backup-db");


		System.out.println("db-tool backup/restore...");
		// The saloon number is always part of this name, even when it is 0, e.g.
		// backup/backup-pos-5-2-0.
		File dbtoolBackupFile = new File(backupDir, "backup" + "-" + prefix + "-" + tennantNo + "-" + satelliteNo + "-" + saloonNo);
		System.out.println("begin db-tool backup");
		// The whole command is one string handed to CliUtils; the backup is written to the jar
		// file and then restored into the same database path.
		CommandExecutor.execute(CliUtils.createProcessBuilder(javaBin + " -jar db-tool.jar backup jarfile:=" + dbtoolBackupFile.getAbsolutePath() + " source-db:=jdbc:derby:" + databaseDir.getAbsolutePath() + " database-type:=derby"));
		System.out.println("end db-tool backup");	
		System.out.println("begin db-tool restore");
		// Restores with the catalog file and create-db:=true over the same database location, so
		// the database is rebuilt from the jar just written.
		CommandExecutor.execute(CliUtils.createProcessBuilder(javaBin + " -jar db-tool.jar restore jarfile:=" + dbtoolBackupFile.getAbsolutePath() + " target-db:=jdbc:derby:" + databaseDir.getAbsolutePath() + " database-type:=derby catalog-file:=" + catalogFile.getAbsolutePath() + " create-db:=true"));
		System.out.println("end db-tool restore");	
		
		System.out.println("sql execute...");
		SqlScriptExecutor executor = new SqlScriptExecutor();
		// Script1.sql is read from the working directory and runs against the restored database;
		// the embedded database is shut down afterwards, before Tomcat starts again.
		executor.executeScripts("jdbc:derby:" + databaseDir.getAbsolutePath(), new File("Script1.sql"));
		executor.shutDownDerbyDatabase();
		
		System.out.println("restore reports...");
		// New reports from the local "reports" directory win. Otherwise the reports deleted above
		// are put back from backup/reports, as the WARs are.
		File newReportsDir = new File("reports");
		if(newReportsDir.exists()) {
			System.out.println("delete restore-reports");
			// Deleting first keeps files from an earlier reports directory from mixing with the
			// new ones.
			Utils.del(reportsDir);
			System.out.println("begin restore-reports");
			Utils.copyDirectory(newReportsDir, reportsDir);
			System.out.println("end restore-reports");
		}
		else if(backupReportsDir.exists()) {
			Utils.copyDirectory(backupReportsDir, reportsDir);
		}

		System.out.println("restore appbase...");
		// Same fixed WAR names as in the backup step; each one is taken from the local war folder
		// if present, otherwise the backed-up WAR is copied (not moved) back, and if neither
		// exists the WAR stays absent.
		File restoreBackupAppbaseDir = new File(backupDir, "appbase");
		restoreBackupAppbaseDir.mkdirs();
		File pRestoreAppbaseFile = new File(appbaseDir, "pos-satellite-service.war");
		File aRestoreAppbaseFile = new File(appbaseDir, "pos-satellite-admin-service.war");
		File tRestoreAppbaseFile = new File(appbaseDir, "pos-satellite-trust-service.war");
		File rRestoreAppbaseFile = new File(appbaseDir, "pos-satellite-planet-agent.war");
		File payRestoreAppbaseFile = new File(appbaseDir, "pay-service.war");

		// Example: if war/pos-satellite-service.war exists, it replaces the old service WAR; the
		// old copy remains in backup/appbase.
		if(new File(warDir, pRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(warDir, pRestoreAppbaseFile.getName()), pRestoreAppbaseFile);
		}
		else if(new File(restoreBackupAppbaseDir, pRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(restoreBackupAppbaseDir, pRestoreAppbaseFile.getName()), pRestoreAppbaseFile);
		}
		if(new File(warDir, aRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(warDir, aRestoreAppbaseFile.getName()), aRestoreAppbaseFile);
		}
		else if(new File(restoreBackupAppbaseDir, aRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(restoreBackupAppbaseDir, aRestoreAppbaseFile.getName()), aRestoreAppbaseFile);
		}
		if(new File(warDir, tRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(warDir, tRestoreAppbaseFile.getName()), tRestoreAppbaseFile);
		}
		else if(new File(restoreBackupAppbaseDir, tRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(restoreBackupAppbaseDir, tRestoreAppbaseFile.getName()), tRestoreAppbaseFile);
		}
		if(new File(warDir, rRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(warDir, rRestoreAppbaseFile.getName()), rRestoreAppbaseFile);
		}
		else if(new File(restoreBackupAppbaseDir, rRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(restoreBackupAppbaseDir, rRestoreAppbaseFile.getName()), rRestoreAppbaseFile);
		}
		if(new File(warDir, payRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(warDir, payRestoreAppbaseFile.getName()), payRestoreAppbaseFile);
		}
		else if(new File(restoreBackupAppbaseDir, payRestoreAppbaseFile.getName()).exists()) {
			Utils.copyFile(new File(restoreBackupAppbaseDir, payRestoreAppbaseFile.getName()), payRestoreAppbaseFile);
		}
		
		System.out.println("restore config...");
		File restoreBackupConfigDir = new File(backupDir, "config");
		restoreBackupConfigDir.mkdirs();
		File restoreConfDir = new File(serviceDir, "conf/Catalina/localhost");
		File pRestoreConfigFile = new File(restoreConfDir, prefix + tennantNo + "p" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File aRestoreConfigFile = new File(restoreConfDir, prefix + tennantNo + "a" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File tRestoreConfigFile = new File(restoreConfDir, prefix + tennantNo + "t" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File rRestoreConfigFile = new File(restoreConfDir, prefix + tennantNo + "r" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");
		File payRestoreConfigFile = new File(restoreConfDir, prefix + tennantNo + "pay" + satelliteNo + (saloonNo > 0 ? "." + saloonNo : "") + ".xml");

		// Configs always come from backup/config, as no new configs are supplied. That folder can
		// also hold a file from an earlier run whose live counterpart did not exist this time, and
		// such a file is copied in as well.
		if(new File(restoreBackupConfigDir, pRestoreConfigFile.getName()).exists()) {
			Utils.del(pRestoreConfigFile);
			Utils.copyFile(new File(restoreBackupConfigDir, pRestoreConfigFile.getName()), pRestoreConfigFile);
		}
		if(new File(restoreBackupConfigDir, aRestoreConfigFile.getName()).exists()) {
			Utils.del(aRestoreConfigFile);
			Utils.copyFile(new File(restoreBackupConfigDir, aRestoreConfigFile.getName()), aRestoreConfigFile);
		}
		if(new File(restoreBackupConfigDir, tRestoreConfigFile.getName()).exists()) {
			Utils.del(tRestoreConfigFile);
			Utils.copyFile(new File(restoreBackupConfigDir, tRestoreConfigFile.getName()), tRestoreConfigFile);
		}
		if(new File(restoreBackupConfigDir, rRestoreConfigFile.getName()).exists()) {
			Utils.del(rRestoreConfigFile);
			Utils.copyFile(new File(restoreBackupConfigDir, rRestoreConfigFile.getName()), rRestoreConfigFile);
		}
		if(new File(restoreBackupConfigDir, payRestoreConfigFile.getName()).exists()) {
			Utils.del(payRestoreConfigFile);
			Utils.copyFile(new File(restoreBackupConfigDir, payRestoreConfigFile.getName()), payRestoreConfigFile);
		}
				
		
		System.out.println("start tomcat...");
		// Tomcat is started only after reports, WARs and configs are back in place; a failed start
		// exits with status 1 with all files already restored.
		ok = service.startService();
		if (! ok) {
			System.out.println("[FATAL ERROR] Der Dienst '" + serviceName + "' konnte nicht gestartet werden.");
			System.exit(1);
			return;
		}
		
		System.out.println("migration...");
		// hasCrs and isChainStore are always passed as true; the command is printed before running
		// so the log shows the exact parameters used.
		String cmd = javaBin + " -jar migration-tool.jar tenantNo:" + tennantNo + " posCd:" + posCd + " hasCrs:true isChainStore:true planetUrl:" + planetUrl + " posUrl:" + posUrl;		
		System.out.println(cmd);
		CommandExecutor.execute(CliUtils.createProcessBuilder(cmd));
		
	}
	

}
