package net.mibetix.pos.beans;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The JWS compact signatures of one group of receipts, keyed by sales invoice id in the order
 * they were added.
 */
public class CertificateJWSKompacts implements Serializable {

    private static final long serialVersionUID = 1L;

    private LinkedHashMap<Integer, String> jwsCompactList = new LinkedHashMap<Integer, String>();

    public void addJwsCompact(Integer salesInvId, String jws) {
        this.jwsCompactList.put(salesInvId, jws);
    }

    public LinkedHashMap<Integer, String> getJwsCompactList() {
        return this.jwsCompactList;
    }
}
