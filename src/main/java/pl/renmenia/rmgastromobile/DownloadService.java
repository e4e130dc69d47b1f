package pl.renmenia.rmgastromobile;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService  extends IntentService {

	public static final int UPDATE_PROGRESS = 8344;

	public DownloadService() {
	    super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // Extras read: "url" and "output" (a file name under the app's external files dir),
	    // "receiver", and an optional "downloadID" that defaults to 0.
	    String urlToDownload = intent.getStringExtra("url");
	    String outputPath = "";
	    String outputFile = "";
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");

	    try {
	      URL url = new URL(urlToDownload);
	      URLConnection connection = url.openConnection();
	      connection.connect();
	      // this will be useful so that you can show a typical 0-100% progress bar
	      int fileLength = connection.getContentLength();

	      // download the file
	      InputStream input = new BufferedInputStream(connection.getInputStream());
	      outputFile = intent.getStringExtra("output");
	      outputPath = this.getExternalFilesDir(null) + "/" + outputFile;
	      // append=false, so an existing file of the same name is overwritten.
	      OutputStream output = new FileOutputStream(new File(outputPath), false);

	      byte data[] = new byte[1024];
	      long total = 0;
	      int count;
	      int progress=0;
	      int lastProgress=0;
	      while ((count = input.read(data)) != -1) {
	        total += count;
	        output.write(data, 0, count);
	        // publishing the progress....
	        Bundle resultData = new Bundle();
            // The product is computed in long before the cast, e.g. 512 of 2048 bytes gives 25. With
            // no known length (-1) or 0 the progress stays 0 until the end.
            progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
            // An update goes out only when the whole percentage rises, not for every 1024-byte
            // read.
            if (progress > lastProgress) {
    	        resultData.putInt("progress" ,(int) (total * 100 / fileLength));
                resultData.putString("output", outputFile);
                resultData.putInt("downloadID", intent.getIntExtra("downloadID", 0));
                resultData.putString("FilePath", outputPath);
                receiver.send(UPDATE_PROGRESS, resultData);
            }
	        lastProgress = progress;
	      }
	      output.flush();
	      output.close();
	      input.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	      return;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return;
	    }

	    // Reached only when the whole file was written: a failed download reports no 100.
	    Bundle resultData = new Bundle();
	    resultData.putInt("progress" ,100);
        resultData.putString("output", outputFile);
        resultData.putInt("downloadID", intent.getIntExtra("downloadID", 0));
        resultData.putString("FilePath", outputPath);
	    receiver.send(UPDATE_PROGRESS, resultData);

	}	

}
