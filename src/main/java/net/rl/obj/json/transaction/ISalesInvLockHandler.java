package net.rl.obj.json.transaction;

/**
 * The service's handler of sales invoice (bon) locks. No caller uses a member of it yet, so it
 * declares none.
 */
public interface ISalesInvLockHandler {

}
