// Stand-in for com.github.barteksc:pdfium-android (its AAR needs native libraries the JVM can't load): a small
// working replacement written from this app's calls (EsameActivity). It hands reading and rendering to Apache
// PDFBox 2.0.x and copies the rendered pixels into the Android Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(fd, PDDocument.load(new FileInputStream(fd.getFileDescriptor())));
    }

    /**
     * This only fetches the page through PDFBox; pdfium-android loads the page natively and keeps
     * it open until the document closes.
     */
    public void openPage(PdfDocument doc, int pageIndex) {
        doc.documento.getPage(pageIndex);
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        PDPage page = doc.documento.getPage(index);
        return Math.round(ruotata(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        PDPage page = doc.documento.getPage(index);
        return Math.round(ruotata(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    /** Disegna la pagina, su fondo bianco, scalata a drawSizeX x drawSizeY a partire da (startX, startY) nella bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) throws IOException {
        BufferedImage immagine = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = immagine.createGraphics();
        g.setBackground(Color.WHITE); // PDFBox pulisce la pagina col colore di sfondo prima di disegnarla
        new PDFRenderer(doc.documento).renderPageToGraphics(pageIndex, g,
                drawSizeX / (float) getPageWidthPoint(doc, pageIndex), drawSizeY / (float) getPageHeightPoint(doc, pageIndex));
        g.dispose();
        int w = Math.min(drawSizeX, bitmap.getWidth() - startX);
        int h = Math.min(drawSizeY, bitmap.getHeight() - startY);
        int[] pixels = immagine.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, startX, startY, w, h);
    }

    public void closeDocument(PdfDocument doc) throws IOException {
        doc.documento.close();
        doc.fd.close();
    }

    private static boolean ruotata(PDPage page) {
        return page.getRotation() % 180 != 0;
    }
}
