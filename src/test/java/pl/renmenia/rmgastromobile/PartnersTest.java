/*
 * Drives the partner picker, the partner edit screen, the opportunities list and the sales
 * evaluation table through Robolectric. Every test starts from Host.login and a company choice,
 * then works through the screens as a user would: drawer items, taps on rows, dialogs for typing,
 * filtering and confirming. Each action is followed by Host.settle or a looper idle before views
 * are read, because lists, dialogs and lookups only show their results once the main looper has
 * run. The tests check both what the screens show and, after saves, what the Data tables hold.
 * Helpers such as serviceAdd and tech carry the shared way in, so a test body starts on the screen
 * it exercises.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Data;

/**
 * The Robolectric runner gives each test a simulated Android framework, so activities, dialogs and
 * the main looper run inside the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /**
     * JUnit builds a new instance for each test method, so this field captures the handler in
     * force before that test's app code could replace it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // OpportunitiesFragment and OpportunityActivity replace the process-wide handler; later tests keep the JVM's.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Runs after every test, failed ones included, so partners and documents saved here do not
        // change the counts that later tests expect.
        Data.reload();
    }

    /** The service form's partner button lists customers and vendors, searches, filters, and hands the pick back. */
    @Test
    public void pickPartnerFromListWithTabsSearchAndFilter() {
        ServiceAddActivity form = serviceAdd();
        // The partner-list button on the service form starts BusinessPartnerListActivity, and
        // Host.next yields that started screen.
        form.findViewById(R.id.lab_businessspartnerlist_ib).performClick();
        BusinessPartnerListActivity list = Host.next(form, BusinessPartnerListActivity.class);
        // Tab 0 holds the codes starting with C or L and tab 1 those starting with S. The order is
        // the adapter's, which puts C50002 after L00001, so it is not sorted by code.
        assertEquals(List.of("C00001", "C00002", "C00003", "C00004", "L00001", "C50002", "C50003"), codes(list, 0));
        assertEquals(List.of("S00001", "S00002"), codes(list, 1));

        // Filter item 1 (name) narrows the customer tab to the single partner C00002.
        filter(list, 1);
        assertEquals(List.of("C00002"), codes(list, 0));

        // Item 2 lifts the filter again before searching; otherwise the name filter would still
        // hide rows.
        filter(list, 2);
        // Neither code found contains the text, so the search matches more than the card code.
        search(list, "brno");
        assertEquals(List.of("C00003", "L00001"), codes(list, 0));

        // Row 1 of [C00003, L00001] is L00001; returning the list's result makes the form show
        // that partner's name.
        tap(recycler(list, 0), 1);
        Host.returnResult(form, list);
        assertEquals("Kavarna Nova Brno", text(form, R.id.lab_CardName));
    }

    /** A partner added from the service form is loaded again by its tax id, edited and saved; reads show it. */
    @Test
    public void addPartnerThenLoadByTaxIdAndUpdate() {
        ServiceAddActivity form = serviceAdd();
        BussinesPartnerEditActivity edit = openEdit(form);
        type(edit, R.id.lab_CardName, "Bistro Nova");
        type(edit, R.id.lab_NIP, "CZ30123456");
        type(edit, R.id.lab_City, "Olomouc");
        save(edit);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // The new partner's code comes back in the result intent's oCardCode extra, which the form
        // then reads.
        assertEquals("C50004", shadowOf(edit).getResultIntent().getStringExtra("oCardCode"));
        Host.returnResult(form, edit);

        // A second edit screen opens empty; the partner is found only through the tax-id search
        // below.
        edit = openEdit(form);
        // The tax id is typed with a space and a hyphen, yet the saved CZ30123456 is found, so the
        // lookup tolerates those separators.
        type(edit, R.id.lab_NIP, "CZ 3012-3456");
        edit.findViewById(R.id.lab_bussinespartneredit_search).performClick();
        // Settling lets the lookup's result reach the fields before they are read.
        Host.settle();
        assertEquals("Bistro Nova", text(edit, R.id.lab_CardName));
        assertEquals("Olomouc", text(edit, R.id.lab_City));
        type(edit, R.id.lab_Street, "Horni namesti 1");
        save(edit);
        // The loaded partner already has a code, so this save reports an update instead of an
        // addition and closes the screen.
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Reads the backend table directly to prove the street was stored, not only shown.
        assertEquals("Horni namesti 1", Data.find("partners", "CardCode", "C50004").get("street"));
    }

    /** A new partner saved without a name: the backend refuses it with an ErrorCode, the screen stays open. */
    @Test
    public void saveWithoutNameIsRefused() {
        ServiceAddActivity form = serviceAdd();
        BussinesPartnerEditActivity edit = openEdit(form);
        type(edit, R.id.lab_City, "Olomouc");
        save(edit);
        // The backend's ErrorCode is shown to the user in the toast text.
        assertEquals("Error code: 3", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        // Still nine partners, the count before the attempt; this relies on tearDown having
        // reloaded Data.
        assertEquals(9, Data.filter("partners").size());
    }

    /** The new-partner screen (no extras) opens the picker, whose code filter then has no code: all partners. */
    @Test
    public void newPartnerScreenOpensPickerWithItsCodeFilter() {
        ServiceAddActivity form = serviceAdd();
        BussinesPartnerEditActivity edit = openEdit(form);
        // The floating button on the edit screen starts the partner picker.
        edit.findViewById(R.id.fab).performClick();
        BusinessPartnerListActivity list = Host.next(edit, BusinessPartnerListActivity.class);
        // Code filter (item 0) with no code from a blank edit screen matches everything: the same
        // seven codes as the unfiltered list in the first test.
        filter(list, 0);
        assertEquals(List.of("C00001", "C00002", "C00003", "C00004", "L00001", "C50002", "C50003"), codes(list, 0));
    }

    /** Opportunities by step (the login's tabs), the "Mine" filter, and a search that moves the pager to its tab. */
    @Test
    public void opportunitiesByStepWithFilterAndSearch() {
        MainActivity main = tech();
        OpportunitiesFragment list = open(main, R.id.drawer_item_opportunities, "mOpportunitiesFragment");
        // Tab titles come from the login's steps; tab 1 is the second step.
        assertEquals("Offer", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        assertEquals(List.of("Kavarna Nova Brno", "Jidelna Skola Ostrava"), customers(list, 0));
        assertEquals(List.of("Hotel Alcron"), customers(list, 1));
        assertEquals(List.of("Restaurant Zlata Husa", "Pizzeria Napoli Brno"), customers(list, 2));

        // The filter menu item opens a framework AlertDialog, which ShadowAlertDialog tracks as
        // its latest dialog.
        shadowOf(main).clickMenuItem(R.id.services_filter);
        Host.settle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the "Mine" choice; the id passed equals the position.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Each tab keeps only the rows that belong to the logged-in user; tab 1 is left unchecked.
        assertEquals(List.of("Kavarna Nova Brno"), customers(list, 0));
        assertEquals(List.of("Restaurant Zlata Husa"), customers(list, 2));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.services_search).getActionView()).setQuery("husa", true);
        Host.settle();
        // The hit is on tab 2, so the pager moves there and tab 0 empties; tab 2 still shows one
        // row, so the "Mine" filter stays in force under the search.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(List.of(), customers(list, 0));
        assertEquals(List.of("Restaurant Zlata Husa"), customers(list, 2));
    }

    /** One opportunity from the list, with its activities (open ActionActivity) and documents (DocumentActivity). */
    @Test
    public void opportunityWithActivitiesAndDocuments() {
        MainActivity main = tech();
        OpportunitiesFragment list = open(main, R.id.drawer_item_opportunities, "mOpportunitiesFragment");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        tap(page(list, 2), 0);
        OpportunityActivity one = Host.next(main, OpportunityActivity.class);
        // Header, status and description of the opportunity in tab 2, row 0.
        assertEquals("Sales opportunity 104 - Dishwashing line", text(one, R.id.label_Service_DocNum));
        assertEquals("Opportunity won / Dishwasher DW-5000", text(one, R.id.label_Service_Status));
        assertEquals("Ordered\nDelivery and invoice done", text(one, R.id.lab_Service_descrption));

        ListView documents = one.findViewById(R.id.serviceDocuments);
        // Four document rows, counted from the adapter rather than from the laid-out children.
        assertEquals(4, documents.getAdapter().getCount());
        assertEquals("Sales order 17004", row(documents, 1));
        // Row 0 starts nothing; only document rows, such as row 1, open a screen.
        documents.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(one).getNextStartedActivity());
        // Row 1 starts DocumentActivity with the document's type, entry and number and the
        // opportunity id as an int extra.
        documents.performItemClick(null, 1, 1);
        Intent document = shadowOf(one).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals("17", document.getStringExtra("ObjType"));
        assertEquals("7", document.getStringExtra("DocEntry"));
        assertEquals("17004", document.getStringExtra("DocNum"));
        assertEquals(104, document.getIntExtra("OpprId", 0));

        ListView activities = one.findViewById(R.id.serviceContacts);
        assertEquals("Activity 1010", row(activities, 1));
        // Tapping an activity row starts ActionActivity with its ClgCode as a long extra.
        activities.performItemClick(null, 1, 1);
        Intent action = shadowOf(one).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), action.getComponent().getClassName());
        assertEquals(1010L, action.getLongExtra("ClgCode", 0));

        // opportunity 101 (Lead): its order 17003 has no stage, the row reads the opportunity's step, amount and dates
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Row 0 of tab 0 is opportunity 101; Host.next picks up the second OpportunityActivity
        // that this tap starts.
        tap(page(list, 0), 0);
        ListView lead = Host.next(main, OpportunityActivity.class).findViewById(R.id.serviceDocuments);
        assertEquals("Lead: 120000 CZK\nStart planned closing: 2026-09-01 - 2027-01-31",
                text(lead.getAdapter().getView(0, null, lead), R.id.lab_surname3));
    }

    /** The evaluation table of this month for the center, then the filter's distribution rule changed. */
    @Test
    public void evaluationTableWithFilter() {
        MainActivity main = tech();
        // The evaluation table's cells have ids r<row>_c<column>; row 0 holds headers and row 32
        // the totals.
        open(main, R.id.drawer_sales_evaluation, "mEvaluationFragment");
        assertEquals("Documents", text(main, R.id.r0_c8));
        assertEquals("1", text(main, R.id.r3_c2));
        assertEquals("2", text(main, R.id.r10_c8));
        assertEquals("Total", text(main, R.id.r32_c1));
        assertEquals("3", text(main, R.id.r32_c8));
        // The total in column 9 is printed with two decimals.
        assertEquals("674100.00", text(main, R.id.r32_c9));

        shadowOf(main).clickMenuItem(R.id.services_filter);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The filter dialog's rule field arrives filled in; the test checks that value before
        // replacing it.
        EditText rule = dialog.findViewById(R.id.et_distribution_rule);
        assertEquals("Praha", rule.getText().toString());
        rule.setText("Brno");
        // Confirming reloads the table for the new rule; the checks below show fewer documents in
        // total (1) and other cell values.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("0", text(main, R.id.r3_c2));
        assertEquals("45000.00", text(main, R.id.r12_c3));
        assertEquals("1", text(main, R.id.r32_c8));
    }

    /** Logs in as tech and chooses the first company (C10001) on the CompanyActivity that the login opens. */
    private static MainActivity tech() {
        // The login itself starts CompanyActivity; the choice is handed back to MainActivity
        // before any drawer item is used.
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ListView companies = company.findViewById(R.id.companyPanel);
        // Position 0 is the first company in the panel; the id passed equals the position.
        companies.performItemClick(null, 0, 0);
        Host.returnResult(main, company);
        return main;
    }

    /** Taps the drawer item and waits out the drawer's closing delay; the fragment the app shows. */
    @SuppressWarnings("unchecked")
    private static <T extends android.support.v4.app.Fragment> T open(MainActivity main, int item, String tag) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        // Advances the paused looper's clock by 400 ms, so the delayed drawer-close work runs
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
        // The unchecked cast takes its type from the caller. A wrong tag gives null, or a
        // ClassCastException where the result is assigned.
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView page(OpportunitiesFragment list, int tab) {
        // Gives the pager 100 ms of looper time to create its page fragments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (android.support.v4.app.Fragment f : list.getChildFragmentManager().getFragments()) {
            // Pages without a view are skipped. ARG_PAGE counts from 1, so tab 0 is ARG_PAGE 1.
            if (f.getView() != null && f.getArguments().getInt(OpportunitiesPageFragment.ARG_PAGE) == tab + 1) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Fails the test instead of returning null when the tab's page is not among the child
        // fragments.
        throw new AssertionError("no page " + tab);
    }

    private static List<String> customers(OpportunitiesFragment list, int tab) {
        // Customer names read from each card's label_Service_Item text.
        return texts(page(list, tab), R.id.label_Service_Item);
    }

    private static String row(ListView list, int position) {
        // Passing null as convertView inflates a fresh row for each call, so rows need not be on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lab_name)).getText().toString();
    }

    private static BussinesPartnerEditActivity openEdit(ServiceAddActivity form) {
        // The edit button on the service form starts BussinesPartnerEditActivity, empty because no
        // partner extras are given.
        form.findViewById(R.id.lab_bussinespartneredit_ib).performClick();
        return Host.next(form, BussinesPartnerEditActivity.class);
    }

    /** Taps a field of the partner screen and enters the text in its dialog. */
    private static void type(BussinesPartnerEditActivity edit, int field, String value) {
        // Each field opens a framework AlertDialog whose custom view must be a bare EditText, or
        // the cast below fails.
        edit.findViewById(field).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void save(BussinesPartnerEditActivity edit) {
        // Saving asks for confirmation; pressing the positive button sends the partner, and
        // settling lets the reply's toast and finish happen.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The list's filter dialog: choose the item (0 code, 1 name, 2 all) and press Filter. */
    private static void filter(BusinessPartnerListActivity list, int item) {
        shadowOf(list).clickMenuItem(R.id.businessPartnerList_filter);
        // This dialog is the support-library AlertDialog, which is not a framework AlertDialog, so
        // it is fetched as the latest Dialog and cast.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Selecting the item before the positive button makes Filter use it; position and id are
        // the same number.
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** tech in the second company (C20001): services, its open call 2001 (Hotel Alcron), the call's "add" action. */
    private static ServiceAddActivity serviceAdd() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ((ListView) company.findViewById(R.id.companyPanel)).performItemClick(null, 1, 1);
        Host.returnResult(main, company);
        android.support.v4.app.Fragment services = open(main, R.id.drawer_item_services, "mServicesFragment");
        RecyclerView calls = services.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.recyclerView);
        // The adapter is set only once the calls arrive; tapping before that finds no rows.
        Host.waitUntil("the open calls", () -> calls.getAdapter() != null);
        // Another 100 ms of looper time lets the RecyclerView lay out row 0, which tap needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(calls, 0);
        ServiceActivity call = Host.next(main, ServiceActivity.class);
        // The call's add action opens the service form that the partner tests start from.
        shadowOf(call).clickMenuItem(R.id.action_add);
        return Host.next(call, ServiceAddActivity.class);
    }

    private static void search(android.app.Activity activity, String text) {
        Toolbar toolbar = activity.findViewById(R.id.BPtoolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.businessPartnerList_search).getActionView()).setQuery(text, true);
        Host.settle();
    }

    private static RecyclerView recycler(BusinessPartnerListActivity list, int tab) {
        ViewPager pager = list.findViewById(R.id.BPviewPager);
        // The tab is selected first so its page exists and is laid out; settle and the 100 ms idle
        // let that happen.
        pager.setCurrentItem(tab);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Matches on ARG_PAGE, which counts from 1.
            if (f.getArguments().getInt(BusinessPartnerPageFragment.ARG_PAGE) == tab + 1) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static List<String> codes(BusinessPartnerListActivity list, int tab) {
        // Codes read from each row's label_BusinessPartner_CardCode.
        return texts(recycler(list, tab), R.id.label_BusinessPartner_CardCode);
    }

    /** The label of every row as the list's adapter shows it (rows past the screen's end included). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView rv, int label) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        // Each position is bound into a freshly created holder instead of reading laid-out
        // children, so all rows count. A missing adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Asking for each position's view type keeps the holder matched to the layout the
            // adapter uses for that row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(label)).getText().toString());
        }
        return texts;
    }

    private static void tap(RecyclerView rv, int position) {
        // findViewByPosition only finds laid-out rows; for any other position it returns null and
        // the next line throws.
        View row = rv.getLayoutManager().findViewByPosition(position);
        // getX and getY include any translation, so the touch lands on the row's drawn center.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart make a click, not a long press; both
        // events go to the RecyclerView, which passes them to the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Settles so the activity the row starts is recorded before the caller looks for it.
        Host.settle();
    }
}
