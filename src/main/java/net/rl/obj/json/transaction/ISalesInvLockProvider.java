package net.rl.obj.json.transaction;

/** A responder that gives access to the service's sales invoice locks. */
public interface ISalesInvLockProvider {

    public ISalesInvLockHandler getSalesInvLockHandler();

}
