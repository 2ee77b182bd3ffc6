/*
 * Loads one sales price list for editing: the sellable items that match the filters, the latest
 * purchase prices for the business unit's stock, the price list's instances, and the sales item
 * prices of the chosen instance and of the instance numbered one below it. Context (tenant,
 * company, department, business unit) comes from responder properties, or in planet mode from the
 * @-keyed request parameters. It is kept in fields that executeSQL reads and that the
 * IPosContextProvider getters expose to the business unit lookup. execute sends the result as
 * JSON, while createXml and printXml render it as a pricelist XML document. Both get the
 * JSPricelistResult from response.executeAgent(this), and executeSQL assembles such a result from
 * the database, so the fields must be set before that call.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.Businessunit;
import de.mibetix.pos.beans.Item;
import de.mibetix.pos.beans.PurchaseItemPrice;
import de.mibetix.pos.beans.SalesItemPrice;
import de.mibetix.pos.beans.SalesPricelistInstance;
import de.mibetix.pos.db.AbstractTableReader;
import de.mibetix.pos.db.BusinessunitImpl;
import de.mibetix.pos.db.IPosContextProvider;
import de.mibetix.pos.db.beans.IReportTransaction;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.XMLPrintWriter;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.Paging;
import net.ixvavel.pos.beans.GJSSalesItemPrice;
import net.ixvavel.pos.beans.GJSSalesPricelistInstance;
import net.mibetix.pos.beans.JSItem;
import net.mibetix.pos.beans.JSPricelistResult;
import net.mibetix.pos.beans.JSPurchaseItemPrice;

/**
 * Acts as the request bean (ids, filters and paging set through setters or in createXml) and as
 * its own context provider for the business unit lookup.
 */
public class LoadJSSalesItemPriceListIntances extends TRead implements IJsonTransaction, IReportTransaction, IPosContextProvider {

    private static final long serialVersionUID = 1L;

    // Filter
    private HashMap<String, String> filter;
    private HashMap<String, Object> filterColumns;


    /**
     * Instance to show. When it is null, executeSQL sets it to the highest instance id of the
     * price list if that id is above zero.
     */
    private Integer pricelistInstanceId;
    /**
     * Price list whose instances and prices are loaded. It is bound with setInt, so it must be
     * non-null when executeSQL runs.
     */
    private Integer salesPricelistId;

    private Integer tenantNo;
    private Integer companyNo;
    private Integer departmentNo;
    private Integer businessunitNo;
    private Integer marketNo;
    private Paging paging;
    /**
     * execute and executeSQL treat null as false; createXml sets it to true so the XML lists every
     * matching item.
     */
    private Boolean ignorePaging;
    /**
     * Null counts as false. It is compared with coalesce(unselectable,0), so by default only items
     * not flagged unselectable are loaded.
     */
    private Boolean unselectable;
    /**
     * Null or empty means no item group condition; executeSQL turns null into an empty string
     * before building the queries.
     */
    private String itemGroupCd;
    /**
     * "dls" limits every item query to stockable 0 and "products" to stockable 1; any other value,
     * including null, adds no condition.
     */
    private String itemFilterType;

    /**
     * Taken from the is-planet property. When true, the context comes from request parameters and
     * the business unit lookup is skipped.
     */
    private boolean isPlanet;

    private String sessionHash;

    public boolean requiresSession() {
        return true;
    }

