package de.mibetix.pos.client;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import net.mibetix.pos.beans.JSPlanetMainContact;
import net.rl.obj.json.transaction.IResponder;
import net.taldatec.rest.client.RestClient;

/**
 * Client of the planet (central) contact service at the setting planet-url.
 */
public class PosWebClient {

    private final String planetUrl;

    public PosWebClient(IResponder response) {
        this.planetUrl = response.getProperty("planet-url");
    }

    /** Stores the tenant's main contact at the planet (POST planet-url/contacts/tenantNo); a refusal throws. */
    public void storeMainContact(Integer tenantNo, JSPlanetMainContact contact) throws IOException {
        if (this.planetUrl == null || this.planetUrl.trim().isEmpty()) {
            throw new IOException("no planet-url");
        }
        URI u = URI.create(this.planetUrl.trim());
        Map.Entry<Integer, String> answer = new RestClient(u.getScheme(), u.getHost(), u.getPort(), null, null)
                .post(u.getPath() + "/contacts/" + tenantNo, contact).entrySet().iterator().next();
        if (answer.getKey() / 100 != 2) {
            throw new IOException("planet refused the main contact " + contact.getMasterCd() + ": " + answer.getKey() + " " + answer.getValue());
        }
    }
}
