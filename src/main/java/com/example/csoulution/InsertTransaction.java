/*
 * Carries one new delivery as twenty-three private final strings with no getters; the only way to
 * read them is serialization, where Gson takes each field's name as the JSON key. The constructor
 * is the only place values are set, so an instance is fixed once built.
 */
package com.example.csoulution;

/** A new delivery against a purchase order, sent to the server as the JSON body. */
public class InsertTransaction {
    /**
     * Renaming any field changes the JSON key the server receives, as the stored "ponumberid",
     * "vehicleno" and "challanno" keys show.
     */
    private final String date;
    private final String driverid;
    private final String vendorid;
    private final String ponumberid;
    private final String grossweight;
    private final String tareweight;
    private final String netweight;
    private final String mrnno;
    private final String challanno;
    private final String royaltipass;
    private final String vehicleno;
    private final String moisture;
    private final String acceptby;
    private final String image;
    private final String condition;
    private final String quality;
    private final String vendoremail;
    /**
     * The second challan's number and weight; weights stay text, so a decimal such as "300.5" is
     * stored unchanged.
     */
    private final String challanone;
    private final String netone;
    private final String withinvoiceone;
    private final String withinvoicetwo;
    /**
     * The picked invoice PDF as Base64 text, matching Base64.encodeToString with the DEFAULT flag
     * on the file's bytes.
     */
    private final String invoicefileone;
    private final String invoicefiletwo;

    /**
     * All parameters share one type, so passing two of them in the wrong order still compiles and
     * only shows up as swapped values on the server.
     */
    public InsertTransaction(String date, String driverid, String vendorid, String ponumberid, String grossweight,
                             String tareweight, String netweight, String mrnno, String challanno, String royaltipass,
                             String vehicleno, String moisture, String acceptby, String image, String condition,
                             String quality, String vendoremail, String challanone, String netone,
                             String withinvoiceone, String withinvoicetwo, String invoicefileone,
                             String invoicefiletwo) {
        this.date = date;
        this.driverid = driverid;
        this.vendorid = vendorid;
        this.ponumberid = ponumberid;
        this.grossweight = grossweight;
        this.tareweight = tareweight;
        this.netweight = netweight;
        this.mrnno = mrnno;
        this.challanno = challanno;
        this.royaltipass = royaltipass;
        this.vehicleno = vehicleno;
        this.moisture = moisture;
        this.acceptby = acceptby;
        this.image = image;
        this.condition = condition;
        this.quality = quality;
        this.vendoremail = vendoremail;
        this.challanone = challanone;
        this.netone = netone;
        this.withinvoiceone = withinvoiceone;
        this.withinvoicetwo = withinvoicetwo;
        this.invoicefileone = invoicefileone;
        this.invoicefiletwo = invoicefiletwo;
    }
}
