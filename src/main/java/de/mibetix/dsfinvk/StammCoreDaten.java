/*
 * Holds the master data for one register: a code, timestamps and references to location, POS and
 * TSE objects. The copy constructor gives the copy its own location, TSE and POS objects through
 * their copy constructors instead of sharing them. hashCode fingerprints all three nested parts
 * together. hashCodeTse, hashCodeLoc and hashCodePos each fingerprint one part, so two instances
 * can be compared one part at a time.
 */
package de.mibetix.dsfinvk;

import java.util.Date;

public class StammCoreDaten {
	private String posCd;
	private Date creationTs;
	private Date bookingTs;
	private Date valueTs;
	private StammCoreLoc loc;
	private StammCorePos pos;
	private StammCoreTse tse;

	
	public StammCoreDaten() {
		super();
	}
	
	/**
	 * Expects a non-null source. The posCd string and Date references are taken over as they are,
	 * and nested objects are copied only when present. creationTs is not taken from the source.
	 */
	public StammCoreDaten(StammCoreDaten data) {
		super();
		this.posCd = data.getPosCd();
		this.bookingTs = data.getBookingTs();
		this.valueTs = data.getValueTs();
		if (data.getLoc() != null) {
			this.loc = new StammCoreLoc(data.getLoc());
		}
		if (data.getTse() != null) {
			this.tse = new StammCoreTse(data.getTse());
		}
		if (data.getPos() != null) {
			this.pos = new StammCorePos(data.getPos());
		}
	}

	/**
	 * Combines only loc, pos and tse, counting a null part as 0; posCd and the timestamps do not
	 * affect it. With all three null the result is 31*(31*(31*1+0)+0)+0 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.loc == null) ? 0 : this.loc.hashCode());
		result = prime * result + ((this.pos == null) ? 0 : this.pos.hashCode());
		result = prime * result + ((this.tse == null) ? 0 : this.tse.hashCode());
		return result;
	}

	/**
	 * Same scheme on a single field: 31 + tse.hashCode(), or 31 when tse is null. hashCodeLoc and
	 * hashCodePos follow the same pattern.
	 */
	public int hashCodeTse() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.tse == null) ? 0 : this.tse.hashCode());
		return result;
	}

	public int hashCodeLoc() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.loc == null) ? 0 : this.loc.hashCode());
		return result;
	}

	public int hashCodePos() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.pos == null) ? 0 : this.pos.hashCode());
		return result;
	}

	public StammCoreLoc getLoc() {
		return loc;
	}

	public void setLoc(StammCoreLoc loc) {
		this.loc = loc;
	}

	public StammCorePos getPos() {
		return pos;
	}

	public void setPos(StammCorePos pos) {
		this.pos = pos;
	}

	public StammCoreTse getTse() {
		return tse;
	}

	public void setTse(StammCoreTse tse) {
		this.tse = tse;
	}

	public String getPosCd() {
		return posCd;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	public Date getBookingTs() {
		return bookingTs;
	}

	public void setBookingTs(Date bookingTs) {
		this.bookingTs = bookingTs;
	}

	public Date getValueTs() {
		return valueTs;
	}

	public void setValueTs(Date valueTs) {
		this.valueTs = valueTs;
	}

	public Date getCreationTs() {
		return creationTs;
	}

	public void setCreationTs(Date creationTs) {
		this.creationTs = creationTs;
	}


}
