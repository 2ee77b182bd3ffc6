package net.mibetix.pos.satellite.service;

import net.rl.obj.json.transaction.IMessageHandler;
import net.rl.obj.json.transaction.ISalesInvLockHandler;

/**
 * The service's handler of sales invoice (bon) locks; it tells the clients through its message
 * handler. No lock is taken through it yet.
 */
public class BonLock implements ISalesInvLockHandler {

    private IMessageHandler messageHandler;

    public void setMessageHandler(IMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /** Lets go of the message handler when the service ends. */
    public void cleanup() {
        this.messageHandler = null;
    }
}
