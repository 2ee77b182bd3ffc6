package net.taldatec.client;

/**
 * Listener of HttpObjClient events.
 */
public interface IObjEventListener {

    boolean hasInterestIn(ObjEvent e);

    void processObjEvent(ObjEvent e);
}
