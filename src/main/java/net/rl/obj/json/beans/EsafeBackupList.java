package net.rl.obj.json.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of backups or TSE archives of one day. */
public class EsafeBackupList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EsafeEntry> backups = new ArrayList<EsafeEntry>();

    public List<EsafeEntry> getBackups() {
        return backups;
    }

    public void addBackup(EsafeEntry entry) {
        this.backups.add(entry);
    }

}
