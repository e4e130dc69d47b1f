// Stand-in for DecodeServiceBase of the vudroid PDF renderer (native MuPDF code), which no reachable
// registry serves. PrintActivity calls new DecodeServiceBase(new PdfContext()), setContentResolver,
// open(Uri.fromFile(file)), getPageCount() and getPage(int). The page count and page size are read
// from the PDF file's text (its /Type /Page objects and first /MediaBox); the pages are PdfPage
// stand-ins.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeServiceBase {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");

    private int mPageCount;
    // A4 in points, for a file that names no /MediaBox.
    private int mPageWidth = 595;
    private int mPageHeight = 842;

    public DecodeServiceBase(PdfContext codecContext) {
    }

    public void setContentResolver(ContentResolver contentResolver) {
        // The callers open file URIs only; the file is read by its path.
    }

    public void open(Uri fileUri) {
        String text;
        try {
            RandomAccessFile file = new RandomAccessFile(fileUri.getPath(), "r");
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            file.close();
            text = new String(data, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + fileUri + ": " + e.getMessage(), e);
        }
        if (!text.startsWith("%PDF")) {
            throw new RuntimeException("Not a PDF file: " + fileUri);
        }

        mPageCount = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            mPageCount++;
        }

        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            mPageWidth = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            mPageHeight = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    public PdfPage getPage(int pageNumber) {
        return new PdfPage(mPageWidth, mPageHeight);
    }
}
