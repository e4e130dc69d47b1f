package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

        SearchView search = (SearchView) options(main).findItem(R.id.services_search).getActionView();
        search.setQuery("thermostat", true);
        Host.settle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("[Service call 1003]", rows(main, 2).toString());
        assertEquals("[]", rows(main, 1).toString());

        search.setQuery("", false);
        shadowOf(main).clickMenuItem(R.id.services_filter);
        Host.settle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(filter.getListView()).performItemClick(1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("[Service call 1001]", rows(main, 1).toString());
    }

    @Test
    public void b2ShowsOneCallAndOpensItsActivityItemAndDocument() {
        ServiceActivity call = open(services(), 1, "1001");
        assertEquals("Service call 1001", call.getTitle().toString());
        assertEquals("Combi oven does not heat", text(call, R.id.label_Service_Subject));
        assertEquals("Restaurant U Lipy", text(call, R.id.lab_custmrName));
        assertEquals("Combi oven 6x GN 1/1\nSerial number: SN-611-00042", text(call, R.id.label_Service_Item));
        assertEquals("Yes", text(call, R.id.label_financial_data));
        ListView contacts = call.findViewById(R.id.lab_ServiceContacts);
        ListView documents = call.findViewById(R.id.lab_ServiceDocuments);
        ListView attachments = call.findViewById(R.id.lab_ServiceAttachments);
        assertEquals(2, contacts.getCount());
        assertEquals(5, documents.getCount());
        assertEquals("Sales order 240101", row(documents, 0, R.id.lab_name));
        assertEquals("SP-REL-24 - Heating relay 24 V", row(documents, 1, R.id.lab_name));
        assertEquals("error_E34.txt", row(attachments, 0, R.id.lab_name));

        shadowOf(contacts).performItemClick(1);
        Intent activity = shadowOf(call).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(3102L, activity.getLongExtra("ClgCode", 0));
        call.findViewById(R.id.lab_item).performClick();
        assertEquals("RMG-CO-611", shadowOf(call).getNextStartedActivity().getStringExtra("ItemCode"));
        shadowOf(documents).performItemClick(0);
        ShadowActivity.IntentForResult document = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), document.intent.getComponent().getClassName());
        assertEquals(92, document.requestCode);
        assertEquals("17", document.intent.getStringExtra("ObjType"));
        assertEquals("5101", document.intent.getStringExtra("DocEntry"));
        assertEquals(1001, document.intent.getIntExtra("callID", 0));
    }

    @Test
    public void b3AddsAConversationNoteThatThenShows() {
        ServiceActivity call = open(services(), 1, "1001");
        menu(call, R.id.action_add_conversation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Relay replaced\nOven heats again");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Conversation added", ShadowToast.getTextOfLatestToast());
        assertTrue(text(call, R.id.label_conversation).endsWith(" jnovak: Relay replaced\nOven heats again"));
    }

    @Test
    public void b4ChangesThePartnerOfTheCallAndItsOpenOrders() {
        ServiceActivity call = open(services(), 1, "1001");
        call.findViewById(R.id.lab_businessspartnerlist_ib).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(BusinessPartnerListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("K10010", pick.intent.getStringExtra("CardCode"));
        // the partner list (its own area) hands back the partner the user chose
        shadowOf(call).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("oCardCode", "K10020").putExtra("CardName", "Hotel Most"));
        Host.settle();
        AlertDialog orders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Sales order 240101]", Arrays.toString(shadowOf(orders).getItems()));
        shadowOf(orders.getListView()).performItemClick(0);
        orders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("K10020", text(call, R.id.lab_customer));
        assertEquals("Hotel Most", Data.get(Data.find("services", "callId", "1001"), "custmrName"));
        assertEquals("K10020", Data.get(Data.find("servicedocuments", "DocAbs", "5101", "Type", "D"), "CardCode"));
    }

    @Test
    public void b5ConvertsTheOrdersIntoADeliveryDocument() {
        ServiceActivity call = open(services(), 1, "1001");
        call.findViewById(R.id.lab_documentconvert_ib).performClick();
        call.onContextItemSelected(new RoboMenuItem(1)); // "Delivery" in the context menu
        Host.settle();
        ShadowActivity.IntentForResult document = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), document.intent.getComponent().getClassName());
        assertEquals(95, document.requestCode);
        assertEquals("15", document.intent.getStringExtra("ObjType"));
        assertEquals("0", document.intent.getStringExtra("DocEntry"));
        assertEquals("K10010", document.intent.getStringExtra("CardCode"));
        assertEquals(1001, document.intent.getIntExtra("callID", 0));
        assertTrue(document.intent.getBooleanExtra("Process", false));
        List<HashMap<String, String>> positions = ((RMGM) call.getApplication()).getDocumentPositions();
        assertEquals(2, positions.size());
        assertEquals("SP-REL-24", positions.get(0).get("ItemCode"));
        assertEquals("17 5101 0", positions.get(0).get("BaseType") + " " + positions.get(0).get("BaseEntry") + " "
                + positions.get(0).get("BaseLine"));
        assertEquals("1250.00", positions.get(0).get("LineTotal"));
    }

    @Test
    public void b5ConvertingWithoutOpenDeliveriesSaysSo() {
        ServiceActivity call = open(services(), 1, "1001");
        call.findViewById(R.id.lab_documentconvert_ib).performClick();
        call.onContextItemSelected(new RoboMenuItem(2)); // "Invoice": the only delivery is closed
        Host.settle();
        assertEquals("There are no open positions to copy", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(call).getNextStartedActivity());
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

    private static void menu(Activity activity, int item) {
        assertTrue(options(activity).findItem(item).isVisible());
        shadowOf(activity).clickMenuItem(item);
        Host.settle();
    }

    /** The options menu as the action bar (a Toolbar in the window) shows it. */
    private static Menu options(Activity activity) {
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof Toolbar && ((Toolbar) views.get(i)).getMenu().size() > 0) {
                return ((Toolbar) views.get(i)).getMenu();
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no options menu in " + activity);
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
