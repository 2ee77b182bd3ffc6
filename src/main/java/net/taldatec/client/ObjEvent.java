package net.taldatec.client;

/**
 * An event of HttpObjClient for its listener; type 1: the login completed.
 */
public class ObjEvent {

    public static final int LOGIN = 1;

    private final int type;

    public ObjEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
