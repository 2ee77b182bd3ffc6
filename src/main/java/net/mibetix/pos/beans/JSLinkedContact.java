package net.mibetix.pos.beans;

/**
 * A customer linked to its customer at the booking server (CRS) through its master code.
 */
public class JSLinkedContact extends JSContact {

    private static final long serialVersionUID = 1L;
}
