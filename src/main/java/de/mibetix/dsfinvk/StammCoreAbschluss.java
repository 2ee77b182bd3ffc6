/*
 * Collects the running totals for one closing. For each business-case type and VAT id it sums
 * gross, net and VAT amounts, and it sums payments per payment type and cash per currency. It also
 * keeps overall payment and cash totals. Every add method goes through Utils.add with precision
 * 100, so each total is rounded to whole cents after every step. addId tracks the earliest and
 * latest timestamp seen and the ids that came with them. The getters return the maps themselves,
 * so callers read and can change the same instances the add methods fill.
 */
package de.mibetix.dsfinvk;

import java.util.Date;
import java.util.HashMap;

public class StammCoreAbschluss {
	private Date creationTs;
	private Long no;
	private Date firstTs;
	private Date lastTs;
	
	private String firstId;
	private String lastId;
	
	private Integer firstSiId;
	private Integer lastSiId;
	private Integer firstPiId;
	private Integer lastPiId;
	
	/**
	 * Both totals start at 0.0 rather than null, so Utils.add can accumulate into them from the
	 * first call; the setters replace them outright.
	 */
	private Double allPayments = 0.0;
	private Double cashPayments = 0.0;
	
	private StammCoreDaten core;
	private HashMap<String, StammCoreTax> taxes;
	/**
	 * Keyed first by business-case type, then by VAT id; each inner entry keeps accumulating
	 * across calls with the same pair.
	 */
	private HashMap<String, HashMap<Integer, BusinessCase>> businessCases = new HashMap<String, HashMap<Integer, BusinessCase>>();
	
	/**
	 * Accumulator for one type and VAT id pair; addBusinessCase creates it with all three amounts
	 * at 0.0 and then only adds to them.
	 */
	protected class BusinessCase {
		String type;
		Integer vatId;
		Double inclVat;
		Double exlVat;
		Double vat;
	}

	public HashMap<String, HashMap<Integer, BusinessCase>> getBusinessCases() {
		return businessCases;
	}


	/**
	 * Summe je Zahlungsart bzw. Bar-Summe je Währung
	 */
	private HashMap<String, Double> paymentPerType = new HashMap<String, Double>();
	private HashMap<String, Double> cashPerCurrency = new HashMap<String, Double>();

	
	public StammCoreAbschluss() {
		super();
	}

	/**
	 * Calls with a null type or vatId change nothing. Each non-null amount is added on its own, so
	 * a null inclVat does not stop exlVat or vat from being summed. Two calls with inclVat 11.9
	 * for the same type and VAT id leave 23.8 in that entry.
	 */
	public void addBusinessCase(String type, Integer vatId, Double inclVat, Double exlVat, Double vat) {
		if (type != null && vatId != null) {
			HashMap<Integer, BusinessCase> vHm = this.businessCases.get(type);
			if (vHm == null) {
				vHm = new HashMap<Integer, BusinessCase>();
				this.businessCases.put(type, vHm);
			}
			BusinessCase bc = vHm.get(vatId);
			if (bc == null) {
				bc = new BusinessCase();
				bc.vatId = vatId;
				bc.exlVat = 0.0;
				bc.inclVat = 0.0;
				bc.vat = 0.0;
				vHm.put(vatId, bc);
			}
			if (exlVat != null) {
				bc.exlVat = Utils.add(bc.exlVat, exlVat, 100);
			} if (inclVat != null) {
				bc.inclVat = Utils.add(bc.inclVat, inclVat, 100);
			} if (vat != null) {
				bc.vat = Utils.add(bc.vat, vat, 100);
			}
		}
	}
	


	
	
	/**
	 * Reached only through addCashPerCurrency, which keeps cashPayments in step with the
	 * per-currency sums.
	 */
	private void addCash(double cash) {
		this.cashPayments = Utils.add(this.cashPayments, cash, 100);
		
	}

	private void addPayment(double payment) {
		this.allPayments = Utils.add(this.allPayments, payment, 100);
	}

