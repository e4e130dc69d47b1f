package pl.renmenia.rmgastromobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * RequestTask can use this service as the context of a request; it does nothing else.
 */
public class MyInstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
