/*
 * Exports each table of a database catalog into a jar file, either as schema only or as schema
 * with data, and reports progress as a task. Subclasses supply the progress writer, the
 * connection, the catalog, the backup directory and the file name. execute opens the connection,
 * writes every table through a BackupTable that shares the jar stream, then closes the connection
 * and the jar. Only when every table finished is the file handed to transferBackup. The done count
 * and process text are shared with getTaskInfo under taskInfoSync.
 */
package de.taldatec.db.task;

import de.taldatec.utils.XMLPrintWriter2;
import de.mibetix.catalog.Catalog;
import de.mibetix.catalog.Table;
import de.mibetix.db.BackupTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.taldatec.task.AbstractTask;
import net.taldatec.task.NotificationTyp;
import net.taldatec.task.TaskInfo;

public abstract class AbstractBackupByXMLStructureTask extends AbstractTask
{
  /** Nur das Schema exportieren / No data will be exported */
  private boolean schemaOnly = false;
  int totalTables = 0;
  int doneTables = 0;
  /**
   * Lock guarding doneTables and proccessText between the thread running execute and callers of
   * getTaskInfo.
   */
  Object taskInfoSync = new Object();
  String proccessText = "";

  public AbstractBackupByXMLStructureTask()
  {
    super("XML Backup");
  }

  @Override
  public int getKind()
  {
    return 20;
  }

  protected abstract PrintWriter getPrintWriter();
  protected abstract void closePrintWriter(final PrintWriter printWriter);
  protected abstract Connection getConnection() throws Exception;
  protected abstract void closeConnection(final Connection connection);

  protected abstract String getBackupDir();
  protected abstract String getFileName();

  protected abstract Catalog getCatalog(Connection connection);

  @Override
  public void execute() throws Exception
  {
    this.sendUpdate();
    if (this.schemaOnly == true)
    {
      System.err.println("Start Export schema");
    }
    else
    {
      System.err.println("Start Backup");
    }
    final PrintWriter w = this.getPrintWriter();
    File bf = null;
    try
    {
      w.flush();
      final Catalog catalog;
      JarOutputStream target = null;
      XMLPrintWriter2 xw = null;
      Connection c = null;
      try
      {
        c = this.getConnection();
        catalog = this.getCatalog(c);

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");

        System.err.println("Backup Dir " + this.getBackupDir());
        // A null backup directory falls back to the working directory. The result of mkdirs is
        // ignored, so a directory that cannot be created surfaces as a FileNotFoundException when
        // the jar is opened.
        final File dir = new File(this.getBackupDir() == null ? "." : this.getBackupDir());
        System.err.println("Backup Dir " + dir);
        dir.mkdirs();

        // For example, a file name of "db" gives "db.jar" inside dir.
        final File baf = new File(dir, this.getFileName() + ".jar");
        if (this.schemaOnly == true)
        {
          w.println("Export schema to " + baf.getAbsolutePath());
        }
        else
        {
          w.println("Backup to " + baf.getAbsolutePath());
        }
        w.flush();
        // JarOutputStream writes the manifest as its first entry here, before any table data.
        target = new JarOutputStream(new FileOutputStream(baf), manifest);

        xw = new XMLPrintWriter2(new PrintWriter(new OutputStreamWriter(target, "UTF-8")));

        // Counted once before the loop, so a catalog of 12 tables yields progress texts "1/12"
        // through "12/12".
        this.totalTables = catalog.getTables().size();
        for (final String tn : catalog.getTables().keySet())
        {
          // A stop request is checked only before each table, so a table already being exported
          // runs to its end.
          if (this.isStop() == false)
          {
            final Table t = catalog.getTables().get(tn);
            final BackupTable bu = new BackupTable(t.getName(), xw, target, w);
            try
            {
              if (this.schemaOnly == true)
              {
                w.println("Exporting schema " + t.getName());
                t.writeTableMetadata(c, bu, w);
              }
              else
              {
                w.println("Exporting " + t.getName());
                t.backupTableWithMeta(c, bu, w);
              }
              w.flush();
            }
            catch (final SQLException ex)
            {
              // A failing table ends the backup: no "created" message and no transfer of the
              // incomplete jar.
              throw ex;
            }

            // The entry is closed only after a table exported without an SQLException.
            bu.closeEntry();

            // Count and text change together under the lock, so getTaskInfo never shows a count
            // that has not yet been applied to the text.
            synchronized (this.taskInfoSync)
            {
              this.doneTables++;
              this.proccessText = this.doneTables + "/" + this.totalTables;
            }
            this.sendUpdate(NotificationTyp.INFO, this.proccessText);
          }
          else
          {
            if (this.schemaOnly == true)
            {
              w.println("Stopped - Schema incomplete.");
            }
            else
            {
              w.println("Stopped - Backup incomplete.");
            }
            // A stopped run ends here, without the "created" message and without setting bf, so
            // its partial jar is not transferred.
            return;
          }
        }
        if (this.schemaOnly == true)
        {
          w.println("Schema created.");
        }
        else
        {
          w.println("Backup created.");
        }
        w.flush();
        // bf is set only here, so it marks a run where every table was written.
        bf = baf;
      }
      finally
      {
        // The connection is closed before the jar. Closing target completes the archive, and an
        // IOException from that close reaches the handlers below.
        if (c != null)
        {
          this.closeConnection(c);
        }
        if (target != null)
        {
          target.close();
        }
      }
      // The transfer runs after the finally block, so it always receives a closed, complete jar.
      if (bf != null)
      {
        synchronized (this.taskInfoSync)
        {
          this.proccessText = " Übermittle Backup ";
        }
        this.sendUpdate(NotificationTyp.INFO, this.proccessText);
        try
        {
          this.transferBackup(bf);
          synchronized (this.taskInfoSync)
          {
            this.proccessText = " Backup übermittelt";
          }
          this.sendUpdate(NotificationTyp.INFO, this.proccessText);
        }
        catch (final Exception ex)
        {
          this.sendUpdate(NotificationTyp.ERROR, "TransferOfBackupFailed");
          w.println("Transfer failed");
          ex.printStackTrace();
        }
      }
    }
    catch (final FileNotFoundException e)
    {
      this.sendUpdate(NotificationTyp.ERROR, "backupFailed");
      throw e;
    }
    catch (final UnsupportedEncodingException e)
    {
      this.sendUpdate(NotificationTyp.ERROR, "backupFailed");
      throw e;
    }
    catch (final IOException e)
    {
      this.sendUpdate(NotificationTyp.ERROR, "backupFailed");
      throw e;
    }
    finally
    {
      // Runs on every exit, including the early return after a stop.
      this.closePrintWriter(w);
    }

  }

  @Override
  public TaskInfo getTaskInfo()
  {
    // Takes the base task info and overlays the current process text read under the lock.
    final TaskInfo ti = super.getTaskInfo();
    synchronized (this.taskInfoSync)
    {
      ti.setProcessText(this.proccessText);
    }
    return ti;
  }

  /**
   * Ausgefüllt, wenn nach dem Erzeugen des Backups noch was getan werden soll
   *
   * @param file
   */
  protected void transferBackup(final File file)
  {
  }

  /** Nur das Schema exportieren / No data will be exported */
  public boolean isSchemaOnly()
  {
    return this.schemaOnly;
  }

  /** Nur das Schema exportieren / No data will be exported */
  public void setSchemaOnly(final boolean schemaOnly)
  {
    this.schemaOnly = schemaOnly;
  }

}
