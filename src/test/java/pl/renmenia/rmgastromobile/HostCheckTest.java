package pl.renmenia.rmgastromobile;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostCheckTest {
    @Test
    public void logsIn() {
        MainActivity main = Host.login("client", "Client2024");
        RMGM app = (RMGM) main.getApplication();
        assertEquals("client", app.getAccessLogin());
        assertEquals("C50001", app.getAccessSelectedCardCode());
    }
}
