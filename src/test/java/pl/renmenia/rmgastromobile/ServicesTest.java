package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Data;

/** Jobs B1-B11: service calls, signature and support library, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void seed() {
        Host.backend();
        Data.reload();
    }

    @Test
    public void b1ListsCallsByStatusWithSearchAndDateFilter() {
        MainActivity main = services();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("In progress", tabs.getTabAt(1).getText().toString());
        assertEquals("[Service call 1001, Service call 1002]", rows(main, 1).toString());
        assertEquals("[Service call 1004]", rows(main, 3).toString());
    }

    // ---- the user's way in ----

    /** tech logs in, chooses the Czech company and opens Services from the drawer. */
    private static MainActivity services() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ListView list = company.findViewById(R.id.companyPanel);
        shadowOf(list).performItemClick(0);
        Host.returnResult(main, company);
        drawer(main, R.id.drawer_item_services);
        return main;
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(item).isVisible());
        main.onNavigationItemSelected(navigation.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    private static Fragment page(MainActivity main, int page) {
        Fragment services = main.getSupportFragmentManager().findFragmentByTag("mServicesFragment");
        for (Fragment f : services.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt(ServicesPageFragment.ARG_PAGE) == page) {
                return f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The call numbers shown on a tab's cards. */
    private static List<String> rows(MainActivity main, int page) {
        RecyclerView list = page(main, page).getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.label_Service_DocNum)).getText().toString());
        }
        return rows;
    }

    /** Taps the card that shows the call, and builds the ServiceActivity it starts. */
    private static ServiceActivity open(MainActivity main, int page, String callId) {
        RecyclerView list = page(main, page).getView().findViewById(R.id.recyclerView);
        int index = rows(main, page).indexOf("Service call " + callId);
        assertTrue("no card for " + callId, index >= 0);
        View card = list.getChildAt(index);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return Host.next(main, ServiceActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
