package com.lanlevio.tools.scanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's PDF writer, which Robolectric lacks: each page is drawn into a bitmap (kept for
 * the test to look at), and writeTo puts out a plain PDF with one page object per finished page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** The pages drawn, in order, across every document of the test. */
    public static final List<Bitmap> pages = new ArrayList<>();
    private static final List<Canvas> canvases = new ArrayList<>();
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        // Kept for the whole run: the page's canvas draws through the same native canvas.
        canvases.add(canvas);
        pages.add(page);
        return canvas.getNativeCanvasWrapper();
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        Bitmap page = pages.get(pages.size() - 1);
        sizes.add(new int[]{page.getWidth(), page.getHeight()});
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < sizes.size(); i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(sizes.size()).append(" >> endobj\n");
        for (int i = 0; i < sizes.size(); i++) {
            pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(sizes.get(i)[0]).append(' ').append(sizes.get(i)[1]).append("] >> endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
