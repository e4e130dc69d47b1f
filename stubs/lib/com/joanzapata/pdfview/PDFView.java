// Stand-in for PDFView of com.joanzapata.pdfview (Android PdfView), which no reachable registry serves.
// PrintActivity and DPFPreviewActivity use it as a layout view and call
// fromFile(File).defaultPage(int).load(). The chosen page (1-based) is drawn with the vudroid
// stand-ins, filling the view.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.File;

public class PDFView extends View {

    private PdfPage mPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPage != null && getWidth() > 0 && getHeight() > 0) {
            canvas.drawBitmap(mPage.renderBitmap(getWidth(), getHeight(), new RectF(0, 0, 1, 1)), 0, 0, null);
        }
    }

    public class Configurator {

        private final File mFile;
        private int mDefaultPage = 1;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public void load() {
            DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
            decodeService.open(Uri.fromFile(mFile));
            mPage = decodeService.getPage(mDefaultPage - 1);
            invalidate();
        }
    }
}
