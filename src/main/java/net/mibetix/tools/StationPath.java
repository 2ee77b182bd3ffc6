package net.mibetix.tools;

/**
 * The eSafe station of this till: owner, site and station code. Its path form is the station's
 * login name at the eSafe authentication service.
 */
public class StationPath {

    private final String ownerCd;
    private final String siteCd;
    private final String stationCd;

    public StationPath(String ownerCd, String siteCd, String stationCd) {
        this.ownerCd = ownerCd;
        this.siteCd = siteCd;
        this.stationCd = stationCd;
    }

    public String getOwnerCd() {
        return this.ownerCd;
    }

    public String getSiteCd() {
        return this.siteCd;
    }

    public String getStationCd() {
        return this.stationCd;
    }

    public String toStationPath() {
        return this.ownerCd + "/" + this.siteCd + "/" + this.stationCd;
    }
}
