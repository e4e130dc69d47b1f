/*
 * Exercises service calls from login onward through Robolectric. Tests list calls by status tab,
 * open one, add notes, change its partner, and convert its orders into a delivery. Others download
 * and sign the report, create and edit calls, hand off to the questionnaire app and browse the
 * support file library. seed calls Host.backend and reloads Data before every test, so each starts
 * from the same tables and fixed counts can be asserted. Screens fill asynchronously, so checks
 * wait in until or Host.waitUntil while the looper advances. Rows, open and tap lay a RecyclerView
 * out at 480 by 2000 pixels so its children exist to read and touch. Started activities and
 * services are taken from Robolectric's record of intents and built explicitly, because
 * Robolectric does not launch them.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.Data;

/** Service calls, signature and support library, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * JUnit runs this before every test; the counts asserted below, such as five services, depend
     * on starting from these contents.
     */
    @Before
    public void seed() throws Exception {
        Host.backend();
        Data.reload();
    }

    @Test
    public void listsCallsByStatusWithSearchAndDateFilter() {
        // Page numbers passed to assertRows are ARG_PAGE values counted from 1, so page 1 is the
        // pager's first tab.
        MainActivity main = services();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("In progress", tabs.getTabAt(1).getText().toString());
        // assertRows waits until the tab's laid-out cards match, since the list may not have
        // loaded yet.
        assertRows(main, 1, "[Service call 1001, Service call 1002]");
        assertRows(main, 3, "[Service call 1004]");

        SearchView search = (SearchView) options(main).findItem(R.id.services_search).getActionView();
        // Submitting the query searches all calls and moves the pager to the tab of the hit.
        search.setQuery("thermostat", true);
        // Pager index 1 is the page with ARG_PAGE 2, where the thermostat call lives.
        until("the tab of the hit", () -> ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        assertRows(main, 2, "[Service call 1003]");
        assertRows(main, 1, "[]");

        // Clears the query without submitting before the filter is applied.
        search.setQuery("", false);
        menu(main, R.id.services_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the filter dialog keeps only call 1001 of the two in progress.
        shadowOf(filter.getListView()).performItemClick(1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertRows(main, 1, "[Service call 1001]");
    }

    @Test
    public void showsOneCallAndOpensItsActivityItemAndDocument() {
        // open waits for the card, taps it and builds the ServiceActivity that the tap starts.
        ServiceActivity call = open(services(), 1, "1001");
        assertEquals("Service call 1001", call.getTitle().toString());
        assertEquals("Combi oven does not heat", text(call, R.id.label_Service_Subject));
        assertEquals("Restaurant Zlata Husa", text(call, R.id.lab_custmrName));
        assertEquals("Combi steamer 6 x GN 1/1\nSerial number: SN-611-00042", text(call, R.id.label_Service_Item));
        assertEquals("Yes", text(call, R.id.label_financial_data));
        ListView contacts = call.findViewById(R.id.lab_ServiceContacts);
        ListView documents = call.findViewById(R.id.lab_ServiceDocuments);
        ListView attachments = call.findViewById(R.id.lab_ServiceAttachments);
        assertEquals(2, contacts.getCount());
        // Seven document rows; row 0 is the order itself and row 1 one of its item lines.
        assertEquals(7, documents.getCount());
        assertEquals("Sales order 17001", row(documents, 0, R.id.lab_name));
        assertEquals("CB-1100 - Combi steamer 10 x GN 1/1", row(documents, 1, R.id.lab_name));
        assertEquals("error_E34.txt", row(attachments, 0, R.id.lab_name));

        // Contact row 1 starts ActionActivity with that activity's ClgCode as a long extra.
        shadowOf(contacts).performItemClick(1);
        Intent activity = shadowOf(call).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(1002L, activity.getLongExtra("ClgCode", 0));
        call.findViewById(R.id.lab_item).performClick();
        // Tapping the item label starts a screen for the call's item, identified by the ItemCode
        // extra.
        assertEquals("CB-0600", shadowOf(call).getNextStartedActivity().getStringExtra("ItemCode"));
        shadowOf(documents).performItemClick(0);
        // Documents open for a result: request code 92, with the call id as an int extra named
        // callID.
        ShadowActivity.IntentForResult document = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), document.intent.getComponent().getClassName());
        assertEquals(92, document.requestCode);
        assertEquals("17", document.intent.getStringExtra("ObjType"));
        assertEquals("1", document.intent.getStringExtra("DocEntry"));
        assertEquals(1001, document.intent.getIntExtra("callID", 0));
    }

    @Test
    public void addsAConversationNoteThatThenShows() {
        ServiceActivity call = open(services(), 1, "1001");
        menu(call, R.id.action_add_conversation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Relay replaced\nOven heats again");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The note appears after the server round trip, prefixed by a timestamp and the author's
        // login, so only its end is compared.
        until("the note shown", () -> text(call, R.id.label_conversation).endsWith(" jnovak: Relay replaced\nOven heats again"));
        assertEquals("Conversation added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePartnerOfTheCallAndItsOpenOrders() {
        ServiceActivity call = open(services(), 1, "1001");
        call.findViewById(R.id.lab_businessspartnerlist_ib).performClick();
        // Peeks rather than takes the started intent, so pickPartner's Host.next can still consume
        // it.
        ShadowActivity.IntentForResult pick = shadowOf(call).peekNextStartedActivityForResult();
        assertEquals(BusinessPartnerListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is told the call's current partner through the CardCode extra.
        assertEquals("C00001", pick.intent.getStringExtra("CardCode"));
        pickPartner(call, "Hotel Most");
        assertEquals("C50002", text(call, R.id.lab_customer));
        AlertDialog orders = ShadowAlertDialog.getLatestAlertDialog();
        // After the pick, the call asks which of its open orders should move to the new partner;
        // the only one listed is the call's order.
        assertEquals("[Sales order 17001]", Arrays.toString(shadowOf(orders).getItems()));
        shadowOf(orders.getListView()).performItemClick(0);
        orders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the order's CardCode in Data is the new partner's code, i.e. the change
        // reached the backend.
        until("the order changed", () -> "C50002".equals(Data.get(Data.find("documents", "DocEntry", "1"), "CardCode")));
        assertEquals("C50002", text(call, R.id.lab_customer));
        assertEquals("Hotel Most", Data.get(Data.find("services", "callId", "1001"), "custmrName"));
        // Group, contact person, e-mail and VAT id are reloaded from the new partner, not kept
        // from the old one.
        assertEquals("Hotels / Pavel Most / pavel@hotelmost.example / CZ55667788",
                text(call, R.id.lab_GroupName) + " / " + text(call, R.id.lab_CntctPrsn) + " / "
                        + text(call, R.id.lab_E_Mail) + " / " + text(call, R.id.lab_VatIdUnCmp));
    }

    @Test
    public void convertsTheOrdersIntoADeliveryThatIsSavedAndListed() {
        MainActivity main = services();
        ServiceActivity call = open(main, 1, "1001");
        call.findViewById(R.id.lab_documentconvert_ib).performClick();
        // Selecting item 1 directly stands in for the user's choice in the context menu the button
        // opened.
        call.onContextItemSelected(new RoboMenuItem(1)); // "Delivery" in the context menu
        Host.settle();
        ShadowActivity.IntentForResult document = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), document.intent.getComponent().getClassName());
        // The conversion opens DocumentActivity for a result with request code 95, DocEntry "0"
        // for a document not yet saved, and Process set.
        assertEquals(95, document.requestCode);
        assertEquals("15", document.intent.getStringExtra("ObjType"));
        assertEquals("0", document.intent.getStringExtra("DocEntry"));
        assertEquals("C00001", document.intent.getStringExtra("CardCode"));
        assertEquals(1001, document.intent.getIntExtra("callID", 0));
        assertTrue(document.intent.getBooleanExtra("Process", false));
        // Positions to copy are handed over on the application object (RMGM), not in the intent.
        List<HashMap<String, String>> positions = ((RMGM) call.getApplication()).getDocumentPositions();
        assertEquals(2, positions.size());
        assertEquals("CB-1100", positions.get(0).get("ItemCode"));
        assertEquals("17 1 0", positions.get(0).get("BaseType") + " " + positions.get(0).get("BaseEntry") + " "
                + positions.get(0).get("BaseLine"));
        assertEquals("180.00", positions.get(0).get("LineTotal"));

        // the delivery saved on the document screen (the system bin confirmed) is then in the call's documents
        DocumentActivity delivery = Robolectric.buildActivity(DocumentActivity.class, document.intent).setup().get();
        Host.settle();
        shadowOf(delivery).clickMenuItem(R.id.action_save);
        DocumentAllocationsActivity bins = Host.next(delivery, DocumentAllocationsActivity.class);
        // Saving first goes to the bin allocation screen, which asks to confirm the system bin in
        // a dialog.
        Host.waitUntil("the system bin to confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the bins taken", bins::isFinishing);
        // Each result is handed back in the order the screens were stacked: bins to the document,
        // then the document to the call.
        Host.returnResult(delivery, bins);
        Host.waitUntil("the delivery saved", delivery::isFinishing);
        Host.returnResult(call, delivery);
        // The call screen is finished and opened again so its lists are read anew from the
        // backend.
        call.finish();
        ServiceActivity again = open(main, 1, "1001");
        ListView documents = again.findViewById(R.id.lab_ServiceDocuments);
        // Ten rows now, three more than before the delivery; the delivery's header is row 7 and
        // its item line row 8.
        assertEquals(10, documents.getCount());
        assertEquals("Delivery 15005", row(documents, 7, R.id.lab_name));
        assertEquals("CB-1100 - Combi steamer 10 x GN 1/1", row(documents, 8, R.id.lab_name));

        // the order is delivered in full: it is closed and offers nothing more to deliver
        assertEquals("C", Data.get(Data.find("documents", "DocEntry", "1"), "DocStatus"));
        again.findViewById(R.id.lab_documentconvert_ib).performClick();
        // The same conversion again finds nothing open, because the delivered order is closed.
        again.onContextItemSelected(new RoboMenuItem(1));
        Host.settle();
        assertEquals("There are no open positions to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertingWithoutOpenDeliveriesSaysSo() {
        ServiceActivity call = open(services(), 1, "1001");
        call.findViewById(R.id.lab_documentconvert_ib).performClick();
        // Item 2 of the context menu is the invoice conversion.
        call.onContextItemSelected(new RoboMenuItem(2)); // "Invoice": the only delivery is closed
        Host.settle();
        assertEquals("There are no open positions to copy", ShadowToast.getTextOfLatestToast());
        // No document screen is started when there is nothing to copy.
        assertEquals(null, shadowOf(call).getNextStartedActivity());
    }

    @Test
    public void downloadsTheReportShowsItAndSendsThePrintRequest() throws Exception {
        MainActivity main = services();
        ServiceActivity call = open(main, 1, "1002");
        menu(call, R.id.action_download); // no report yet: the request to prepare one is sent
        assertEquals("Print preparation request have been sent", ShadowToast.getTextOfLatestToast());
        // The request is written to the print requests table, so the test waits for it there.
        until("the print request", () -> "P1002".equals(Data.get(Data.find("printrequests", "callId", "1002"), "pri_id")));
        call.finish();

        // Reopening lets the call see the request's result and offer the report for download this
        // time.
        call = open(main, 1, "1002");
        menu(call, R.id.action_download);
        // Host.download yields the PrintActivity for the downloaded file; its extras carry the
        // request id, the call and the file path.
        PrintActivity print = Host.download(call);
        assertEquals("P1002", print.getIntent().getStringExtra("pri_id"));
        assertEquals("1002", print.getIntent().getStringExtra("DocEntry"));
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched for its
        // text without decoding errors.
        String pdf = new String(Files.readAllBytes(Paths.get(print.getIntent().getStringExtra("FilePath"))), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Service call 1002 - Dishwasher leaks water"));
        assertTrue(print.findViewById(R.id.pdfview).isShown());
    }

    @Test
    public void addsAFollowUpCallThatThenOpens() {
        ServiceActivity call = open(services(), 1, "1001");
        ServiceAddActivity add = newCall(call);
        // A follow-up call starts with the subject of the call it was created from.
        assertEquals("Combi oven does not heat", text(add, R.id.lab_ServiceAdd_subject));
        add.findViewById(R.id.lab_articleList_ib).performClick();
        ItemsActivity items = Host.next(add, ItemsActivity.class);
        tap(loaded(items, R.id.viewPager, 3), 1); // the inventory tab, where the add screen opens it: CB-0600
        Host.returnResult(add, items);
        add.findViewById(R.id.lab_businessspartnerlist_ib).performClick();
        pickPartner(add, "Pizzeria Napoli Brno"); // a partner without calls
        assertEquals("Pizzeria Napoli Brno", text(add, R.id.lab_CardName));
        // Saving asks for confirmation first; the screen finishes only once the backend has stored
        // the call.
        menu(add, R.id.action_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the new call saved", add::isFinishing);
        Host.returnResult(call, add);

        // Handing the result back makes the call screen open the new call, numbered 2002.
        ServiceActivity created = Host.next(call, ServiceActivity.class);
        assertEquals("Service call 2002", created.getTitle().toString());
        assertEquals("Open", text(created, R.id.label_Service_Status));
        assertEquals("Combi oven does not heat", text(created, R.id.label_Service_Subject));
        assertEquals("C00003", text(created, R.id.lab_customer));
        assertEquals("Pizzeria Napoli Brno / Restaurants / CZ27345678 / info@napolibrno.example",
                text(created, R.id.lab_custmrName) + " / " + text(created, R.id.lab_GroupName) + " / "
                        + text(created, R.id.lab_VatIdUnCmp) + " / " + text(created, R.id.lab_E_Mail));
        // The item and serial number come from the item picked on the inventory tab.
        assertEquals("Combi steamer 6 x GN 1/1\nSerial number: SN-611-00042", text(created, R.id.label_Service_Item));
    }

    /** A picked partner is a change; the picked times and dates keep their order; a save the server misses stays open. */
    @Test
    public void aNewCallKeepsWhatWasPickedAndIsNotClosedUnsaved() {
        ServiceAddActivity add = newCall(open(services(), 1, "1001"));
        add.findViewById(R.id.lab_businessspartnerlist_ib).performClick();
        pickPartner(add, "Pizzeria Napoli Brno");
        // Going back with unsaved changes asks first instead of closing.
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertFalse("leaving asks first", add.isFinishing());
        // The negative button keeps the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Host.pickTime(add.findViewById(R.id.lab_BeginTime), 8, 0);
        Host.pickTime(add.findViewById(R.id.lab_ENDTime), 9, 30);
        // A begin later than the picked end on the same day moves the end up to the begin, 10:00
        // here.
        Host.pickTime(add.findViewById(R.id.lab_BeginTime), 10, 0); // same day: the end follows the begin
        assertEquals("10:00", text(add, R.id.lab_ENDTime));
        Host.pickDate(add.findViewById(R.id.lab_Recontact), 2030, 3, 10);
        Host.pickDate(add.findViewById(R.id.lab_endDate), 2030, 3, 12);
        assertEquals("2030-03-10", text(add, R.id.lab_Recontact));
        add.findViewById(R.id.lab_articleList_ib).performClick();
        ItemsActivity items = Host.next(add, ItemsActivity.class);
        tap(loaded(items, R.id.viewPager, 3), 1);
        Host.returnResult(add, items);

        // With the backend down the save cannot go through. The finally block brings it back even
        // when an assertion fails, so later tests are not affected.
        Backend.down(true);
        try {
            menu(add, R.id.action_save);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
            assertFalse("the server did not save it", add.isFinishing());
        } finally {
            Backend.down(false);
        }
        // The same screen, with what was picked, saves once the backend is back.
        menu(add, R.id.action_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the new call saved", add::isFinishing);
        Map<String, String> saved = Data.find("services", "callId", "2002");
        // The stored start joins the Recontact date with the begin time, and the stored end joins
        // the end date with the end time the clamp set.
        assertEquals("2030-03-10 10:00", Data.get(saved, "PlannedDateTime"));
        assertEquals("2030-03-12 10:00", Data.get(saved, "EndDateTime"));
    }

    @Test
    public void aNewCallWithoutSubjectIsNotSent() {
        ServiceAddActivity add = newCall(open(services(), 1, "1001"));
        add.findViewById(R.id.lab_ServiceAdd_subject).performClick();
        AlertDialog subject = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(subject).getView()).setText("   ");
        subject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu(add, R.id.action_save);
        // The refusal is a dialog message shown before anything is sent.
        assertEquals("There are no valid data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Host.settle();
        // Still five calls in Data: nothing reached the backend.
        assertEquals(5, Data.filter("services").size());
    }

    @Test
    public void editsDescriptionResolutionAndFinancialData() {
        ServiceActivity call = open(services(), 1, "1002");
        menu(call, R.id.action_edit);
        ServiceEditActivity edit = Host.next(call, ServiceEditActivity.class);
        edit.findViewById(R.id.lab_Service_descrption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" Hose clamp loose.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.lab_Service_resolution).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Clamp tightened");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((Spinner) edit.findViewById(R.id.label_financial_data)).setSelection(1);
        Host.settle();
        menu(edit, R.id.action_save);
        Host.waitUntil("the call saved", edit::isFinishing);
        Host.returnResult(call, edit);
        // The call screen reloads after the edit's result, so the test waits for the new value.
        until("the saved call shown", () -> text(call, R.id.label_financial_data).equals("Yes"));
        assertEquals("Water under the machine after each cycle. Hose clamp loose.", text(call, R.id.lab_Service_descrption));
        assertEquals("Clamp tightened", text(call, R.id.lab_Service_resolution));
        assertEquals("Yes", text(call, R.id.label_financial_data));
    }

    @Test
    public void opensTheQuestionnaireOrItsStorePage() {
        ServiceActivity call = open(services(), 1, "1001");
        // Without the questionnaire app installed, the action opens its store page instead.
        menu(call, R.id.action_fill_questionnaire);
        assertEquals("market://details?id=pl.renmenia.rmgastroquestionnaire",
                shadowOf(call).getNextStartedActivity().getData().toString());

        ComponentName questionnaire = new ComponentName("pl.renmenia.rmgastroquestionnaire", "pl.renmenia.rmgastroquestionnaire.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity with a launcher filter in the shadow package manager makes the
        // app see the questionnaire app as installed.
        shadowOf(call.getPackageManager()).addActivityIfNotPresent(questionnaire);
        shadowOf(call.getPackageManager()).addIntentFilterForActivity(questionnaire, launcher);
        menu(call, R.id.action_fill_questionnaire);
        Intent started = shadowOf(call).getNextStartedActivity();
        assertEquals(questionnaire, started.getComponent());
        // The call id goes to the questionnaire as the int extra callid.
        assertEquals(1001, started.getIntExtra("callid", 0));
    }

    @Test
    public void signsTheReportAndUploadsTheSignature() {
        ServiceActivity call = open(services(), 1, "1001");
        menu(call, R.id.action_download);
        PrintActivity print = Host.download(call);
        menu(print, R.id.action_sign);
        SignActivity sign = Host.next(print, SignActivity.class);
        sign.findViewById(R.id.DoneButton).performClick();
        UploadActivity upload = Host.next(sign, UploadActivity.class);
        // UploadActivity only records the service start; Robolectric does not run it, so it is
        // built from that intent and given one start command.
        Robolectric.buildService(UploadService.class, shadowOf(upload).getNextStartedService()).create().startCommand(0, 1);
        System.gc(); // as a phone may while the upload runs
        Host.waitUntil("the upload", upload::isFinishing);
        Host.returnResult(sign, upload);
        Host.returnResult(print, sign);
        Host.returnResult(call, print);

        // The call already had one attachment; the signature is the second.
        List<Map<String, String>> files = Data.filter("attachments", "ObjType", "191", "DocEntry", "1001");
        assertEquals(2, files.size());
        // The signature file is named sign_ followed by 8 and 6 digits, per the pattern.
        assertTrue(Data.get(files.get(1), "name").matches("sign_\\d{8}_\\d{6}\\.png"));
        // Uploading the signature is followed by a print request for the call.
        until("the print request", () -> Data.find("printrequests", "callId", "1001") != null);
    }

    @Test
    public void browsesTheSupportLibraryPlaysAVideoAndDownloadsAFile() throws Exception {
        MainActivity main = company();
        // Only the company is chosen here; the support library does not need the services screen.
        drawer(main, R.id.drawer_item_support);
        RecyclerView dirs = main.findViewById(R.id.recyclerView);
        assertEquals(3, dirs.getAdapter().getItemCount());
        tap(dirs, 0);
        SupportGroupActivity group = Host.next(main, SupportGroupActivity.class);
        assertEquals("Combi ovens", group.getTitle().toString());
        ListView files = group.findViewById(R.id.resultsPanel);
        assertEquals("Manuals", row(files, 0, R.id.lab_file));
        // The first entry is a folder, which shows no size.
        assertEquals("", row(files, 0, R.id.lab_size));
        SearchView search = (SearchView) options(group).findItem(R.id.search).getActionView();
        search.setQuery("no such file", true);
        // A search with no hits shows the searching panel, and an empty query hides it again.
        assertEquals(View.VISIBLE, group.findViewById(R.id.searchingPanel).getVisibility());
        search.setQuery("", false);
        assertEquals(View.GONE, group.findViewById(R.id.searchingPanel).getVisibility());
        search.setQuery("error", true);
        assertEquals(1, files.getCount());
        assertEquals("Error codes.txt", row(files, 0, R.id.lab_file));
        shadowOf(files).performItemClick(0);
        // The tap only records the DownloadService start, so the service is built and started
        // here.
        Robolectric.buildService(DownloadService.class, shadowOf(group).getNextStartedService()).create().startCommand(0, 1);
        // When the file is saved, the screen starts a viewer, which signals that the download has
        // finished.
        Host.waitUntil("the download", () -> shadowOf(group).peekNextStartedActivity() != null);
        Intent view = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is stored under the app's external files directory with its library name.
        File file = new File(group.getExternalFilesDir(null), "Error codes.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("E34 heating circuit interrupted"));

        search.setQuery("", false);
        // Row 1 in the unfiltered list is a video, which opens the player rather than a download.
        shadowOf(files).performItemClick(1);
        MovieExActivity movie = Host.next(group, MovieExActivity.class);
        String video = shadowOf((VideoView) movie.findViewById(R.id.videoView)).getVideoPath();
        assertEquals("https://api.vendor.example/Mobile_FileDownload.php?dir=Combi+ovens&file=Descaling.mp4", video);
        // Opens the player's path directly to check that it is served as mp4.
        HttpURLConnection served = (HttpURLConnection) new URL(video).openConnection();
        assertEquals("video/mp4", served.getContentType());
        // Tapping the folder row opens another SupportGroupActivity for the folder's contents.
        shadowOf(files).performItemClick(0);
        SupportGroupActivity manuals = Host.next(group, SupportGroupActivity.class);
        assertEquals("Quick start.pdf", row(manuals.findViewById(R.id.resultsPanel), 0, R.id.lab_file));
    }

    // ---- the user's way in ----

    /** tech logs in and chooses the Czech company. */
    private static MainActivity company() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        // Position 0 is the first company in the panel.
        shadowOf((ListView) company.findViewById(R.id.companyPanel)).performItemClick(0);
        Host.returnResult(main, company);
        return main;
    }

    /** ... and opens Services from the drawer. */
    private static MainActivity services() {
        MainActivity main = company();
        // drawer fails the test if the Services entry is hidden for this user.
        drawer(main, R.id.drawer_item_services);
        return main;
    }

    private static ServiceAddActivity newCall(ServiceActivity call) {
        // menu asserts that the add action is visible before clicking it.
        menu(call, R.id.action_add);
        return Host.next(call, ServiceAddActivity.class);
    }

    /** On the partner list the screen opened: a search, a tap on the customer found, the pick handed back. */
    private static void pickPartner(Activity from, String search) {
        // The screen's button has already started the picker; Host.next yields it.
        BusinessPartnerListActivity list = Host.next(from, BusinessPartnerListActivity.class);
        ((SearchView) options(list).findItem(R.id.businessPartnerList_search).getActionView()).setQuery(search, true);
        // Waits until the search leaves exactly one customer in tab 0, so the tap below picks the
        // searched partner.
        until("one customer found", () -> loaded(list, R.id.BPviewPager, 0).getAdapter().getItemCount() == 1);
        tap(loaded(list, R.id.BPviewPager, 0), 0);
        // The pick is handed back through Host.returnAfterRestart rather than Host.returnResult.
        Host.returnAfterRestart(from, list);
    }

    /** The list of a picker's tab once its rows have come. */
    private static RecyclerView loaded(android.support.v4.app.FragmentActivity picker, int pager, int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // page is found by position.
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The adapter is set only once the tab's rows have arrived.
        until("the rows of tab " + tab, () -> list.getAdapter() != null);
        return list;
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Asserting visibility makes a hidden drawer entry fail the test rather than be triggered
        // anyway.
        assertTrue(navigation.getMenu().findItem(item).isVisible());
        // Calls the listener directly instead of clicking the item.
        main.onNavigationItemSelected(navigation.getMenu().findItem(item));
        // Advances the looper 400 ms so work delayed behind the drawer's closing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    private static Fragment page(MainActivity main, int page) {
        Fragment services = main.getSupportFragmentManager().findFragmentByTag("mServicesFragment");
        for (Fragment f : services.getChildFragmentManager().getFragments()) {
            // ARG_PAGE is compared to the argument as is, so page numbers here count from 1.
            if (f.getArguments().getInt(ServicesPageFragment.ARG_PAGE) == page) {
                return f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The call numbers shown on a tab's cards. */
    private static String rows(MainActivity main, int page) {
        // Reads the RecyclerView inside the page fragment's view.
        RecyclerView list = page(main, page).getView().findViewById(R.id.recyclerView);
        if (list.getAdapter() == null) {
            // This text never equals an expected list, so assertRows keeps waiting while the list
            // is unloaded.
            return "not loaded";
        }
        // Exact 480 by 2000 pixel specs make the list create children for the rows that fit. Only
        // those children are read, so rows past that height are missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.label_Service_DocNum)).getText().toString());
        }
        return rows.toString();
    }

    private static void assertRows(MainActivity main, int page, String expected) {
        // Waits instead of asserting once, because the tab fills asynchronously and may show stale
        // rows at first.
        until("tab " + page + " showing " + expected, () -> rows(main, page).equals(expected));
    }

    /** Lets the app run (clock and looper, as the phone would) until the condition holds (30 s at most). */
    private static void until(String what, BooleanSupplier condition) {
        // Limits the wait by wall-clock time: 30 s of real time, however far the looper's clock
        // advances.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock by 20 ms and runs the tasks due, then
            // settles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Host.settle();
        }
    }

    /** Taps the card that shows the call, and builds the ServiceActivity it starts. */
    private static ServiceActivity open(MainActivity main, int page, String callId) {
        until("the card of " + callId, () -> rows(main, page).contains("Service call " + callId));
        // Turns the rows text back into a list. In "[Service call 1001, Service call 1002]",
        // asking for 1002 gives index 1.
        int index = Arrays.asList(rows(main, page).replaceAll("[\\[\\]]", "").split(", ")).indexOf("Service call " + callId);
        // The index counts the laid-out children, which is what tap uses.
        tap(page(main, page).getView().findViewById(R.id.recyclerView), index);
        return Host.next(main, ServiceActivity.class);
    }

    /** A finger's tap on a row of a list. */
    private static void tap(RecyclerView list, int index) {
        // Lays the list out as rows() did, so child index equals the index that open computed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // getChildAt counts laid-out children; an index past them returns null and the next line
        // throws.
        View card = list.getChildAt(index);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at one point make a click. Nothing settles here; callers
        // such as Host.next or until run the looper afterwards.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void menu(Activity activity, int item) {
        // Settles first so the options menu is built and its items' visibility updated before the
        // check.
        Host.settle();
        // Clicking an item the user cannot see would pass silently, so its visibility is asserted.
        assertTrue(options(activity).findItem(item).isVisible());
        shadowOf(activity).clickMenuItem(item);
        Host.settle();
    }

    /** The options menu as the action bar (a Toolbar in the window) shows it. */
    private static Menu options(Activity activity) {
        // Breadth-first walk of the view tree from the decor view; children are appended while the
        // list is being read, which the index loop allows.
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            // The first Toolbar with a non-empty menu is taken as the action bar.
            if (views.get(i) instanceof Toolbar && ((Toolbar) views.get(i)).getMenu().size() > 0) {
                return ((Toolbar) views.get(i)).getMenu();
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        // Fails when no toolbar in the window has menu items.
        throw new AssertionError("no options menu in " + activity);
    }

    private static String row(ListView list, int position, int id) {
        // Passing null as convertView inflates the row fresh, so any position can be read without
        // layout.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
