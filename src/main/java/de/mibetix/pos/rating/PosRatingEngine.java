package de.mibetix.pos.rating;

import de.mibetix.pos.beans.BusinessunitProperty;
import de.mibetix.pos.beans.Item;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Keeps the business unit properties and the items of this till's tenant, company, department and
 * business unit in memory for the request threads, and reloads them from the database every five
 * minutes until shutDown.
 */
public class PosRatingEngine extends Thread {

	static final long RELOAD_MILLIS = 5 * 60 * 1000L;

	private final IServletProvider servlet;
	private final Load load = new Load();
	private volatile HashMap<String, BusinessunitProperty> businessunitProperties = new HashMap<String, BusinessunitProperty>();
	private volatile HashMap<String, Item> items = new HashMap<String, Item>();
	private volatile boolean stop;

	public PosRatingEngine(IServletProvider servlet, Integer tenantNo, String posCd, Integer companyNo, Integer departmentNo, Integer businessunitNo) {
		this.servlet = servlet;
		this.load.tenantNo = tenantNo;
		this.load.companyNo = companyNo;
		this.load.departmentNo = departmentNo;
		this.load.businessunitNo = businessunitNo;
		this.setDaemon(true);
	}

	/** The property of this business unit, null when it has none of that name (case-sensitive). */
	public BusinessunitProperty getBusinessunitProperty(String propertyName) {
		return this.businessunitProperties.get(propertyName);
	}

	/** The item of this department with that code, null when unknown. */
	public Item getItem(String itemCd) {
		return itemCd == null ? null : this.items.get(itemCd);
	}

	@Override
	public void run() {
		while (!this.stop) {
			try {
				Load l = (Load) this.servlet.executeAgent(this.load);
				this.businessunitProperties = l.businessunitProperties;
				this.items = l.items;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			synchronized (this) {
				try {
					if (!this.stop) {
						this.wait(RELOAD_MILLIS);
					}
				}
				catch (InterruptedException iex) {
					return;
				}
			}
		}
	}

	public void shutDown() {
		this.stop = true;
		synchronized (this) {
			this.notifyAll();
		}
	}

	/** Reads the business unit properties and the items of the engine's scope. */
	static class Load extends Transaction {

		private static final long serialVersionUID = 1L;

		Integer tenantNo, companyNo, departmentNo, businessunitNo;
		HashMap<String, BusinessunitProperty> businessunitProperties;
		HashMap<String, Item> items;

		Load() {
			this.setNotify(false);
		}

		@Override
		public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
			HashMap<String, BusinessunitProperty> props = new HashMap<String, BusinessunitProperty>();
			for (BusinessunitProperty p : TableRows.select(c, cache.getCacheTable(BusinessunitProperty.class.getName()), BusinessunitProperty.class,
					"tenant_no = ? AND company_no = ? AND department_no = ? AND businessunit_no = ?", this.tenantNo, this.companyNo, this.departmentNo, this.businessunitNo)) {
				props.put(p.getPropertyCd(), p);
			}
			HashMap<String, Item> itemMap = new HashMap<String, Item>();
			for (Item i : TableRows.select(c, cache.getCacheTable(Item.class.getName()), Item.class,
					"tenant_no = ? AND company_no = ? AND department_no = ?", this.tenantNo, this.companyNo, this.departmentNo)) {
				itemMap.put(i.getItemCd(), i);
			}
			this.businessunitProperties = props;
			this.items = itemMap;
			return this;
		}

		@Override
		public Serializable executeCache(Cache cache) throws TransactException {
			return null;
		}
	}
}
