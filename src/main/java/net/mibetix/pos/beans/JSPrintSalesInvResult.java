/*
 * Extends the shared JSResult with an invoice id, an okay flag and a PDF QR-code URL, all boxed or
 * reference values that start null.
 */
package net.mibetix.pos.beans;

import net.ixvavel.common.beans.JSResult;

public class JSPrintSalesInvResult extends JSResult {

	private static final long serialVersionUID = 1L;
	private Integer salesInvId;
	private Boolean okay;
	private String pdfQrCodeUrl;

	public Boolean getOkay() {
		return okay;
	}

	public void setOkay(Boolean okay) {
		this.okay = okay;
	}

	public Integer getSalesInvId() {
		return salesInvId;
	}

	public void setSalesInvId(Integer salesInvId) {
		this.salesInvId = salesInvId;
	}

	public String getPdfQrCodeUrl() {
		return pdfQrCodeUrl;
	}

	public void setPdfQrCodeUrl(String pdfQrCodeUrl) {
		this.pdfQrCodeUrl = pdfQrCodeUrl;
	}

}