    public String getSessionHash() {
        return sessionHash;
    }

    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }


    /**
     * Binds nothing and returns the position it was given.
     */
    protected int addPSParameter(PreparedStatement ps, int pos) {
        return pos;
    }

    public HashMap<String, String> getFilter() {
        return this.filter;
    }

    public void setFilter(final HashMap<String, String> filter) {
        this.filter = filter;
    }

    public HashMap<String, Object> getFilterColumns() {
        return this.filterColumns;
    }

    public void setFilterColumns(final HashMap<String, Object> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public void setPaging(final Paging paging) {
        this.paging = paging;
    }

    public Boolean getIgnorePaging() {
        return this.ignorePaging;
    }

    public void setIgnorePaging(final Boolean ignorePaging) {
        this.ignorePaging = ignorePaging;
    }


    public String createXml(IResponder response, LinkedHashMap<String, Object> parameters) throws TransactException {
        this.isPlanet = response.getProperty("is-planet", new Boolean(false));

        if (!this.isPlanet) {
            this.tenantNo = response.getIntProperty("tenant-no", 1);
            this.companyNo = response.getIntProperty("company-no", 1);
            this.departmentNo = response.getIntProperty("department-no", 1);
            this.businessunitNo = response.getIntProperty("businessunit-no", 1);
        } else {
            this.tenantNo = (Integer) parameters.get("@TENANT_NO");
            this.companyNo = (Integer) parameters.get("@COMPANY_NO");
            this.departmentNo = (Integer) parameters.get("@DEPARTMENT_NO");
            this.marketNo = (Integer) parameters.get("@MARKET_NO");
        }
        this.ignorePaging = new Boolean(true);
        this.itemGroupCd = null;
        this.salesPricelistId = (Integer) parameters.get("@SALES_PRICELIST_ID");
        this.pricelistInstanceId = (Integer) parameters.get("@PRICELIST_INSTANCE_ID");
        if (parameters.containsKey("@ITEM_GROUP_CD")) this.itemGroupCd = (String) parameters.get("@ITEM_GROUP_CD");
        if (parameters.containsKey("@ITEM_FILTER_TYPE")) this.itemFilterType = (String) parameters.get("@ITEM_FILTER_TYPE");
        // When both keys are present, filterValue is read last, so its value is the one left in
        // itemFilterType.
        if (parameters.containsKey("filterValue")) this.itemFilterType = (String) parameters.get("filterValue");


        StringBuffer buf = new StringBuffer();


        JSPricelistResult jsResult = (JSPricelistResult) response.executeAgent(this);


        // Dates in the XML use the pattern yyyy.MM.dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        // Only the header whose instance id equals the current id produces output; the previous
        // instance's header, if present, writes nothing here. Unboxing currentInstanceId requires
        // it to be non-null.
        Integer currentInstanceId = jsResult.getCurrentPricelistInstanceId();
        Vector<GJSSalesPricelistInstance> headers = jsResult.getHeader();

        buf.append("<pricelist>\r\n");

        // Largest number of price entries on any single item row. It is written at the end as
        // numbered entries, so a value of 3 gives entries 0, 1 and 2.
        int maxItemProfEntries = 0;

        for (int j = 0; j < headers.size(); j++) {

            if (headers.get(j).getSalesPricelistInstanceId().intValue() == currentInstanceId.intValue()) {
                buf.append("<salesPricelistId>" + headers.get(j).getSalesPricelistId() + " </salesPricelistId>\r\n");
                buf.append("<salesPricelistInstanceNm>" + replaceHtml(headers.get(j).getSalesPricelistInstanceNm()) + " </salesPricelistInstanceNm>\r\n");

                buf.append("<validFrom>" + sdf.format(headers.get(j).getValidFrom()) + " </validFrom>\r\n");

                // A missing end date gives an empty validTo element.
                if (headers.get(j).getValidTo() != null) {
                    buf.append("<validTo>" + sdf.format(headers.get(j).getValidTo()) + " </validTo>\r\n");
                } else {
                    buf.append("<validTo></validTo>\r\n");
                }


                // The label follows the same filter values that executeSQL uses for the stockable
                // condition; any other value prints "-".
                if ("dls".equals(itemFilterType)) {
                    buf.append("<itemFilterType>" + "Dienstleistungen" + "</itemFilterType>\r\n");
                } else if ("products".equals(itemFilterType)) {
                    buf.append("<itemFilterType>" + "Producte" + "</itemFilterType>\r\n");
                } else {
                    buf.append("<itemFilterType>" + "-" + "</itemFilterType>\r\n");
                }


                // artikeln
                Vector<JSItem> itemList = jsResult.getItems();


                // When the current instance has no price map, no itemList is written and continue
                // moves to the next header, so only the header fields appear.
                if (jsResult.getInstance() == null
                        || jsResult.getInstance().get(currentInstanceId + "") == null)
                    continue;

                // Maps item code to that item's price entries for the current instance. An item
                // with no entries gets a row without an itemProfList.
                HashMap<String, Vector<Object>> columnRows = jsResult.getInstance().get(currentInstanceId + "").getColumnRows();
                Vector<Object> columnRow = null;

                buf.append("<itemList>\r\n");

                for (int i = 0; i < itemList.size(); i++) {

                    buf.append("<row>\r\n");
                    buf.append("<itemCd>" + replaceHtml(itemList.get(i).getItemCd()) + "</itemCd>\r\n");
                    buf.append("<itemNm>" + replaceHtml(itemList.get(i).getItemNm()) + "</itemNm>\r\n");
                    buf.append("<taxCd>" + replaceHtml(itemList.get(i).getTaxCd()) + "</taxCd>\r\n");
                    buf.append("<item_group_cd>" + replaceHtml(itemList.get(i).getItemGroupCd()) + "</item_group_cd>\r\n");

                    // A null stockable flag prints 0.
                    buf.append("<stockable>" + (itemList.get(i).getStockable() != null && itemList.get(i).getStockable().booleanValue() ? "1" : "0") + "</stockable>\r\n");

                    columnRow = columnRows.get(itemList.get(i).getItemCd());


                    if (columnRow != null) {
                        buf.append("<itemProfList>\r\n");

                        // Keeps the running maximum across all rows, including rows of items that
                        // appear before the largest one.
                        if (maxItemProfEntries < columnRow.size()) {
                            maxItemProfEntries = columnRow.size();
                        }

                        for (int k = 0; k < columnRow.size(); k++) {

                            buf.append("<itemProfElem>\r\n");
                            buf.append("<itemProfessionNo>" + ((GJSSalesItemPrice) columnRow.get(k)).getItemProfessionNo() + "</itemProfessionNo>\r\n");
                            buf.append("<itemGrossPrice>" + ((GJSSalesItemPrice) columnRow.get(k)).getItemGrossPrice() + "</itemGrossPrice>\r\n");
                            // A null special price flag prints 0, and null commission values print
                            // as empty text.
                            buf.append("<itemSpecialPrice>" + (((((GJSSalesItemPrice) columnRow.get(k)).getSpecialPrice()) != null && ((GJSSalesItemPrice) columnRow.get(k)).getSpecialPrice().booleanValue()) ? 1 : 0) + "</itemSpecialPrice>\r\n");
                            buf.append("<itemCommisionOnSale>" + (((GJSSalesItemPrice) columnRow.get(k)).getCommissionOnSales() != null ? ((GJSSalesItemPrice) columnRow.get(k)).getCommissionOnSales() : "") + "</itemCommisionOnSale>\r\n");
                            buf.append("<itemCommisionPrice>" + (((GJSSalesItemPrice) columnRow.get(k)).getCommissionPrice() != null ? ((GJSSalesItemPrice) columnRow.get(k)).getCommissionPrice() : "") + "</itemCommisionPrice>\r\n");

                            buf.append("</itemProfElem>\r\n");
                        }
                        buf.append("</itemProfList>\r\n");
                    }

                    buf.append("</row>\r\n");
                }
                buf.append("</itemList>\r\n");
            }
        }
        // Written even when no header matched; in that case it has no entry elements.
        buf.append("<maxItemProfEntries>");
        for (int i = 0; i < maxItemProfEntries; i++) {
            buf.append("<entry>" + i + "</entry>\r\n");
        }
        buf.append("</maxItemProfEntries>\r\n");
        buf.append("</pricelist>\r\n");

        return buf.toString();
    }


    @Override
    public void execute(Session session, IResponder response) throws Exception {
        // Unlike createXml, planet mode sets no fields here, so the context, market and ids must
        // already be on the object, for example through the setters.
        this.isPlanet = response.getProperty("is-planet", Boolean.valueOf(false));

        if (!this.isPlanet) {
            this.tenantNo = response.getIntProperty("tenant-no", 1);
            this.companyNo = response.getIntProperty("company-no", 1);
            this.departmentNo = response.getIntProperty("department-no", 1);
            this.businessunitNo = response.getIntProperty("businessunit-no", 1);
        }

        // Paging applies unless ignorePaging was set explicitly.
        if (this.ignorePaging == null) this.ignorePaging = new Boolean(false);


        // The agent's result is passed unchanged to response.respond.
        JSPricelistResult jsResult = (JSPricelistResult) response.executeAgent(this);

        response.respond(jsResult);

    }


    @Override
    public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
        // Turning null into an empty string lets the isEmpty checks below decide whether the item
        // group placeholder is added and bound.
        if (this.itemGroupCd == null) this.itemGroupCd = "";
        if (this.ignorePaging == null) this.ignorePaging = new Boolean(false);

        // Only the filterValue entry of filter is used. A null map, an empty map or a missing key
        // leaves it empty, and then no text search is added.
        String filterValue = "";
        if (filter != null && filter.size() > 0) {
            filterValue = filter.get("filterValue");
            if (filterValue == null) filterValue = "";
        }


        PreparedStatement ps = null;
        ResultSet r = null;

        PreparedStatement ps2 = null;
        ResultSet r2 = null;

        String sql;
        String where;

        JSPricelistResult jsResult = new JSPricelistResult();


        Businessunit bu = null;
        Integer businessunitNo = null;
        Integer stockNo = null;

        // In non-planet mode the business unit is read with this object as context provider. Its
        // market and stock numbers then drive the purchase, instance and price queries.
        if (!isPlanet) {
            BusinessunitReader rbu = new BusinessunitReader(c, cache, this);
            bu = rbu.bu;

            if (bu != null) {
                businessunitNo = bu.getBusinessunitNo();
                marketNo = bu.getMarketNo();
                stockNo = bu.getStockNo();
            }
        }


        // In non-planet mode, when no business unit is found, the result is returned with no
        // items, headers or prices.
        if (!isPlanet && bu == null) return jsResult;


        try {

            int i;

            // Filtered Query
            CacheTable ctItem = cache.getCacheTable(Item.class.getName());
            // The count query and the data query share the same where clause, so both must bind
            // the placeholders in the same order: tenant, company, department, the optional item
            // group, the unselectable flag, then the four text patterns.
            sql = "SELECT count(*) FROM " + ctItem.getTableName();
            where = " where ";
            where += " tenant_no = ? ";
            where += "  AND company_no = ? ";
            where += "  AND department_no = ? ";
            if (!this.itemGroupCd.isEmpty()) where += " AND coalesce(item_group_cd,'') = ? ";
            where += " AND coalesce(sellable,0) = 1 ";
            where += " AND coalesce(unselectable,0) = ? ";
            where += " AND coalesce(is_package,0) = 0 ";

            if ("dls".equals(itemFilterType)) {
                where += " AND coalesce(stockable,0) = 0 ";
            } else if ("products".equals(itemFilterType)) {
                where += " AND coalesce(stockable,0) = 1 ";
            }

            // The text search is a case-insensitive substring match on code, name and both EAN
            // columns. For example, the filter "Ab" becomes the pattern %ab% for each of the four
            // columns.
            if (!filterValue.equals("")) {
                where += " AND (LOWER(item_cd) LIKE ? "
                        + " OR LOWER(item_nm) LIKE ? "
                        + " OR LOWER(item_ean) LIKE ?"
                        + "	OR LOWER(item_ean2) LIKE ? "
                        + ")";
            }

            ps = c.prepareStatement(sql + where);
            int qp = 1;
            ps.setInt(qp++, this.tenantNo);
            ps.setInt(qp++, this.companyNo);
            ps.setInt(qp++, this.departmentNo);
            if (!this.itemGroupCd.isEmpty()) ps.setString(qp++, this.itemGroupCd);
            ps.setInt(qp++, Utils.coalesce(this.unselectable, new Boolean(false)).booleanValue() ? 1 : 0);

            if (!filterValue.equals("")) {
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
            }

            // First determine number of results in total
            int numResults = 0;
            // count(*) returns a single row, and its value becomes the total used for the paging
            // calculation.
            r = ps.executeQuery();
            while (r.next()) numResults = r.getInt(1);
            close(ps);
            close(r);

            // Now gather selected data
            sql = "SELECT " + ctItem.getColumnList(null) + " FROM " + ctItem.getTableName();
            // Ordering by item_cd keeps the row order fixed, so the rows skipped for the offset
            // are the same on each call.
            String orderBy = " ORDER BY item_cd ";

            ps = c.prepareStatement(sql + where + orderBy);

            qp = 1;
            ps.setInt(qp++, this.tenantNo);
            ps.setInt(qp++, this.companyNo);
            ps.setInt(qp++, this.departmentNo);
            if (!this.itemGroupCd.isEmpty()) ps.setString(qp++, this.itemGroupCd);
            ps.setInt(qp++, Utils.coalesce(this.unselectable, new Boolean(false)).booleanValue() ? 1 : 0);

            if (!filterValue.equals("")) {
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
            }

            r = ps.executeQuery();
            int cnt = 0;

            // getResultPaging combines the total, the requested paging and the ignore flag. Its
            // offset and page size select the rows read below, and it is also stored on the
            // result.
            Paging resultPaging = Paging.getResultPaging(numResults, paging, ignorePaging.booleanValue());
            int offset = resultPaging.getOffset();
            int pageSize = resultPaging.getDataPerPage();
            jsResult.setPaging(resultPaging);


            // Paging happens while reading. With offset 20 and page size 10, rows 0 to 19 are
            // counted and skipped, rows 20 to 29 are added, and the loop stops on the next row,
            // when cnt reaches 30.
            while (r.next()) {

                if (cnt < offset) {
                    ++cnt;
                    continue;
                }

                if (cnt >= (offset + pageSize)) {
                    break;
                }

                ++cnt;
                i = 1;
                Item item = new Item();
                // getResult fills the Item from the columns starting at index 1, in the order
                // given by getColumnList.
                i = ctItem.getResult(item, r, i);

                jsResult.addItem(JSItem.toJsItem(item));
            }

            close(r);
            close(ps);

            //Items aus waren kontingent holen
            if (bu != null && stockNo != null) {
                CacheTable ctItemPurchasePrice = cache.getCacheTable(PurchaseItemPrice.class.getName());
                // The join on max_ts keeps, for each tenant, company, department, stock and item,
                // only the row with the latest price_ts; rows that share that timestamp are all
                // returned.
                sql = " SELECT t.tenant_no, t.contact_no, t.company_no, t.department_no, t.supplier_no, t.stock_no, t.item_cd, t.price_ts, t.currency_cd, t.item_net_price, t.gross_price, t.item_gross_price ";
                sql += " FROM purchase_item_prices t ";
                where = " JOIN (";
                where += "	SELECT  tenant_no, company_no, department_no, stock_no, item_cd, MAX(price_ts ) max_price_ts  ";
                where += " 		FROM purchase_item_prices ";
                where += " 		GROUP BY  tenant_no, company_no, department_no, stock_no, item_cd ";
                where += " 	) max_ts ";
                where += " ON ";
                where += "	 max_ts.tenant_no = t.tenant_no  ";
                where += "AND max_ts.company_no = t.company_no  ";
                where += "AND max_ts.department_no = t.department_no  ";
                where += "AND max_ts.stock_no = t.stock_no  ";
                where += "AND max_ts.item_cd =  t.item_cd ";
                where += "AND max_ts.max_price_ts =  t.price_ts ";
                where += " JOIN  items i ";
                where += " on  i.tenant_no = t.tenant_no  ";
                where += "AND i.company_no = t.company_no  ";
                where += "AND i.department_no = t.department_no  ";
                where += "  AND i.item_cd =  t.item_cd   ";
                where += " where ";
                where += " t.tenant_no = ?  ";
                where += "AND t.company_no = ?  ";
                where += "AND t.department_no = ?  ";
                where += "AND t.stock_no = ?  ";
                where += "AND coalesce(unselectable,0) = ?  ";
                where += "AND coalesce(sellable,0) = 1  ";
                // In this query the item group placeholder comes after the unselectable one,
                // unlike in the item queries, and the binding below follows that order.
                if (!this.itemGroupCd.isEmpty()) where += " AND coalesce(item_group_cd,'') = ? ";
                if ("dls".equals(itemFilterType)) {
                    where += " AND coalesce(stockable,0) = 0 ";
                } else if ("products".equals(itemFilterType)) {
                    where += " AND coalesce(stockable,0) = 1 ";
                }

                if (!filterValue.equals("")) {
                    where += " AND (LOWER(i.item_cd) LIKE ? "
                            + " OR LOWER(i.item_nm) LIKE ? "
                            + " OR LOWER(i.item_ean) LIKE ? "
                            + " OR LOWER(i.item_ean2) LIKE ? "
                            + ")";
                }

                where += "   ORDER BY t.item_cd ";

                ps = c.prepareStatement(sql + where);

                qp = 1;
                ps.setInt(qp++, this.tenantNo);
                ps.setInt(qp++, this.companyNo);
                ps.setInt(qp++, this.departmentNo);
                ps.setInt(qp++, stockNo);
                ps.setInt(qp++, Utils.coalesce(this.unselectable, new Boolean(false)).booleanValue() ? 1 : 0);

                if (!this.itemGroupCd.isEmpty()) ps.setString(qp++, this.itemGroupCd);

                if (!filterValue.equals("")) {
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                }

                r = ps.executeQuery();
                while (r.next()) {
                    i = 1;
                    PurchaseItemPrice purchaseItemPrice = new PurchaseItemPrice();
                    i = ctItemPurchasePrice.getResult(purchaseItemPrice, r, i);
                    jsResult.addPurchaseItemPrices(JSPurchaseItemPrice.toJSPurchaseItemPrice(purchaseItemPrice));
                }
                close(r);
                close(ps);
            }


            // All instances of the price list for this market are read into a map keyed by
            // instance id, while the highest id is tracked.
            CacheTable ctSalesPricelistInstance = cache.getCacheTable(SalesPricelistInstance.class.getName());
            sql = "SELECT " + ctSalesPricelistInstance.getColumnList(null) + " FROM " + ctSalesPricelistInstance.getTableName();

            where = " where ";
            where += " tenant_no = ? ";
            where += "  AND company_no = ? ";
            where += "  AND department_no = ? ";
            where += "  AND market_no = ? ";
            where += "  AND sales_pricelist_id = ? ";

            // alle einträge
            ps = c.prepareStatement(sql + where);

            qp = 1;
            ps.setInt(qp++, this.tenantNo);
            ps.setInt(qp++, this.companyNo);
            ps.setInt(qp++, this.departmentNo);
            ps.setInt(qp++, this.marketNo);
            ps.setInt(qp++, this.salesPricelistId);

            r = ps.executeQuery();


            HashMap<Integer, SalesPricelistInstance> pricelistInstanceMap = new HashMap<Integer, SalesPricelistInstance>();
            // The start value -100 stays when the price list has no instance, and it is still
            // stored as the last instance id.
            int maxInstanceId = -100;
            while (r.next()) {
                i = 1;

                SalesPricelistInstance salesPricelistInstance = new SalesPricelistInstance();
                i = ctSalesPricelistInstance.getResult(salesPricelistInstance, r, i);
                pricelistInstanceMap.put(salesPricelistInstance.getSalesPricelistInstanceId(), salesPricelistInstance);

                if (maxInstanceId < salesPricelistInstance.getSalesPricelistInstanceId())
                    maxInstanceId = salesPricelistInstance.getSalesPricelistInstanceId();

            }

            close(r);
            close(ps);

            // Only a missing id is replaced. For example, instances 1, 2 and 3 with no id given
            // select 3. An id that was given is kept even if no such instance exists.
            if (this.pricelistInstanceId == null && maxInstanceId > 0) {
                this.pricelistInstanceId = new Integer(maxInstanceId);
            }
            jsResult.setLastPricelistInstanceId(maxInstanceId);
            jsResult.setCurrentPricelistInstanceId(this.pricelistInstanceId);
            jsResult.setEditableInstanceId(this.pricelistInstanceId);

            if (this.pricelistInstanceId != null) {

                // The previous instance is the current id minus one, so for current 3 it is 2. Its
                // header is added only if that id is in the map, and it comes before the current
                // header.
                int oldPricelistInstanceId = this.pricelistInstanceId.intValue() - 1;

                if (pricelistInstanceMap.containsKey(oldPricelistInstanceId)) {
                    jsResult.addHeader(GJSSalesPricelistInstance.toJsSalesPricelistInstance(pricelistInstanceMap.get(oldPricelistInstanceId)));
                }

                jsResult.addHeader(GJSSalesPricelistInstance.toJsSalesPricelistInstance(pricelistInstanceMap.get(this.pricelistInstanceId)));


                // Prices of every instance up to the current one are read for items that pass the
                // item filters, newest instance first and by profession number within each
                // instance. This order lets the loop below keep, for each item, only the newest
                // instance that has prices.
                CacheTable ctSalesItemPrice = cache.getCacheTable(SalesItemPrice.class.getName());
                sql = "SELECT " + ctSalesItemPrice.getColumnList(null) + " FROM " + ctSalesItemPrice.getTableName();

                where = " where ";
                where += " tenant_no = ? ";
                where += "  AND company_no = ? ";
                where += "  AND department_no = ? ";
                where += "  AND market_no = ? ";

                where += "  AND sales_pricelist_id = ? ";

                where += " AND sales_pricelist_instance_id <= ? ";

                where += " AND item_cd IN (SELECT DISTINCT item_cd FROM " + ctItem.getTableName() + " WHERE ";

                where += " tenant_no = ? ";
                where += "  AND company_no = ? ";
                where += "  AND department_no = ? ";
                if (!this.itemGroupCd.isEmpty()) where += " AND coalesce(item_group_cd,'') = ? ";

                if ("dls".equals(itemFilterType)) {
                    where += " AND coalesce(stockable,0) = 0 ";
                } else if ("products".equals(itemFilterType)) {
                    where += " AND coalesce(stockable,0) = 1 ";
                }

                if (!filterValue.equals("")) {
                    where += " AND (LOWER(item_cd) LIKE ? "
                            + " OR LOWER(item_nm) LIKE ? "
                            + " OR LOWER(item_ean) LIKE ? "
                            + " OR LOWER(item_ean2) LIKE ? "
                            + ")";
                }

                where += " AND coalesce(sellable,0) = 1 ";

                where += " ) ";
                where += "   ORDER BY sales_pricelist_instance_id DESC, item_profession_no ASC";

                ps = c.prepareStatement(sql + where);

                // The outer placeholders are bound first (tenant, company, department, market,
                // price list, instance), then those of the sub-select (tenant, company,
                // department, the optional item group, the four patterns).
                qp = 1;
                ps.setInt(qp++, this.tenantNo);
                ps.setInt(qp++, this.companyNo);
                ps.setInt(qp++, this.departmentNo);
                ps.setInt(qp++, this.marketNo);
                ps.setInt(qp++, this.salesPricelistId);

                ps.setInt(qp++, this.pricelistInstanceId);

                ps.setInt(qp++, this.tenantNo);
                ps.setInt(qp++, this.companyNo);
                ps.setInt(qp++, this.departmentNo);
                if (!this.itemGroupCd.isEmpty()) ps.setString(qp++, this.itemGroupCd);


                if (!filterValue.equals("")) {
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                    ps.setString(qp++, "%" + filterValue.toLowerCase() + "%");
                }

                r = ps.executeQuery();

                while (r.next()) {
                    i = 1;

                    SalesItemPrice salesItemPrice = new SalesItemPrice();
                    i = ctSalesItemPrice.getResult(salesItemPrice, r, i);

                    GJSSalesItemPrice jsSalesItemPrice = GJSSalesItemPrice.toJsSalesItemPrice(salesItemPrice);
                    jsSalesItemPrice.doubleToString();

                    // Rows of the current instance always go into its column. An older row is
                    // added to the current column only when the item has no entries there yet, or
                    // when the item's first entry comes from that same older instance. The effect
                    // is that an item with no prices in the current instance shows all profession
                    // rows of its newest earlier instance.
                    if (jsSalesItemPrice.getSalesPricelistInstanceId().intValue() == this.pricelistInstanceId.intValue()) {

                        jsResult.addPriceToColumn(jsSalesItemPrice.getSalesPricelistInstanceId() + "", jsSalesItemPrice);
                    } else if (jsResult.getInstance() != null
                            && jsResult.getInstance().get(this.pricelistInstanceId + "") != null
                            && jsResult.getInstance().get(this.pricelistInstanceId + "").getColumnRows() != null
                            && jsResult.getInstance().get(this.pricelistInstanceId + "").getColumnRows().containsKey(jsSalesItemPrice.getItemCd())
                    ) {
                        Vector<Object> salesItemPrices = jsResult.getInstance().get(this.pricelistInstanceId + "").getColumnRows().get(jsSalesItemPrice.getItemCd());
                        GJSSalesItemPrice jssip = (GJSSalesItemPrice) salesItemPrices.get(0);
                        if (jssip.getSalesPricelistInstanceId().equals(jsSalesItemPrice.getSalesPricelistInstanceId())) {
                            jsResult.addPriceToColumn(this.pricelistInstanceId + "", jsSalesItemPrice);
                        }
                    } else {
                        jsResult.addPriceToColumn(this.pricelistInstanceId + "", jsSalesItemPrice);
                    }


                    // The previous column follows the same rule, but only for rows of instances up
                    // to the previous id. For example, with current 5, item A with profession 1 in
                    // instance 5, and professions 1 and 2 in instance 3: the current column gets
                    // only the instance 5 row, and the previous column (4) gets both instance 3
                    // rows.
                    if (oldPricelistInstanceId > 0
                            && oldPricelistInstanceId >= jsSalesItemPrice.getSalesPricelistInstanceId()) {

                        if (jsSalesItemPrice.getSalesPricelistInstanceId().intValue() == oldPricelistInstanceId) {
                            jsResult.addPriceToColumn(jsSalesItemPrice.getSalesPricelistInstanceId() + "", jsSalesItemPrice);
                        } else if (jsResult.getInstance() != null
                                && jsResult.getInstance().get(oldPricelistInstanceId + "") != null
                                && jsResult.getInstance().get(oldPricelistInstanceId + "").getColumnRows() != null
                                && jsResult.getInstance().get(oldPricelistInstanceId + "").getColumnRows().containsKey(jsSalesItemPrice.getItemCd())
                        ) {
                            Vector<Object> salesItemPrices = jsResult.getInstance().get(oldPricelistInstanceId + "").getColumnRows().get(jsSalesItemPrice.getItemCd());
                            GJSSalesItemPrice jssip = (GJSSalesItemPrice) salesItemPrices.get(0);
                            if (jssip.getSalesPricelistInstanceId().equals(jsSalesItemPrice.getSalesPricelistInstanceId())) {
                                jsResult.addPriceToColumn(oldPricelistInstanceId + "", jsSalesItemPrice);
                            }
                        } else {
                            jsResult.addPriceToColumn(oldPricelistInstanceId + "", jsSalesItemPrice);
                        }

                    }

                }

                close(r);
                close(ps);
            }


        } catch (SQLException ex) {
            // Any failure, from SQL or elsewhere, is wrapped as TransactException with code 14.
            throw new TransactException(14, ex);
        } catch (Exception ex) {
            throw new TransactException(14, ex);
        }


        finally {
            // Closes whatever is still open. The close helpers ignore null and swallow
            // SQLException, so closing again after the explicit closes has no effect.
            close(r);
            close(ps);

            close(r2);
            close(ps2);
        }

        return jsResult;

    } //executeSQL()

    /**
     * Escapes text for XML and turns null into "". The "&" is replaced first so the entities added
     * afterwards are not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
     */
    private String replaceHtml(String s) {
        String replaceS = s;
        if (replaceS != null) {
            replaceS = replaceS.replaceAll("&", "&amp;");
            replaceS = replaceS.replaceAll("<", "&lt;");
            replaceS = replaceS.replaceAll(">", "&gt;");
            replaceS = replaceS.replaceAll("'", "&#39;");
            replaceS = replaceS.replaceAll("\"", "&quot;");
        } else {
            return "";
        }

        return replaceS;
    }


    /**
     * Reads the business unit for this object's context through AbstractTableReader. The
     * constructor runs getRows, so bu is already set, or still null, when construction returns.
     */
    private class BusinessunitReader extends AbstractTableReader {
        private Businessunit bu;

        public BusinessunitReader(Connection c, Cache cache, IPosContextProvider posContextProvider) throws TransactException {
            super(cache, Businessunit.class.getName(), new BusinessunitImpl(posContextProvider));
            super.getRows(c);
        }

        @Override
        public boolean processRow(TRow row) {
            try {
                // If the cast fails, the error is printed and bu keeps its earlier value.
                this.bu = (Businessunit) row;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public Integer getTenantNo() {
        return this.tenantNo;
    }

    @Override
    public Integer getCompanyNo() {
        return this.companyNo;
    }

    @Override
    public Integer getDepartmentNo() {
        return this.departmentNo;
    }

    @Override
    public Integer getBusinessunitNo() {
        return this.businessunitNo;
    }

    /**
     * No POS code is supplied to the business unit lookup.
     */
    @Override
    public String getPosCd() {
        return null;
    }

    /**
     * @return Returns the pricelistInstanceId.
     */
    public Integer getPricelistInstanceId() {
        return this.pricelistInstanceId;
    }

    /**
     * @param pricelistInstanceId The pricelistInstanceId to set.
     */
    public void setPricelistInstanceId(Integer pricelistInstanceId) {
        this.pricelistInstanceId = pricelistInstanceId;
    }

    /**
     * @return Returns the salesPricelistId.
     */
    public Integer getSalesPricelistId() {
        return salesPricelistId;
    }

    /**
     * @param salesPricelistId The salesPricelistId to set.
     */
    public void setSalesPricelistId(Integer salesPricelistId) {
        this.salesPricelistId = salesPricelistId;
    }

    /**
     * @return Returns the itemGroupCd.
     */
    public String getItemGroupCd() {
        return itemGroupCd;
    }

    /**
     * @param itemGroupCd The itemGroupCd to set.
     */
    public void setItemGroupCd(String itemGroupCd) {
        this.itemGroupCd = itemGroupCd;
    }

    /**
     * @return Returns the marketNo.
     */
    public Integer getMarketNo() {
        return marketNo;
    }

    /**
     * @param marketNo The marketNo to set.
     */
    public void setMarketNo(Integer marketNo) {
        this.marketNo = marketNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public void setDepartmentNo(Integer departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setBusinessunitNo(Integer businessunitNo) {
        this.businessunitNo = businessunitNo;
    }

    /**
     * Close failures are ignored, so cleanup in finally never replaces the exception being thrown.
     */
    protected void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Same as the statement variant: null is skipped and SQLException is swallowed.
     */
    protected void close(ResultSet r) {
        if (r != null) {
            try {
                r.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Prints exactly the text createXml returns, so the same parameter handling and the same field
     * changes apply.
     */
    public void printXml(IResponder response, XMLPrintWriter xmlPrintWriter, LinkedHashMap<String, Object> parameters) throws TransactException, IOException {
        xmlPrintWriter.print(createXml(response, parameters));
    }

    public Boolean getUnselectable() {
        return unselectable;
    }

    public void setUnselectable(Boolean unselectable) {
        this.unselectable = unselectable;
    }

}
