<?xml version="1.0" encoding="UTF-8"?>
<!-- The bon of a sales invoice on an 80 mm roll: turns the invoice XML of VRSalesInv.toXML into
     XSL-FO for DrawerPrintNote (printer or PDF). forms-url names the folder of this form, the
     invoice's (or business unit's) bu_note_form_url its file name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/salesInv">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="bon" page-width="80mm" page-height="150mm" margin="4mm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="bon">
        <fo:flow flow-name="xsl-region-body" font-family="sans-serif" font-size="9pt">
          <fo:block text-align="center" font-weight="bold"><xsl:value-of select="@buNm1"/></fo:block>
          <fo:block text-align="center"><xsl:value-of select="@buNm2"/></fo:block>
          <fo:block text-align="center"><xsl:value-of select="@businessunitAdr1"/></fo:block>
          <fo:block space-before="3mm">Bon <xsl:value-of select="@salesInvId"/>, <xsl:value-of select="@salesInvTs"/></fo:block>
          <xsl:for-each select="position">
            <fo:block text-align-last="justify"><xsl:value-of select="@amount"/> x <xsl:value-of select="@itemNm"/><fo:leader/><xsl:value-of select="format-number(@positionGrossPrice, '0.00')"/></fo:block>
          </xsl:for-each>
          <fo:block space-before="2mm" font-weight="bold" text-align-last="justify">Summe <xsl:value-of select="@currencySymbol"/><fo:leader/><xsl:value-of select="format-number(@totalGrossPrice, '0.00')"/></fo:block>
          <xsl:for-each select="payment">
            <fo:block text-align-last="justify">Zahlung (Art <xsl:value-of select="@paymentType"/>)<fo:leader/><xsl:if test="@paymentDirection = 2">-</xsl:if><xsl:value-of select="format-number(@payment, '0.00')"/></fo:block>
          </xsl:for-each>
          <xsl:for-each select="voucher">
            <fo:block>Gutschein <xsl:value-of select="@salesVoucherId"/></fo:block>
          </xsl:for-each>
          <xsl:for-each select="ecashNote">
            <fo:block space-before="2mm">Kartenzahlung Terminal <xsl:value-of select="@ecashTerminalCd"/>, Transaktion <xsl:value-of select="@ecashTransactionId"/></fo:block>
          </xsl:for-each>
          <fo:block space-before="3mm" text-align="center"><xsl:value-of select="@employeeNm"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
