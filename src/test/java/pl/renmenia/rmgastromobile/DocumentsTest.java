/*
 * Robolectric tests for sales documents and their lines, bin allocations, printing on a Bluetooth
 * printer, mailing a report, uploading attachments, and the shipment lists. The helpers open each
 * screen the way a user reaches it: tech logs in and picks a company; card opens a drawer section
 * and taps the card whose number matches; document goes on to a document row, or to a new sales
 * order. The stub backend is reloaded before each test, and saves are checked by reading its rows.
 * Bluetooth runs on Robolectric's shadows, with one bonded printer at the MAC below.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Data;
import stubs.backend.ServiceEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * The bonded printer's address. The tests expect it in the printer list, the application
     * object, the preferences and the name of the printer's output file.
     */
    private static final String MAC = "AC:3F:A4:11:22:33";

    @Before
    public void freshData() {
        // Each test starts from the same backend rows, since the tests save documents,
        // allocations, mails and attachments.
        Data.reload();
    }

    /** Logs the technician in and picks the first company (C10001, CZ) as MainActivity asks. */
    private static MainActivity tech() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ListView list = company.findViewById(R.id.companyPanel);
        // Clicks with the laid-out row view of position 0, the first company.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.returnResult(main, company);
        return main;
    }

    /** The drawer item, then the card whose number reads the id (first tab that has it): the screen its tap opens. */
    private static <T extends Activity> T card(MainActivity main, int item, String tag, int id, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        frames();
        Fragment list = main.getSupportFragmentManager().findFragmentByTag(tag);
        ViewPager tabs = list.getView().findViewById(R.id.viewPager);
        // Visits the tabs in order and stops at the first card whose number matches, so a card
        // shown in several tabs is taken from the earliest one.
        for (int t = 0; t < tabs.getAdapter().getCount(); t++) {
            tabs.setCurrentItem(t);
            frames();
            // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager
            // id>:<position>", which is how the page at tab t is found.
            RecyclerView cards = list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager
                    + ":" + t).getView().findViewById(R.id.recyclerView);
            Host.waitUntil("the cards", () -> cards.getAdapter() != null);
            frames();
            // Only laid-out children are checked, so a card outside the visible rows of a tab is
            // not found.
            for (int i = 0; i < cards.getChildCount(); i++) {
                // The id must follow a space and end at a word boundary: 1001 matches "... 1001"
                // but not "... 10012".
                if (text(cards.getChildAt(i), R.id.label_Service_DocNum).matches(".* " + id + "\\b.*")) {
                    tap(cards.getChildAt(i));
                    return Host.next(main, screen);
                }
            }
        }
        throw new AssertionError("no card of " + id);
    }

    /** A service call as the user opens it from the drawer. */
    private static ServiceActivity call(MainActivity main, int callId) {
        return card(main, R.id.drawer_item_services, "mServicesFragment", callId, ServiceActivity.class);
    }

    /**
     * DocumentActivity as the user opens it: the service call (callID) or the opportunity (OpprId), then the row of
     * the document in its documents list, or (DocEntry 0) the call's new sales order action, confirmed.
     */
    private static DocumentActivity document(MainActivity main, String docEntry, String docNum, String idKey, int id) {
        // "callID" opens a service call; any other key opens an opportunity card.
        Activity from = idKey.equals("callID") ? call(main, id)
                : card(main, R.id.drawer_item_opportunities, "mOpportunitiesFragment", id, OpportunityActivity.class);
        // DocEntry "0" stands for a new sales order, created from the call's add button and
        // confirmed in the dialog.
        if (docEntry.equals("0")) {
            from.findViewById(R.id.lab_documentadd_ib).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
        } else {
            // The service call and the opportunity keep their documents in lists with different
            // ids.
            ListView rows = from.findViewById(idKey.equals("callID") ? R.id.lab_ServiceDocuments : R.id.serviceDocuments);
            int row = 0;
            // Builds each row's view from the adapter and stops at the first row whose name ends
            // with a space and the document number.
            while (!text(rows.getAdapter().getView(row, null, rows), R.id.lab_name).endsWith(" " + docNum)) {
                row++;
            }
            // No row view is passed; the position and id are enough for the click listener.
            rows.performItemClick(null, row, row);
        }
        DocumentActivity doc = Host.next(from, DocumentActivity.class);
        // Checks that the screen was opened for the expected document, "0" meaning a new one.
        assertEquals(docEntry, doc.getIntent().getStringExtra("DocEntry"));
        return doc;
    }

    /** Lets the views lay out (list rows, spinner selections), as the next frames would. */
    private static void frames() {
        // Moves the paused main looper's clock on 500 ms, so delayed posts, such as list layout or
        // spinner selection callbacks, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
    }

    /** Types the value into the latest "Set value" dialog and presses OK. */
    private static void answer(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** A finger's tap on a row that the list has laid out. */
    private static void tap(View row) {
        // The row's parent must be the RecyclerView; any other parent fails the cast.
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 pixels inside the row's top-left corner. getX and getY
        // are relative to the parent, which matches the RecyclerView's own coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
    }

    @Test
    public void newSalesOrderWithPickedItemIsSavedAndReloaded() {
        MainActivity main = tech();
        // A new order from call 1001, so no document number exists yet.
        DocumentActivity doc = document(main, "0", "", "callID", 1001);
        assertEquals("C00001", text(doc, R.id.lab_CardCode));

        shadowOf(doc).clickMenuItem(R.id.action_add);
        ItemsActivity items = Host.next(doc, ItemsActivity.class);
        ((ViewPager) items.findViewById(R.id.viewPager)).setCurrentItem(3); // the inventory tab: CB-1100 first
        Fragment inventory = items.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3");
        RecyclerView articles = inventory.getView().findViewById(R.id.recyclerView);
        Host.waitUntil("the articles", () -> articles.getAdapter() != null);
        frames();
        // Tapping the article ends the picker; its result opens a line editor for that article.
        tap(articles.getChildAt(0));
        Host.returnResult(doc, items);

        DocumentPositionActivity line = Host.next(doc, DocumentPositionActivity.class);
        assertEquals("RC101-10E", text(line, R.id.lab_SuppCatNum));
        // The line editor starts with the article's 10 % discount.
        assertEquals("10.00", text(line, R.id.lab_DiscPrcnt));
        shadowOf(line).clickMenuItem(R.id.action_save);
        Host.returnResult(doc, line);
        // Net 8010.00 at the article's 21 % VAT gives 8010.00 × 1.21 = 9692.10.
        assertEquals("8010.00", text(doc, R.id.lab_DocTotalNoVat));
        assertEquals("9692.10", text(doc, R.id.lab_DocTotal)); // 21 % VAT, the article's rate

        ((EditText) doc.findViewById(R.id.lab_NumAtCard)).setText("PO-77");
        shadowOf(doc).clickMenuItem(R.id.action_save);
        // The document screen finishes once the backend has accepted the save, with RESULT_OK.
        Host.waitUntil("saved", doc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(doc).getResultCode());

        // The saved order is found by the customer reference typed above; it got number 17007 and
        // is linked to call 1001.
        Map<String, String> saved = Data.find("documents", "NumAtCard", "PO-77");
        assertEquals("17007", Data.get(saved, "DocNum"));
        assertEquals("1001", Data.get(saved, "callID"));
        // Reopens the saved order from the call's document list by its new DocEntry, to check what
        // the backend stored.
        DocumentActivity again = document(main, Data.get(saved, "DocEntry"), "17007", "callID", 1001);
        assertEquals("PO-77", text(again, R.id.lab_NumAtCard));
        assertEquals("8010.00", text(again, R.id.lab_DocTotalNoVat));
        ListView lines = again.findViewById(R.id.documentPositions);
        assertEquals(1, lines.getAdapter().getCount());
    }

    @Test
    public void lineEditClampsQuantityAndKeepsWarehouseAndDiscount() {
        MainActivity main = tech();
        DocumentActivity doc = document(main, "1", "17001", "callID", 1001);
        ListView lines = doc.findViewById(R.id.documentPositions);
        lines.performItemClick(null, 0, 0);
        DocumentPositionActivity line = Host.next(doc, DocumentPositionActivity.class);
        assertEquals("5.00", text(line, R.id.lab_Quantity));

        line.findViewById(R.id.lab_Quantity).performClick();
        // A quantity below the minimum is raised to it: typing 1 gives 3.0, with the
        // minimal-quantity toast.
        answer("1");
        assertEquals("3.0", text(line, R.id.lab_Quantity));
        assertEquals(line.getString(R.string.label_minimal_quantity), ShadowToast.getTextOfLatestToast());
        Spinner warehouses = line.findViewById(R.id.lab_FromWhsCod);
        // Warehouse position 1 is saved as "02".
        warehouses.setSelection(1);
        frames();
        // no number typed (a lone "-" or "."): the quantity stays, the price and the discount count as zero
        line.findViewById(R.id.lab_Quantity).performClick();
        // A lone "-" is no number, so the quantity stays 3.0.
        answer("-");
        assertEquals("3.0", text(line, R.id.lab_Quantity));
        line.findViewById(R.id.lab_Price).performClick();
        answer(".");
        // A lone "." sets the price to zero.
        assertEquals("0.00 CZK", text(line, R.id.lab_Price));
        line.findViewById(R.id.lab_Price).performClick();
        answer("100");
        line.findViewById(R.id.lab_DiscPrcnt).performClick();
        answer("-");
        // 3 × 100.00 with the "-" discount counted as zero gives 300.00.
        assertEquals("300.00 CZK", text(line, R.id.lab_LineTotal));
        line.findViewById(R.id.lab_DiscPrcnt).performClick();
        answer("15");
        // A 15 % discount: 300.00 × 0.85 = 255.00.
        assertEquals("255.00 CZK", text(line, R.id.lab_LineTotal));
        // the item's details and Back: the reload keeps what was typed and asks about the server's discount
        shadowOf(line).clickMenuItem(R.id.action_show);
        ItemActivity item = Host.next(line, ItemActivity.class);
        // Back from the item's details restarts the line editor, which reloads the line and keeps
        // the typed values.
        item.onBackPressed();
        Host.returnAfterRestart(line, item);
        // The reload finds the server's discount differs from the typed 15 % and asks which one to
        // keep.
        AlertDialog discounts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(line.getString(R.string.label_inconsistent_discounts), shadowOf(discounts).getTitle());
        // The negative answer keeps the typed values, so quantity and total are unchanged.
        discounts.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("3.0", text(line, R.id.lab_Quantity));
        assertEquals("255.00 CZK", text(line, R.id.lab_LineTotal));
        shadowOf(line).clickMenuItem(R.id.action_save);
        Host.returnResult(doc, line);
        // The document's net total now includes the edited line's 255.00.
        assertEquals("455.00", text(doc, R.id.lab_DocTotalNoVat));

        shadowOf(doc).clickMenuItem(R.id.action_save);
        Host.waitUntil("saved", doc::isFinishing);
        // The line is stored with the clamped quantity, the chosen warehouse, the typed discount
        // and an open quantity of 0.00.
        Map<String, String> saved = Data.find("documentlines", "DocEntry", "1", "LineNum", "0");
        assertEquals("3.0", Data.get(saved, "Quantity"));
        assertEquals("02", Data.get(saved, "FromWhsCod"));
        assertEquals("15", Data.get(saved, "DiscPrcnt"));
        assertEquals("0.00", Data.get(saved, "OpenQty"));
    }

    @Test
    public void invoiceDiscountOnAllLinesAndPaymentOfTheRest() {
        MainActivity main = tech();
        DocumentActivity doc = document(main, "5", "13001", "callID", 1002);
        doc.findViewById(R.id.lab_discountsset_ib).performClick();
        // "." is no number, so no discount is set and the net stays 100.00.
        answer("."); // no number: no discount
        assertEquals("100.00", text(doc, R.id.lab_DocTotalNoVat));
        doc.findViewById(R.id.lab_discountsset_ib).performClick();
        // A 10 % discount on all lines brings the net from 100.00 to 90.00.
        answer("10");
        assertEquals("90.00", text(doc, R.id.lab_DocTotalNoVat));
        assertEquals("87.90", text(doc, R.id.lab_ToPay));
        // Copies the amount to pay, 87.90, into the pay-now field.
        doc.findViewById(R.id.lab_copy_value_ib).performClick();
        assertEquals("87.90", text(doc, R.id.lab_PayNow));

        shadowOf(doc).clickMenuItem(R.id.action_save);
        DocumentAllocationsActivity bins = Host.next(doc, DocumentAllocationsActivity.class);
        // The allocation screen finishes by itself when there is no bin to choose; its result must
        // still go back to the document, which then saves.
        Host.waitUntil("no bins to choose", bins::isFinishing);
        Host.returnResult(doc, bins);
        Host.waitUntil("saved", doc::isFinishing);
        // The invoice's stored paid sum becomes 108.90, and the 10 % discount is saved on its
        // line.
        assertEquals("108.90", Data.get(Data.find("documents", "DocEntry", "5"), "PaidSum"));
        assertEquals("10", Data.get(Data.find("documentlines", "DocEntry", "5"), "DiscPrcnt"));
    }

    @Test
    public void opportunityDocumentOpensAndClosedDocumentIsOnlyShown() {
        MainActivity main = tech();
        // Offer 17003 opened from opportunity 101 is editable, so its customer reference field is
        // enabled.
        DocumentActivity offer = document(main, "4", "17003", "OpprId", 101);
        assertEquals("Kavarna Nova Brno", text(offer, R.id.lab_CardName));
        assertEquals(offer.getString(R.string.documents_17) + " 17003", offer.getTitle().toString());
        assertTrue(offer.findViewById(R.id.lab_NumAtCard).isEnabled());

        DocumentActivity closed = document(main, "2", "17002", "callID", 1001);
        // Document 17002 is closed: the reference field is disabled, and tapping a line opens no
        // editor.
        assertFalse(closed.findViewById(R.id.lab_NumAtCard).isEnabled());
        ((ListView) closed.findViewById(R.id.documentPositions)).performItemClick(null, 0, 0);
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    /** The delivery's save opens DocumentAllocationsActivity; the bin list row of its one allocation. */
    private static Spinner deliveryBins(DocumentActivity doc, DocumentAllocationsActivity[] out) {
        // Saving a delivery opens the allocation screen first. The screen is returned through
        // `out`, next to the spinner.
        shadowOf(doc).clickMenuItem(R.id.action_save);
        DocumentAllocationsActivity bins = Host.next(doc, DocumentAllocationsActivity.class);
        frames();
        out[0] = bins;
        ListView rows = bins.findViewById(R.id.lab_allocations);
        // The list must hold two rows; the spinner is taken from the second.
        assertEquals(2, rows.getAdapter().getCount());
        return rows.getChildAt(1).findViewById(R.id.lab_BinAbsEntry);
    }

    @Test
    public void deliveryBinChosenByTheUserIsSavedWithTheDocument() {
        MainActivity main = tech();
        DocumentActivity doc = document(main, "3", "15001", "callID", 1002);
        DocumentAllocationsActivity[] bins = new DocumentAllocationsActivity[1];
        Spinner spinner = deliveryBins(doc, bins);
        // This delivery's bin is not preset, so the screen waits for the user.
        assertFalse("a bin must be chosen by hand", bins[0].isFinishing());
        spinner.setSelection(0);
        frames();
        // Home pressed: the screen's state is saved, and it stays open without asking
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(bins[0], new Bundle());
        assertFalse(bins[0].isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(bins[0]).clickMenuItem(R.id.action_save);
        Host.returnResult(doc, bins[0]);
        Host.waitUntil("saved", doc::isFinishing);
        // Exactly one allocation is stored for document 3: bin 11 with quantity 2.00.
        List<Map<String, String>> saved = Data.filter("doc_allocations", "DocEntry", "3");
        assertEquals(1, saved.size());
        assertEquals("11", Data.get(saved.get(0), "AbsEntry"));
        assertEquals("2.00", Data.get(saved.get(0), "Quantity"));
    }

    @Test
    public void binsTakenAsOfferedAreSavedWithoutAsking() {
        MainActivity main = tech();
        // Invoice 13002 from opportunity 104 has its bin already offered, so the allocation screen
        // closes without asking.
        DocumentActivity invoice = document(main, "9", "13002", "OpprId", 104); // DW-5000, in a T bin
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        DocumentAllocationsActivity bins = Host.next(invoice, DocumentAllocationsActivity.class);
        Host.waitUntil("the bin taken as offered", bins::isFinishing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.returnResult(invoice, bins);
        Host.waitUntil("saved", invoice::isFinishing);
        // The offered bin, 22, is saved with the invoice.
        assertEquals("22", Data.get(Data.find("doc_allocations", "DocEntry", "9"), "AbsEntry"));
    }

    @Test
    public void binThatForbidsIssueKeepsTheScreenOpen() {
        MainActivity main = tech();
        DocumentActivity doc = document(main, "3", "15001", "callID", 1002);
        DocumentAllocationsActivity[] bins = new DocumentAllocationsActivity[1];
        Spinner spinner = deliveryBins(doc, bins);
        // Spinner position 2 is a bin whose location forbids issuing stock.
        spinner.setSelection(2);
        frames();
        shadowOf(bins[0]).clickMenuItem(R.id.action_save);
        // The save is refused: the screen stays open and a toast names the location.
        assertFalse(bins[0].isFinishing());
        assertEquals(bins[0].getString(R.string.label_issue_from_location_forbidden, "01-09-Q"),
                ShadowToast.getTextOfLatestToast());
    }

    /** The phone has Bluetooth on and a bonded Zebra printer (Robolectric's Bluetooth shadow). */
    private static void bondedPrinter() {
        // Grants the Bluetooth permissions, so the app's permission checks pass on API levels that
        // need them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A shadow device with the fixed MAC and a name; it becomes the adapter's only bonded
        // device.
        BluetoothDevice zebra = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(zebra).setName("Zebra ZQ520");
        shadowOf(adapter).setBondedDevices(Collections.singleton(zebra));
    }

    /** The account screen's printer button, BluetoothActivity, a tap on the bonded printer. */
    private static ConnectionActivity choosePrinter(MainActivity main) {
        main.login();
        ConnectionActivity account = Host.next(main, ConnectionActivity.class);
        account.findViewById(R.id.buttonPrinter).performClick();
        BluetoothActivity bluetooth = Host.next(account, BluetoothActivity.class);
        ListView printers = bluetooth.findViewById(R.id.lab_printers_list);
        // Each printer row shows the address in one label and the device name in the other.
        assertEquals(MAC, ((TextView) printers.getChildAt(0).findViewById(R.id.lab_name)).getText().toString());
        assertEquals("Zebra ZQ520", ((TextView) printers.getChildAt(0).findViewById(R.id.lab_surname)).getText().toString());
        // Picking the printer finishes BluetoothActivity; its result goes back to the account
        // screen.
        printers.performItemClick(printers.getChildAt(0), 0, 0);
        Host.returnResult(account, bluetooth);
        return account;
    }

    @Test
    public void bluetoothPrinterIsChosenAndKept() {
        bondedPrinter();
        ConnectionActivity account = choosePrinter(tech());
        // The choice is kept three ways: shown on the account screen, held by the application
        // object, and stored in the default preferences under "printer".
        assertTrue(text(account, R.id.textviewPrinter).contains(MAC));
        assertEquals(MAC, ((RMGM) account.getApplication()).getSelectedPrinter());
        assertEquals(MAC, PreferenceManager.getDefaultSharedPreferences(account).getString("printer", ""));
    }

    /** The call's service report as the user downloads it: the PrintActivity that shows it. */
    private static PrintActivity report(MainActivity main, int callId) {
        ServiceActivity call = call(main, callId);
        // Download prepares the service report; Host.download then yields the PrintActivity that
        // shows it.
        shadowOf(call).clickMenuItem(R.id.action_download);
        Host.settle();
        PrintActivity print = Host.download(call);
        frames();
        return print;
    }

    @Test
    public void pdfIsPrintedPageByPageOnTheChosenPrinter() throws Exception {
        bondedPrinter();
        MainActivity main = tech();
        choosePrinter(main);
        // a cold start: the application object has lost the printer, the preferences keep it
        ((RMGM) main.getApplication()).setSelectedPrinter(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The printer output is a file in the temp directory named after the MAC, colons turned to
        // dashes: "printer-AC-3F-A4-11-22-33.prn".
        File prn = new File(System.getProperty("java.io.tmpdir"), "printer-" + MAC.replace(':', '-') + ".prn");
        // Removes output left by an earlier run, so the wait below sees only this print.
        prn.delete();
        PrintActivity print = report(main, 1001);
        print.findViewById(R.id.fab).performClick();
        // Two IMAGE blocks split the text into three pieces, one per page plus the header.
        Host.waitUntil("two pages printed", () -> prn.exists() && read(prn).split("IMAGE").length == 3);
        String printed = read(prn);
        // Call 1001's report has two A4 pages; at 1.5x 892 x 1263, the stand-in renderer's block rows 126..377.
        assertTrue(printed, printed.startsWith("! U1 setvar \"zpl.label_length\" \"302\"\r\n! U1 SETFF 50 2\r\n"
                + "^XA^LL302^POI^XZIMAGE x=0 y=0 width=892 height=252 path="));
        // Each page is also kept as a PNG in the external files directory.
        assertTrue(new File(print.getExternalFilesDir(null), "print_1.png").exists());
    }

    @Test
    public void printerOutOfReachIsReportedAndABlankPageIsPrintedWhole() {
        // No printer has been chosen, so printing fails with "No printer address".
        PrintActivity print = report(tech(), 1001); // no printer chosen
        print.findViewById(R.id.fab).performClick();
        Host.waitUntil("the failure shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No printer address", ShadowToast.getTextOfLatestToast());
        Bitmap blank = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A fully white 40 × 60 image keeps its whole 60-pixel height when trimmed.
        assertEquals(60, PrintActivity.TrimImageHeight(blank).getHeight());
    }

    private static String read(File file) {
        try {
            // ISO-8859-1 maps each byte to one character, so the printer's output reads back as it
            // was written.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            // A file still being written or missing reads as empty, so the polling waits instead
            // of throwing.
            return "";
        }
    }

    /** Opens the send dialog (shown once the customer's addresses have come) and returns its parts. */
    private static View[] sendDialog(PrintActivity print) {
        shadowOf(print).clickMenuItem(R.id.action_send);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the dialog's parts by child position in its custom layout, so a change to that
        // layout breaks these indexes.
        ViewGroup options = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ViewGroup saved = (ViewGroup) options.getChildAt(0);
        ViewGroup typed = (ViewGroup) options.getChildAt(1);
        ViewGroup fields = (ViewGroup) typed.getChildAt(1);
        // spinner of saved addresses, radio "new", new address, contact person
        return new View[] {saved.getChildAt(1), typed.getChildAt(0), fields.getChildAt(0), fields.getChildAt(1)};
    }

    private static void press(int button) {
        // Presses a button of the latest alert dialog and lets the sending run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }

    @Test
    public void documentIsMailedToASavedAndToANewAddress() throws Exception {
        MainActivity main = tech();
        PrintActivity print = report(main, 1001);
        View[] parts = sendDialog(print);
        ((Spinner) parts[0]).setSelection(1);
        frames();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(print.getString(R.string.label_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("chef@zlatahusa.example", Data.get(Data.find("doc_mails", "pri_id", "P1001"), "EMail"));

        parts = sendDialog(print);
        // Choosing "new" enables the typed address and contact person fields.
        parts[1].performClick();
        ((EditText) parts[2]).setText("manager@zlatahusa.example");
        ((EditText) parts[3]).setText("Manager");
        // The neutral button sends and also stores the new address with its contact name under
        // customer C00001.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(print.getString(R.string.label_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("Manager", Data.get(Data.find("doc_emails", "CardCode", "C00001",
                "E_MailL", "manager@zlatahusa.example"), "CntName"));

        // Call 1004 is closed and has no documents, but its customer is still C00001, so the new
        // address is stored there.
        parts = sendDialog(report(main, 1004)); // a closed call without documents: the address is still C00001's
        parts[1].performClick();
        ((EditText) parts[2]).setText("kitchen@zlatahusa.example");
        ((EditText) parts[3]).setText("Kitchen");
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Kitchen", Data.get(Data.find("doc_emails", "CardCode", "C00001",
                "E_MailL", "kitchen@zlatahusa.example"), "CntName"));
    }

    @Test
    public void mailWithoutAnAddressIsNotSent() throws Exception {
        PrintActivity print = report(tech(), 1001);
        View[] parts = sendDialog(print);
        // "new" is chosen but no address is typed, so sending stops with the missing-address
        // message and no mail row is stored.
        parts[1].performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(print.getString(R.string.error_email_address_not_specified), ShadowToast.getTextOfLatestToast());
        assertTrue(Data.filter("doc_mails").isEmpty());
    }

    @Test
    public void zebraDiscoveryAndPdfPreviewWorkWhenStarted() throws Exception {
        bondedPrinter();
        MainActivity main = tech();
        // Builds the discovery screen directly; it lists the bonded printer once it has found it.
        BluetoothDiscovery discovery = Robolectric.buildActivity(BluetoothDiscovery.class).setup().get();
        ListView printers = discovery.findViewById(R.id.lab_printers_list);
        Host.waitUntil("printer found", () -> printers.getAdapter() != null && printers.getAdapter().getCount() == 1);
        frames();
        printers.performItemClick(printers.getChildAt(0), 0, 0);
        // Picking the printer closes the screen and sets the application's printer.
        assertTrue(discovery.isFinishing());
        assertEquals(MAC, ((RMGM) discovery.getApplication()).getSelectedPrinter());

        report(main, 1001);
        // The report's print.pdf is renamed to test.pdf before the preview screen is built.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "print.pdf")
                .renameTo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "test.pdf"));
        DPFPreviewActivity preview = Robolectric.buildActivity(DPFPreviewActivity.class).setup().get();
        assertNotNull(preview.pdfView);
        assertEquals(View.VISIBLE, preview.pdfView.getVisibility());
    }

    /** The camera app the capture intent went to writes its file to EXTRA_OUTPUT and answers OK. */
    private static void capture(ActivityController<UploadActivity> upload, int button, String content) throws Exception {
        UploadActivity activity = upload.get();
        activity.findViewById(button).performClick();
        // The camera is not run: the test takes the capture intent and plays the camera app's
        // part.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider's root "external_files" is the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external_files/".length()));
        // Writes the fake media into the file the intent names, then delivers RESULT_OK.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Pause and resume, as the return from the camera would cause.
        upload.pause().resume();
        Host.settle();
    }

    @Test
    public void pickedFilePhotoAndVideoAreUploaded() throws Exception {
        uploads(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
    }

    private void uploads(File dir) throws Exception {
        ServiceActivity call = call(tech(), 1001);
        File report = new File(dir, "report.txt");
        Files.write(report.toPath(), "Service report".getBytes(StandardCharsets.UTF_8));
        // The call's attachment button starts UploadActivity. Robolectric only records the intent,
        // so the screen is built from it.
        call.findViewById(R.id.lab_attachmentdd_ib).performClick();
        Intent intent = shadowOf(call).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, intent).setup();
        Host.settle();
        for (int pick = 0; pick < 2; pick++) { // the second pick of the same file adds nothing
            // Each pick picks the first file in the list, which is the report.txt written above.
            upload.get().findViewById(R.id.pickFile).performClick();
            FileSelectionActivity files = Host.next(upload.get(), FileSelectionActivity.class);
            ListView list = files.findViewById(R.id.fileList);
            list.performItemClick(list.getChildAt(0), 0, 0);
            files.findViewById(R.id.buttonSelect).performClick();
            Host.returnResult(upload.get(), files);
            upload.pause().resume();
        }
        capture(upload, R.id.takePhoto, "JPEG");
        capture(upload, R.id.makeMovie, "MP4 video");
        frames();
        ListView attachments = upload.get().findViewById(R.id.attachmentsPanel);
        // The file once (the repeated pick adds nothing), the photo and the video.
        assertEquals(3, attachments.getAdapter().getCount());
        assertEquals("report.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.lab_name)).getText().toString());

        // Counts the call's attachments before sending, since the backend may already hold some
        // for call 1001.
        int before = Data.filter("attachments", "ObjType", "191", "DocEntry", "1001").size();
        upload.get().findViewById(R.id.fab).performClick();
        Intent service;
        // Robolectric does not run started services, so each queued intent is given to a new
        // UploadService that is created and started here.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        }
        // The uploads run in the background; the wait ends when all three new rows are stored.
        Host.waitUntil("three uploads", () -> Data.filter("attachments", "ObjType", "191", "DocEntry", "1001").size() == before + 3);
        Map<String, String> first = Data.find("attachments", "name", "report.txt");
        assertEquals("jnovak", Data.get(first, "CompanyUsername"));
        // The backend stores the file's bytes as sent, under the company user "jnovak".
        assertEquals("Service report", new String(ServiceEndpoints.attachmentBytes(first), StandardCharsets.UTF_8));
    }

    /** The drawer's shipments item (MainActivity navigates once the drawer has closed). */
    private static Fragment shipments(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigation);
        // Two frames follow because MainActivity navigates only after the drawer has closed.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_item_shippings));
        frames();
        frames();
        return main.getSupportFragmentManager().findFragmentByTag("mShippingsFragment");
    }

    /** The recycler of the page (1 in delivery, 2 received, 3 all) once its list has come. */
    private static RecyclerView page(Fragment shipments, int number) {
        RecyclerView[] list = new RecyclerView[1];
        // Polls, moving the clock 100 ms each time, until the page fragment whose ARG_PAGE is the
        // number has a view and an adapter. The one-element array lets the lambda hand the list
        // out.
        Host.waitUntil("page " + number, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Fragment f : shipments.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt(ShippingsPageFragment.ARG_PAGE) == number && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        frames();
        return list[0];
    }

    private static String row(RecyclerView list, int position) {
        // Reads the waybill text of a laid-out row, so the position must be among the visible
        // rows.
        return ((TextView) list.getChildAt(position).findViewById(R.id.label_Shipping_Waybill)).getText().toString();
    }

    @Test
    public void shipmentsByStateWithSearchAndDateFilter() {
        MainActivity main = tech();
        Fragment shipments = shipments(main);
        RecyclerView inDelivery = page(shipments, 1);
        // Two shipments in delivery, one received, and all three on the "all" page.
        assertEquals(2, inDelivery.getAdapter().getItemCount());
        assertEquals("PPL WB100200300", row(inDelivery, 0));
        assertEquals(1, page(shipments, 2).getAdapter().getItemCount());
        assertEquals(3, page(shipments, 3).getAdapter().getItemCount());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.shippings_search).getActionView();
        // The lower-case query still finds "Raben WB100200311", so the search ignores case;
        // submitting it filters the pages.
        search.setQuery("raben", true);
        RecyclerView all = page(shipments, 3);
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Raben WB100200311", row(all, 0));

        // Clears the query without submitting it, before the date filter is applied.
        search.setQuery("", false);
        shadowOf(main).clickMenuItem(R.id.shippings_filter);
        Host.settle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Filter option 1 leaves one shipment on the "all" page.
        filter.getListView().performItemClick(null, 1, 1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        all = page(shipments, 3);
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("PPL WB100200300", row(all, 0));
    }

    @Test
    public void shipmentWithTrackingAndItemsOpensTheArticle() {
        MainActivity main = tech();
        RecyclerView inDelivery = page(shipments(main), 1);
        View first = inDelivery.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The same synthetic tap as the tap helper, on the first shipment in delivery.
        inDelivery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getX() + 5, first.getY() + 5, 0));
        inDelivery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, first.getX() + 5, first.getY() + 5, 0));
        ShippingActivity shipment = Host.next(main, ShippingActivity.class);
        assertEquals("PPL WB100200300", text(shipment, R.id.label_Shipping_Waybill));
        assertEquals("2", text(shipment, R.id.label_Shipping_Package));
        // The shipment shows two tracking rows and two items.
        assertEquals(2, ((ListView) shipment.findViewById(R.id.deliveryList)).getAdapter().getCount());
        ListView items = shipment.findViewById(R.id.productList);
        assertEquals(2, items.getAdapter().getCount());

        // The second item opens the article WK-3500, and the application stores its id, "1003", as
        // the selected article.
        items.performItemClick(null, 1, 1);
        ArticleActivity article = Host.next(shipment, ArticleActivity.class);
        assertEquals("WK-3500", article.getIntent().getStringExtra("ItemCode"));
        assertEquals("Induction wok 3.5 kW", text(article, R.id.label_name));
        assertEquals("1003", ((RMGM) shipment.getApplication()).getSelectedartv_id());
    }
}
