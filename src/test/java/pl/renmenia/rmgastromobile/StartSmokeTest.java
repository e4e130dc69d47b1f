package pl.renmenia.rmgastromobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
    @Test
    public void mainActivityStarts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.drawer_layout));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.getSupportFragmentManager().getFragments()), a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsFragment);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AutoLogin", false));
    }
}
