package net.ixvavel.common.beans;

import net.rl.obj.json.transaction.Session;
import net.taldatec.transaction.TransactException;

/** Reduces the configuration of a page to what the session's user may do on it. */
public interface ICheckRights {

    public PageConfig checkRights(String pagename, PageConfig pageConfig, Session jsSession) throws TransactException;

}
