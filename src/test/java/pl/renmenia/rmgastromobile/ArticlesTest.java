/*
 * Robolectric tests that drive the app's screens the way a user would, against a stub backend, and
 * check what each screen shows and which screen it opens next. Each test starts from a
 * MainActivity given by Host (anonymous or logged in), moves through activities with Host.next and
 * waits for asynchronous loads with Host.waitUntil and Host.settle. The private helpers at the end
 * perform the gestures: drawer switches, list clicks, taps on RecyclerView rows and toolbar
 * searches. The only state shared between tests is the default uncaught exception handler, saved
 * before each test and put back after it; the download test also switches the stub server off and
 * restores it in a finally block.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.Data;

/** Catalog search, articles, downloads, items, products, promotions and cart. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * The default uncaught exception handler as it was when the current test began.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void keepHandler() {
        // Runs before every test, so restoreHandler puts back exactly what this test found.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** ProductsFragment installs a handler that ends the process; the next tests get the JVM's back. */
    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void catalogSearchOpensArticle() {
        MainActivity main = Host.start();
        // "steamer" must give exactly three hits; the second one (index 1) is opened.
        ArticleActivity article = search(main, "steamer", 3, 1);
        // The ItemCode extra is a different code from the one shown in label_code.
        assertEquals("CB-0600", article.getIntent().getStringExtra("ItemCode"));
        assertEquals("RC-101-06", text(article, R.id.label_code));
        assertEquals("Combi steamer 6 x GN 1/1", text(article, R.id.label_name));

        main.findViewById(R.id.buttonCatalog).performClick(); // the last search is shown again
        ListView hits = Host.next(main, SearchActivity.class).findViewById(R.id.searchList);
        // Row 1 of the reopened list still shows the article that was opened, so the earlier hits
        // keep their order.
        assertEquals("RC-101-06", text(hits.getAdapter().getView(1, null, hits), R.id.lab_code));
    }

    @Test
    public void articleDetailsWithStockDiscountAndLink() {
        MainActivity main = Host.login("client", "Client2024");
        ArticleActivity article = search(main, "CB-1100", 1, 0);
        // For this client the discounted net price is 445.00 below the list price, which is five
        // per cent of 8900.00.
        assertEquals("8900.00", text(article, R.id.label_pricenet));
        assertEquals(View.VISIBLE, article.findViewById(R.id.section_discount).getVisibility());
        assertEquals("8455.00", text(article, R.id.label_pricedisnet));
        Spinner stock = article.findViewById(R.id.spinner_availability);
        // One colour per stock row, by index: the spinner's rows 0, 1 and 2 must use these three
        // colours in this order.
        int[] colours = {R.color.primaryColor, R.color.primaryWarning, R.color.primaryAllert};
        for (int i = 0; i < 3; i++) {
            TextView whs = stock.getAdapter().getView(i, null, stock).findViewById(R.id.Whs);
            assertEquals(ContextCompat.getColor(article, colours[i]), whs.getCurrentTextColor());
        }
        // Only the third stock row's delivery text is checked; it must end with the expected
        // delivery date.
        TextView date = stock.getAdapter().getView(2, null, stock).findViewById(R.id.DeliveryDate);
        assertTrue(date.getText().toString().endsWith("2027-01-15"));
        assertEquals(3, ((ListView) article.findViewById(R.id.parametersPanel)).getAdapter().getCount());
        assertEquals(2, ((ListView) article.findViewById(R.id.attachmentsPanel)).getAdapter().getCount());

        // Clicking the second related link opens another ArticleActivity for the linked article.
        click(article.findViewById(R.id.linksPanel), 1);
        ArticleActivity linked = Host.next(article, ArticleActivity.class);
        assertEquals("Door gasket for combi steamer 10 x GN", text(linked, R.id.label_name));
    }

    @Test
    public void downloadAttachmentAndOpenIt() throws Exception {
        ArticleActivity article = search(Host.start(), "CB-1100", 1, 0);
        click(article.findViewById(R.id.attachmentsPanel), 0);
        assertEquals("Started downloading combi-steamer-manual.pdf", ShadowToast.getTextOfLatestToast());

        // The click only starts DownloadService; the test runs that service itself below.
        Intent start = shadowOf(article).getNextStartedService();
        File file = new File(article.getExternalFilesDir(null), "combi-steamer-manual.pdf");
        byte[] served = Files.readAllBytes(new File("stubs/backend/data/files/combi-steamer-manual.pdf").toPath());
        // the app's receiver hears of 100 % only when the file holds all its bytes
        ResultReceiver app = start.getParcelableExtra("receiver");
        // A one-element array, so the anonymous receiver can write into it; -1 means no 100 %
        // report has arrived yet.
        long[] atHundred = {-1};
        // The wrapping receiver forwards every result unchanged to the app's own receiver. It
        // records the file length only at the first report of 100, so later reports can't hide a
        // short file.
        start.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultData.getInt("progress") == 100 && atHundred[0] < 0) {
                    atHundred[0] = file.length();
                }
                app.send(resultCode, resultData);
            }
        });
        // onHandleIntent is called directly, so the whole download runs on the test thread before
        // Host.settle lets the app react to the forwarded results.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        service.onHandleIntent(start);
        Host.settle();

        // At the moment 100 % was first reported, the file must have held every byte the server
        // holds.
        assertEquals(served.length, atHundred[0]);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        Intent open = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is opened through a content URI from the app's provider, with read permission
        // granted to the viewer.
        assertEquals("pl.renmenia.rmgastromobile.provider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // with the server down the download fails: it is not reported done, and nothing is opened
        Backend.down(true);
        try {
            click(article.findViewById(R.id.attachmentsPanel), 0);
            Intent failed = shadowOf(article).getNextStartedService();
            Robolectric.buildService(DownloadService.class, failed).create().get().onHandleIntent(failed);
            Host.settle();
            assertNull(shadowOf(article).getNextStartedActivity());
        } finally {
            // Done in finally, so a failed assertion cannot leave the server down for the next
            // tests.
            Backend.down(false);
        }
    }

    @Test
    public void itemDetailsFromProducts() {
        MainActivity main = Host.login("extech", "Extech2024");
        // Tab 2 of the products screen is the Demo tab.
        RecyclerView demo = productsPage(main, 2);
        tap(demo, 0);
        ItemActivity item = Host.next(main, ItemActivity.class);
        assertEquals("RC-102-35", text(item, R.id.label_code));
        assertEquals("Induction wok 3.5 kW", text(item, R.id.label_name));
        assertEquals("8516.60", text(item, R.id.label_additional_id));
        assertEquals(1, ((ListView) item.findViewById(R.id.parametersPanel)).getAdapter().getCount());
        assertEquals(1, ((ListView) item.findViewById(R.id.attachmentsPanel)).getAdapter().getCount());

        // a downloaded attachment that no app on the phone opens: the user is told so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(item.findViewById(R.id.attachmentsPanel), 0);
        // Unlike the first download, this one goes through startCommand rather than a direct
        // onHandleIntent call, so the test polls until the toast differs from the start message.
        Robolectric.buildService(DownloadService.class, shadowOf(item).getNextStartedService()).create().startCommand(0, 1);
        Host.waitUntil("the message", () -> !ShadowToast.getTextOfLatestToast().startsWith("Started downloading"));
    }

    @Test
    public void pickItemWithSearch() {
        ServiceAddActivity service = serviceAdd(tech());
        service.findViewById(R.id.lab_articleList_ib).performClick();
        ItemsActivity items = Host.next(service, ItemsActivity.class);
        android.support.v4.view.ViewPager pager = items.findViewById(R.id.viewPager);
        // The items picker opens on page 3.
        assertEquals(3, pager.getCurrentItem());

        searchView(items, R.id.items_search).setQuery("gasket", true);
        // Submitting a search moves the pager to the page that holds the hit; the gasket is found
        // on the technician page, index 1.
        Host.waitUntil("the technician tab", () -> pager.getCurrentItem() == 1);
        Host.settle();
        RecyclerView van = page(items.getSupportFragmentManager().findFragmentByTag(tag(1)));
        assertEquals(1, van.getAdapter().getItemCount());
        tap(van, 0);
        // Delivers the picker's result back to the service form, which then shows the chosen
        // article's name.
        Host.returnResult(service, items);
        assertEquals("Door gasket for combi steamer 10 x GN", text(service, R.id.label_ServiceAdd_articleName));
    }

    @Test
    public void productsByBoxWithSearch() {
        MainActivity main = Host.login("extech", "Extech2024");
        RecyclerView box = productsPage(main, 0);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("Demo", tabs.getTabAt(2).getText().toString());
        assertEquals(2, box.getAdapter().getItemCount());
        // the row of the gasket (no SWW) used again for the pump shows the pump's SWW
        RecyclerView.Adapter adapter = box.getAdapter();
        // A single holder is bound twice, as a RecyclerView reuses rows, to check that binding
        // resets the SWW label's visibility.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(box, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.lab_sww).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.lab_sww).getVisibility());

        searchView(main, R.id.products_search).setQuery("pump", true);
        Host.settle();
        RecyclerView found = productsPage(main, 0);
        assertEquals(1, found.getAdapter().getItemCount());
        // Quantity is shown as two figures separated by a slash.
        assertEquals("1.00/2.00", text(row(found, 0), R.id.lab_quantity));
    }

    @Test
    public void promotionsOpenArticle() {
        MainActivity main = Host.login("client", "Client2024");
        drawer(main, R.id.drawer_item_promotions);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second promotion's label ends with its title after " - ".
        assertTrue(text(row(list, 1), R.id.label_Promotion).endsWith(" - Wok week"));
        tap(list, 1);
        ArticleActivity article = Host.next(main, ArticleActivity.class);
        assertEquals("Induction wok 3.5 kW", text(article, R.id.label_name));
    }

    @Test
    public void cartOpensArticle() {
        MainActivity main = Host.start();
        drawer(main, R.id.drawer_item_cart);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 1);
        ArticleActivity article = Host.next(main, ArticleActivity.class);
        assertEquals("Door gasket for combi steamer 10 x GN", text(article, R.id.label_name));
    }

    /** The user leaves Promotions and the Cart before their lists have come; the late replies are dropped. */
    @Test
    public void promotionsAndCartLeftBeforeTheirListsCame() {
        MainActivity main = Host.login("client", "Client2024");
        NavigationView navigation = main.findViewById(R.id.navigation);
        for (int item : new int[] {R.id.drawer_item_promotions, R.id.drawer_item_cart}) {
            // Both drawer switches happen while the test holds Data.lock(); Host.settle runs only
            // after the lock is released.
            synchronized (Data.lock()) {
                main.onNavigationItemSelected(navigation.getMenu().findItem(item));
                // Idles 400 ms of main-looper time as drawer() does, but without settling.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.drawer_item_news));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            Host.settle();
        }
        // The title must still be the app name after the late replies, so they did not change the
        // screen that was left.
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
    }

    @Test
    public void cartShownAgainOnSecondVisit() {
        MainActivity main = Host.start();
        drawer(main, R.id.drawer_item_cart);
        drawer(main, R.id.drawer_item_news);
        drawer(main, R.id.drawer_item_cart);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The cart list must be filled again on the second visit, not left empty.
        assertEquals("Combi steamer 6 x GN 1/1", text(row(list, 0), R.id.label_Name));
    }

    /** Clearing a search box before any search was submitted (products; items after an earlier visit). */
    @Test
    public void searchClearedBeforeAnySubmit() {
        MainActivity main = tech();
        productsPage(main, 0);
        SearchView products = searchView(main, R.id.products_search);
        // setQuery with false changes the text without submitting; clearing it must still leave
        // both products listed.
        products.setQuery("p", false);
        products.setQuery("", false);
        assertEquals(2, productsPage(main, 0).getAdapter().getItemCount());

        ServiceAddActivity service = serviceAdd(main);
        // Two visits, each with a fresh ItemsActivity built from the started intent and fully
        // destroyed afterwards; the second visit checks behaviour after an earlier one. Nothing is
        // asserted here: the test fails only if something throws.
        for (int visit = 0; visit < 2; visit++) {
            service.findViewById(R.id.lab_articleList_ib).performClick();
            Intent asked = shadowOf(service).getNextStartedActivity();
            ActivityController<ItemsActivity> items = Robolectric.buildActivity(ItemsActivity.class, asked).setup();
            searchView(items.get(), R.id.items_search).setQuery("g", false);
            items.pause().stop().destroy();
        }
    }

    /** A scanned code the backend does not know: the article screen says so. */
    @Test
    public void unknownScannedCodeShowsNoValidData() {
        MainActivity main = Host.start();
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a fake activity for the scanner intent so the package manager resolves it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        main.StartScan(null);
        Intent asked = shadowOf(main).getNextStartedActivity();
        // Hands back a code the stub backend does not know, as if the scanner had read it.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XX-404"));
        Host.next(main, ArticleActivity.class);
        assertEquals("There are no valid data", ShadowToast.getTextOfLatestToast());
    }

    // --- the user's gestures ---

    private static ArticleActivity search(MainActivity main, String query, int hits, int pick) {
        // Opens the catalog page first, then the search screen from its button.
        drawer(main, R.id.drawer_item_catalog);
        main.findViewById(R.id.buttonCatalog).performClick();
        SearchActivity search = Host.next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.lab_search)).setText(query);
        search.findViewById(R.id.buttonSearch).performClick();
        ListView list = search.findViewById(R.id.searchList);
        // Waits until the list holds exactly the expected number of hits, so a different count
        // makes the wait fail rather than the click.
        Host.waitUntil("search hits", () -> list.getAdapter().getCount() == hits);
        click(list, pick);
        return Host.next(search, ArticleActivity.class);
    }

    /** tech logs in and chooses the first company (C10001). */
    private static MainActivity tech() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        // Picks the first company and delivers the company screen's result back to the main
        // screen.
        click(company.findViewById(R.id.companyPanel), 0);
        Host.returnResult(main, company);
        return main;
    }

    /** The services drawer item, the first open call, and its "add" action: the ServiceAddActivity it starts. */
    private static ServiceAddActivity serviceAdd(MainActivity main) {
        drawer(main, R.id.drawer_item_services);
        Fragment services = main.getSupportFragmentManager().findFragmentByTag("mServicesFragment");
        // Taps the first call on the first page of the services pager.
        tap(page(services.getChildFragmentManager().findFragmentByTag(tag(0))), 0);
        ServiceActivity call = Host.next(main, ServiceActivity.class);
        shadowOf(call).clickMenuItem(R.id.action_add);
        return Host.next(call, ServiceAddActivity.class);
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Selects the item through the activity's listener rather than by opening the drawer, then
        // lets 400 ms of looper time pass and settles.
        main.onNavigationItemSelected(navigation.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    private static RecyclerView productsPage(MainActivity main, int tab) {
        // Opens the products screen only if it is not there yet, so a second call keeps the same
        // fragment and any search typed into it.
        if (main.getSupportFragmentManager().findFragmentByTag("mProductsFragment") == null) {
            drawer(main, R.id.drawer_item_products);
        }
        Fragment products = main.getSupportFragmentManager().findFragmentByTag("mProductsFragment");
        return page(products.getChildFragmentManager().findFragmentByTag(tag(tab)));
    }

    private static String tag(int tab) {
        // The tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager's id and
        // the page position, for example ":1" at the end for the second page.
        return "android:switcher:" + R.id.viewPager + ":" + tab;
    }

    private static RecyclerView page(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // A page's adapter is set only once its data has loaded, so callers never see a list
        // without one.
        Host.waitUntil("the page's list", () -> list.getAdapter() != null);
        return list;
    }

    private static SearchView searchView(Activity activity, int item) {
        // Settles first, then returns the toolbar item's action view cast to SearchView.
        Host.settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(item).getActionView();
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself: a fixed 480 by 1600 layout makes the layout
        // manager create rows. Positions that don't fit in 1600 px are not created, and
        // findViewByPosition returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // The touch goes to the row's centre; a row at top 0 and 100 px high is touched at y = 50.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, dispatched through the list
        // so its touch handling sees it as a user's tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    private static void click(ListView list, int position) {
        // Builds a fresh row view for the position and passes the position as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }

}
