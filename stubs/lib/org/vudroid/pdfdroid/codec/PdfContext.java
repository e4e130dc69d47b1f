// Stand-in for PdfContext of the vudroid PDF renderer (native MuPDF code), which no reachable registry
// serves. PrintActivity and DPFPreviewActivity only make one to hand to DecodeServiceBase.
package org.vudroid.pdfdroid.codec;

public class PdfContext {
}
