/*
 * Stand-in for the bon printer of a till's drawer (pos_drawer_printers.printer_nm), a device:
 * registered as Java print service lookup (META-INF/services/javax.print.PrintServiceLookup), it
 * offers one 2D print service named by the system property pos.printer (default "bon-printer")
 * that writes each page of a job as PNG (page-<n>.png, 144 dpi) into the folder pos.printer.dir
 * (default: the temp folder's pos-printer), where its output can be read.
 */
package stubs.printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class PrinterStub extends PrintServiceLookup implements PrintService {

    private static int pages;

    /**
     * Flavor and attributes are ignored here and this one service is always returned, whereas a
     * real lookup returns only the services that support the given flavor and attributes.
     */
    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return new PrintService[] { this };
    }

    @Override
    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return this;
    }

    @Override
    public String getName() {
        return System.getProperty("pos.printer", "bon-printer");
    }

    /** the folder the pages go to */
    public static File dir() {
        return new File(System.getProperty("pos.printer.dir", new File(System.getProperty("java.io.tmpdir"), "pos-printer").getPath()));
    }

    /** Renders the pages of the Pageable document, each into the next page-n.png. */
    static synchronized void print(Doc doc) throws PrintException {
        try {
            Pageable p = (Pageable) doc.getPrintData();
            dir().mkdirs();
            for (int i = 0; i < p.getNumberOfPages(); i++) {
                PageFormat pf = p.getPageFormat(i);
                BufferedImage img = new BufferedImage((int) pf.getWidth() * 2, (int) pf.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.scale(2, 2);
                p.getPrintable(i).print(g, pf, i);
                g.dispose();
                ImageIO.write(img, "png", new File(dir(), "page-" + (++pages) + ".png"));
            }
        }
        catch (Exception ex) {
            throw new PrintException(ex);
        }
    }

    @Override
    public DocPrintJob createPrintJob() {
        return new DocPrintJob() {
            @Override
            public PrintService getPrintService() {
                return PrinterStub.this;
            }

            @Override
            public PrintJobAttributeSet getAttributes() {
                return new HashPrintJobAttributeSet();
            }

            // Job listeners are dropped, so no PrintJobEvent ever reaches them, unlike the JDK's
            // own print jobs, which report data transfer and job completion to their listeners.
            @Override
            public void addPrintJobListener(PrintJobListener listener) {
            }

            @Override
            public void removePrintJobListener(PrintJobListener listener) {
            }

            @Override
            public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
            }

            @Override
            public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
            }

            // The request attributes, such as copies, are ignored, so each call renders the
            // document's pages exactly once.
            @Override
            public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                PrinterStub.print(doc);
            }
        };
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet();
    }

    @Override
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return null;
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals(flavor) || DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals(flavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[0];
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }
}
