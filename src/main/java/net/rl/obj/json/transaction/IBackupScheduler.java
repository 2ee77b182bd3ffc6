/*
 * Declares nine operations and no state, so any ordering or storage is up to the implementation.
 * Each list method takes a day and answers an EsafeBackupList. The file methods that take an
 * IResponder answer through it.
 */
package net.rl.obj.json.transaction;

import java.util.Date;

import net.rl.obj.json.beans.EsafeBackupList;

/** Backups and TSE archives of the service: scheduling, listing and downloading them. */
public interface IBackupScheduler {

    public void scheduleXMLBackup() throws Exception;

    public EsafeBackupList loadBackupList(Date day) throws Exception;

    public void loadBackupFile(IResponder response, String fileId) throws Exception;

    public EsafeBackupList loadEsafeTseTarList(Date day) throws Exception;

    public void loadEsafeTseTarFile(IResponder response, String fileId) throws Exception;

    /**
     * Unlike the other load methods, this one takes neither a responder nor a day.
     */
    public void loadTseTarFile() throws Exception;

    public void loadLocalTseTarFile(IResponder response, String filename, String pathPart) throws Exception;

    public EsafeBackupList loadLocalTseTarList(Date day) throws Exception;

    public void scheduleTseTarBackup(String localTseTarPath) throws Exception;

}
