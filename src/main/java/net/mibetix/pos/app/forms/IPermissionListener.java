package net.mibetix.pos.app.forms;

/**
 * Told when the user's permissions change, e.g. on entering or leaving manager mode.
 */
public interface IPermissionListener {

   void permissionChanged(boolean managerMode);

}
