// Stand-in for com.github.barteksc:pdfium-android (its AAR needs native libraries the JVM can't load): a small
// working replacement written from this app's calls (EsameActivity). An open PDF, read by Apache PDFBox.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

    final ParcelFileDescriptor fd;
    final PDDocument documento;

    PdfDocument(ParcelFileDescriptor fd, PDDocument documento) {
        this.fd = fd;
        this.documento = documento;
    }
}
