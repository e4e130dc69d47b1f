package pl.renmenia.rmgastromobile;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IntentService handles intents one at a time on a single worker thread and stops itself when the
 * queue is empty.
 */
public class ReminderService extends IntentService {
    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public ReminderService() {
        super("ReminderService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://www.android.com/");
            connection = (HttpURLConnection) url.openConnection();
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            InputStreamReader isw = new InputStreamReader(in);

            // Reads one character at a time until read() returns -1 at end of stream, decoding
            // with the platform default charset.
            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                System.out.print(current);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Kept in its own try so that an exception during disconnect is printed rather than
            // thrown out of onHandleIntent.
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
