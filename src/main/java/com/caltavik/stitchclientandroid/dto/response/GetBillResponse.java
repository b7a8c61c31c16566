/*
 * Holds a bill PDF as text in either of two fields; the one-argument constructor fills only
 * pdfData, so pdfBase64 stays null until its setter is called.
 */
package com.caltavik.stitchclientandroid.dto.response;

public class GetBillResponse {

    private String pdfBase64;

    private String pdfData;

    public GetBillResponse() {

    }

    public GetBillResponse(String pdfData) {

        this.pdfData = pdfData;
    }

    public String getPdfBase64() {
        return pdfBase64;
    }

    public String getPdfData() {
        return pdfData;
    }

    public void setPdfBase64(String pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }
}
