/*
 * Shows a PDF stored in the app's external files directory in a PDFView. pdfLoadImages renders
 * every page of that same file to a bitmap on a background thread, saves each bitmap as a PNG and
 * sends it to a Bluetooth Zebra printer, with a progress dialog shown until the task ends.
 * reduceColorDepth maps each colour channel of a bitmap onto a coarser grid and returns a new
 * bitmap.
 */
package pl.renmenia.rmgastromobile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class DPFPreviewActivity extends AppCompatActivity {
    PDFView pdfView;
    /**
     * Set in onCreate and later read by pdfLoadImages, so the preview and the printing both use
     * the same test.pdf.
     */
    File file = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpfpreview);
        ButterKnife.bind(this);

        try {
            // Any exception here, including a null external files directory when storage is
            // unavailable, is caught and logged, and the viewer stays blank.
            file = new File(getExternalFilesDir(null).getPath() + "/test.pdf");
            // defaultPage(1) chooses the page that is shown first once loading finishes.
            pdfView.fromFile(file).defaultPage(1).load();


        } catch (Exception e){
            Log.w("error", e.toString());
        }
    }

    /**
     * bitOffset must be positive, since it is used as a divisor; zero throws ArithmeticException.
     * Alpha is copied unchanged, and the source bitmap is not modified.
     */
    public Bitmap reduceColorDepth(Bitmap src, int bitOffset){
        int A, R, G, B;
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                int pixel = src.getPixel(x,y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);
                // Adds half the step, drops the remainder, then subtracts one, and clamps below at
                // zero. With bitOffset 64: 100 becomes 132 - 4 - 1 = 127, 250 becomes 282 - 26 - 1
                // = 255, and 10 becomes 42 - 42 - 1 = -1, clamped to 0.
                R = ((R + (bitOffset / 2)) - ((R + (bitOffset / 2)) % bitOffset) - 1);
                if (R < 0) {
                    R = 0;
                }
                G = ((G + (bitOffset / 2)) - ((G + (bitOffset / 2)) % bitOffset) - 1);
                if (G < 0) {
                    G = 0;
                }
                B = ((B + (bitOffset / 2)) - ((B + (bitOffset / 2)) % bitOffset) - 1);
                if (B < 0) {
                    B = 0;
                }
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bmOut;
    }

    private void pdfLoadImages() {
        try {
            new AsyncTask<Void, Void, String>()    {
                // The dialog is created when the task object is built, on the calling thread and
                // before execute, so pdfLoadImages must be called from the UI thread.
                ProgressDialog pd = ProgressDialog.show(DPFPreviewActivity.this, "", "Printing...");
                @Override
                protected String doInBackground(Void... paramss) {
                    try {
                        Log.w("Print XXXXXXXXXXXXXXX","Start");
                        DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
                        decodeService.setContentResolver(DPFPreviewActivity.this.getContentResolver());
                        decodeService.open(Uri.fromFile(file));
                        int pageCount = decodeService.getPageCount();
                        // An exception while saving or printing one page is caught inside the
                        // loop, so later pages are still tried. One thrown while opening the file
                        // or getting a page ends the whole loop silently.
                        for (int i = 0; i < pageCount; i++) {
                            PdfPage page = (PdfPage)decodeService.getPage(i);
                            RectF rectF = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                            // Pages are scaled by 1.4 and the product is truncated to an int, so a
                            // page 500 wide is rendered 700 wide.
                            int newwidth = (int)(page.getWidth() * 1.4);
                            int newheight = (int)(page.getHeight() * 1.4);
                            Log.w("Print XXXXXXXXXXXXXXX","Tworzenie pliku");
                            // The rectangle from 0 to 1 on both axes is a normalized region that
                            // covers the whole page.
                            Bitmap bmp = page.renderBitmap(newwidth, newheight, rectF);
                            try {
                                Log.w("Print XXXXXXXXXXXXXXX","ByteArrayOutputStream");
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                Log.w("Print XXXXXXXXXXXXXXX","compress");
                                // PNG is lossless, so the quality argument 100 does not change the
                                // output.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                                byte[] byteArray = os.toByteArray();
                                os.reset();

                                Log.w("Print XXXXXXXXXXXXXXX","FilePath");
                                // Every page is written to the same file name, so each page
                                // overwrites the one before it; printing must finish before the
                                // next page is saved.
                                String filePath = getExternalFilesDir(null) + "/text.png";
                                Log.w("Print XXXXXXXXXXXXXXX","FileOutputStream");
                                OutputStream output = new FileOutputStream(filePath);
                                Log.w("Print XXXXXXXXXXXXXXX","write");
                                output.write(byteArray);
                                output.flush();
                                output.close();
                                os.close();

                                Log.w("Print XXXXXXXXXXXXXXX","Connect");
                                Connection thePrinterConn = new BluetoothConnectionInsecure("00:03:7A:4f:57:0F");
                                try {
                                    thePrinterConn.open();
                                    ZebraPrinter printer = ZebraPrinterFactory.getInstance(thePrinterConn);
                                    String printerSettings = "! U1 JOURNAL\r\n" +
                                            "! U1 SETFF 50 2\r\n";
                                    byte[] printerSettingsData = printerSettings.getBytes();
                                    // The settings bytes are written raw on the open connection
                                    // before the image, so they apply to this print job.
                                    thePrinterConn.write(printerSettingsData);
                                    printer.printImage(filePath, 0, 0);
                                }
                                catch (ConnectionException e) {
                                    Log.w("Print XXXXXXXXXXXXXXX",e.getMessage());
                                    e.printStackTrace();
                                } catch (ZebraPrinterLanguageUnknownException e) {
                                    Log.w("Print XXXXXXXXXXXXXXX",e.getMessage());
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    Log.w("Print XXXXXXXXXXXXXXX",e.getMessage());
                                    e.printStackTrace();
                                } finally {
                                    Log.w("Print XXXXXXXXXXXXXXX","End");
                                    // Runs whether or not printing failed, so a connection is
                                    // opened and closed once for each page.
                                    thePrinterConn.close();
                                }


                            }catch (Exception e){
                            }
                        }
                    }catch (Exception e){
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    // Runs on the UI thread after doInBackground returns, which it does even after
                    // an exception, so the dialog is always dismissed.
                    pd.dismiss();
                }
            }.execute();
            // Called right after execute starts the task, not after it finishes.
            System.gc();
        }
        catch (Exception e)
        {
            Log.w("error",e.toString());
        }
    }

}