	public HashMap<String, Double> getPaymentPerType() {
		return paymentPerType;
	}

	/**
	 * A null value adds nothing anywhere. A null currency skips the map, but the value still
	 * counts toward cashPayments.
	 */
	public void addCashPerCurrency(String currency, Double value) {
		if (currency != null && value != null) {
			Double v = this.cashPerCurrency.get(currency);
			if (v == null) {
				v = 0.0;
			}
			this.cashPerCurrency.put(currency, Utils.add(value, v, 100));
		}
		this.addCash(value == null ? 0.0 : value);
	}

	/**
	 * Mirrors addCashPerCurrency: a null type skips the map but still adds the value to
	 * allPayments, and a null value adds 0.0.
	 */
	public void addPaymentPerType(String type, Double value) {
		if (type != null && value != null) {
			Double v = this.paymentPerType.get(type);
			if (v == null) {
				v = 0.0;
			}
			this.paymentPerType.put(type, Utils.add(value, v, 100));
		}
		this.addPayment(value == null ? 0.0 : value);
	}


	public HashMap<String, Double> getCashPerCurrency() {
		return cashPerCurrency;
	}

	
	/**
	 * The first call sets both ends to the same timestamp and id. An equal timestamp replaces
	 * neither end, so among ties the id seen first is kept. Once firstTs is set, timestamp must
	 * not be null, because before() is called on it.
	 */
	public void addId(Date timestamp, String id) {
		if (this.firstTs == null || timestamp.before(this.firstTs)) {
			this.firstTs = timestamp;
			this.setFirstId(id);
		}
		if (this.lastTs == null || timestamp.after(this.lastTs)) {
			this.lastTs = timestamp;
			this.setLastId(id);
		}
	}

	public Long getNo() {
		return no;
	}

	public void setNo(Long no) {
		this.no = no;
	}

	public Date getFirstTs() {
		return firstTs;
	}

	public void setFirstTs(Date firstTs) {
		this.firstTs = firstTs;
	}

	public Date getLastTs() {
		return lastTs;
	}

	public void setLastTs(Date lastTs) {
		this.lastTs = lastTs;
	}

	public Integer getFirstSiId() {
		return firstSiId;
	}

	public void setFirstSiId(Integer firstSiId) {
		this.firstSiId = firstSiId;
	}

	public Integer getLastSiId() {
		return lastSiId;
	}

	public void setLastSiId(Integer lastSiId) {
		this.lastSiId = lastSiId;
	}

	public Integer getFirstPiId() {
		return firstPiId;
	}

	public void setFirstPiId(Integer firstPiId) {
		this.firstPiId = firstPiId;
	}

	public Integer getLastPiId() {
		return lastPiId;
	}

	public void setLastPiId(Integer lastPiId) {
		this.lastPiId = lastPiId;
	}

	public Double getAllPayments() {
		return allPayments;
	}

	public void setAllPayments(Double allPayments) {
		this.allPayments = allPayments;
	}

	public Double getCashPayments() {
		return cashPayments;
	}

	public void setCashPayments(Double cashPayments) {
		this.cashPayments = cashPayments;
	}


	public StammCoreDaten getCore() {
		return core;
	}


	public void setCore(StammCoreDaten core) {
		this.core = core;
	}


	public Date getCreationTs() {
		return creationTs;
	}


	public void setCreationTs(Date creationTs) {
		this.creationTs = creationTs;
	}


	public String getFirstId() {
		return firstId;
	}


	public void setFirstId(String firstId) {
		this.firstId = firstId;
	}


	public String getLastId() {
		return lastId;
	}


	public void setLastId(String lastId) {
		this.lastId = lastId;
	}


	public HashMap<String, StammCoreTax> getTaxes() {
		return taxes;
	}


	public void setTaxes(HashMap<String, StammCoreTax> taxes) {
		this.taxes = taxes;
	}

	
	
}
