/*
 * Runs MainActivity and the account screens under Robolectric against backend data from
 * stubs.backend.Data, driving them with clicks and returned results as a user would. Most tests
 * begin with Host.start or Host.login, obtain the next screen with Host.next, pass results back
 * with Host.returnResult, and wait with Host.settle or Host.waitUntil. The private helpers read
 * the drawer menu, its header views, the fragment in R.id.content and list rows, and click list
 * items. One test changes a stored password and writes the old one back in finally, because later
 * tests log in with it.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Data;

/** Start and account, run from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A session id written to preferences before start; the cold-start test expects MainActivity
     * to accept it and show that session's company.
     */
    private static final String SAVED_GUID = "5A7ED000-0000-4000-8000-0000000C5001";

    @Test
    public void launcherStartShowsDrawerNewsAndAsksForAutoLogin() {
        // Host.backend is called directly because this test builds the activity itself from the
        // launcher intent.
        Host.backend();
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the launcher entry resolves to MainActivity, so the test starts what a
        // launcher tap would start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.settle();

        assertEquals(app.getString(R.string.app_name), main.getTitle().toString());
        assertTrue(content(main) instanceof NewsFragment);
        Menu drawer = drawer(main);
        // While logged out: news is checked, the deliveries item is visible, services and calendar
        // are hidden, and the header shows the login prompt instead of a user.
        assertTrue(drawer.findItem(R.id.drawer_item_news).isChecked());
        assertTrue(drawer.findItem(R.id.drawer_item_shippings).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_services).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_calendar).isVisible());
        assertEquals(View.VISIBLE, header(main, R.id.textViewLogin).getVisibility());
        assertEquals(View.GONE, header(main, R.id.textViewUser).getVisibility());

        // Even with no saved session, the start asks LoginActivity for a result with AutoLogin set
        // to true.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("AutoLogin", false));
    }

    @Test
    public void drawerFollowsAccessLevel() {
        // For this account the drawer shows support and products but hides services, opportunities
        // and calendar. The header joins login and user name with " - ".
        MainActivity main = Host.login("extech", "Extech2024");
        Menu drawer = drawer(main);
        assertEquals("extech - Milan Kovac", header(main, R.id.textViewUser).getText().toString());
        assertEquals("Kovac Servis s.r.o.", header(main, R.id.textViewCompany).getText().toString());
        assertEquals(View.GONE, header(main, R.id.textViewLogin).getVisibility());
        assertTrue(drawer.findItem(R.id.drawer_item_support).isVisible());
        assertTrue(drawer.findItem(R.id.drawer_item_products).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_services).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_opportunities).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_calendar).isVisible());
    }

    @Test
    public void loginRefusesWrongPasswordThenSetsTheSession() {
        // Host.start gives a logged-out MainActivity, and main.login opens LoginActivity from it.
        MainActivity main = Host.start();
        main.login();
        LoginActivity form = Host.next(main, LoginActivity.class);
        ((EditText) form.findViewById(R.id.lab_login)).setText("client");
        ((EditText) form.findViewById(R.id.lab_password)).setText("Client2023");
        form.findViewById(R.id.buttonLogin).performClick();
        // The first password is wrong, so the form shows the refusal toast and stays open.
        Host.waitUntil("refusal", () -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.lab_password)).setText("Client2024");
        form.findViewById(R.id.buttonLogin).performClick();
        // A correct login finishes the form, and returnResult hands its result to MainActivity,
        // which then updates the application state.
        Host.waitUntil("login", form::isFinishing);
        Host.returnResult(main, form);

        RMGM app = (RMGM) main.getApplication();
        // The session is applied: access level, card code, the single business partner, and the
        // GUID saved under the "guid" preference key for the next cold start.
        assertEquals("userExternal", app.getAccessLevel());
        assertEquals("C50001", app.getAccessSelectedCardCode());
        assertEquals(1, app.getAccessBPS().size());
        assertEquals("ulipy", app.getCompanyUsername());
        assertEquals(app.getAccessGUID(), PreferenceManager.getDefaultSharedPreferences(app).getString("guid", ""));
        assertEquals("client - Eva Lipova", header(main, R.id.textViewUser).getText().toString());
    }

    @Test
    public void coldStartLogsInWithTheSavedSession() {
        // commit writes synchronously, so the value is stored before MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("guid", SAVED_GUID).commit();
        MainActivity main = Host.start();
        assertEquals(SAVED_GUID, ((RMGM) main.getApplication()).getAccessGUID());
        assertEquals("Restaurant U Lipy", header(main, R.id.textViewCompany).getText().toString());
    }

    @Test
    public void coldStartWithARefusedSessionStaysLoggedOut() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("guid", "NO-SUCH-SESSION").commit();
        // The backend refuses this id, so the GUID stays null and the header keeps the login
        // prompt.
        MainActivity main = Host.start();
        assertNull(((RMGM) main.getApplication()).getAccessGUID());
        assertEquals(View.VISIBLE, header(main, R.id.textViewLogin).getVisibility());
    }

    @Test
    public void companyChoiceWithSearch() {
        // This login has several companies, so MainActivity opens CompanyActivity next.
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ListView list = company.findViewById(R.id.companyPanel);
        assertEquals(3, list.getAdapter().getCount());
        SearchView search = find(company.getWindow().getDecorView(), SearchView.class);
        // Submitting the query narrows the list from three rows to one. The query text is not part
        // of the company name asserted below, so the filter matches on more than the name.
        search.setQuery("pl5261", true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Demo Gastro PL Sp. z o.o.", rowText(list, 0, R.id.lab_company));
        click(list, 0);
        Host.returnResult(main, company);

        RMGM app = (RMGM) main.getApplication();
        // The chosen row sets card code and country, and the sales evaluation item becomes
        // visible.
        assertEquals("C20001", app.getAccessSelectedCardCode());
        assertEquals("PL", app.getSelectedCountry());
        assertEquals("Demo Gastro PL Sp. z o.o.", header(main, R.id.textViewCompany).getText().toString());
        assertTrue(drawer(main).findItem(R.id.drawer_sales_evaluation).isVisible());
    }

    @Test
    public void accountScreenShowsDataSwitchesCompanyAndLogsOff() {
        // With a session present, main.login opens the account screen instead of the login form.
        MainActivity main = techIn(0);
        main.login();
        ConnectionActivity account = Host.next(main, ConnectionActivity.class);
        assertEquals("Service technicians", text(account, R.id.textviewAcctName));
        assertEquals("tech", text(account, R.id.textviewLogin));
        assertEquals("jnovak", text(account, R.id.textviewUser));
        assertEquals(View.VISIBLE, account.findViewById(R.id.technicanData).getVisibility());

        // Switching company from the account screen returns to it, and it then shows the third
        // company's name.
        account.findViewById(R.id.buttonSwitch).performClick();
        CompanyActivity company = Host.next(account, CompanyActivity.class);
        click(company.findViewById(R.id.companyPanel), 2);
        Host.returnResult(account, company);
        assertEquals("Demo Gastro SK s.r.o.", text(account, R.id.textviewCardName));

        // Log-off returns to MainActivity, which shows the login prompt, hides services and goes
        // back to news.
        account.findViewById(R.id.buttonLogoff).performClick();
        Host.returnResult(main, account);
        assertEquals(View.VISIBLE, header(main, R.id.textViewLogin).getVisibility());
        assertFalse(drawer(main).findItem(R.id.drawer_item_services).isVisible());
        assertTrue(content(main) instanceof NewsFragment);
    }

    @Test
    public void technicianChoiceLeadsToTheCalendar() {
        MainActivity main = techIn(0);
        main.login();
        ConnectionActivity account = Host.next(main, ConnectionActivity.class);
        account.findViewById(R.id.buttonTechnician).performClick();
        TechnicanActivity technicians = Host.next(account, TechnicanActivity.class);
        ListView list = technicians.findViewById(R.id.technicanList);
        // Two technicians are listed; tapping the second makes it the selected user.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Petr Svoboda", rowText(list, 1, R.id.lab_name));
        click(list, 1);
        Host.returnResult(account, technicians);
        // Results go back in order, account first and then main; MainActivity then shows the
        // calendar, titled with the technician's name.
        Host.returnResult(main, account);

        assertEquals("T02", ((RMGM) main.getApplication()).getSelectedUser());
        assertEquals("Petr Svoboda", main.getTitle().toString());
        assertTrue(content(main) instanceof CalendarFragment);
        assertEquals("tech - Petr Svoboda", header(main, R.id.textViewUser).getText().toString());
    }

    @Test
    public void passwordChangeKeepsItsRulesAndStoresTheNewPassword() throws Exception {
        // Data.find returns the stored row itself, whose password the finally block restores.
        Map<String, String> extech = Data.find("logins", "login", "extech");
        String old = extech.get("password");
        try {
            MainActivity main = Host.login("extech", "Extech2024");
            main.login();
            ConnectionActivity account = Host.next(main, ConnectionActivity.class);
            account.findViewById(R.id.buttonPassword).performClick();
            ChangePasswordActivity change = Host.next(account, ChangePasswordActivity.class);
            ((EditText) change.findViewById(R.id.lab_current_password)).setText("Extech2024");
            ((EditText) change.findViewById(R.id.lab_new_password)).setText("nohigher1");
            ((EditText) change.findViewById(R.id.lab_repeat_password)).setText("nohigher1");
            change.findViewById(R.id.buttonPassword).performClick();
            // A new password without uppercase letters is refused with this toast.
            assertEquals("New password must contain lowercase and uppercase characters",
                    ShadowToast.getTextOfLatestToast());

            ((EditText) change.findViewById(R.id.lab_new_password)).setText("Řezník2025");
            ((EditText) change.findViewById(R.id.lab_repeat_password)).setText("Řezník2025");
            change.findViewById(R.id.buttonPassword).performClick();
            Host.waitUntil("password change", change::isFinishing);
            assertEquals("The password has been changed", ShadowToast.getTextOfLatestToast());
            assertEquals(sha1("Řezník2025"), Data.find("logins", "login", "extech").get("password"));
        } finally {
            extech.put("password", old);
        }
    }

    @Test
    public void newVersionPromptOpensTheStorePage() {
        MainActivity main = Host.login("newver", "Newver2024");
        // This account gets a newer-version dialog, and its positive button opens the store page
        // for this package.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.label_version) + " 1.1", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("market://details?id=pl.renmenia.rmgastromobile",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void requiredPasswordChangePromptOpensTheChange() {
        MainActivity main = Host.login("mustchange", "Change2024");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // An account flagged for a password change gets this dialog. Accepting it opens
        // ChangePasswordActivity and resets the flag to "0".
        assertEquals("Old password", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        Host.next(main, ChangePasswordActivity.class);
        assertEquals("0", ((RMGM) main.getApplication()).getPasswordChangeNecessary());
    }

    @Test
    public void scanOfAnArticleCodeOpensTheArticle() {
        MainActivity main = Host.start();
        pick(main, R.id.drawer_item_catalog);
        // The host has a scanner app installed.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        main.findViewById(R.id.buttonScan).performClick();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        // Delivers the scan result as if the scanner app had returned it.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "artv1003"));

        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article opens with an empty ItemCode, and the number after the "artv" prefix becomes
        // the selected article id: "artv1003" gives "1003".
        assertEquals("", article.getStringExtra("ItemCode"));
        assertEquals("1003", ((RMGM) main.getApplication()).getSelectedartv_id());
    }

    @Test
    public void errorReportReachesTheBackend() {
        MainActivity main = Host.login("client", "Client2024");
        RMGM app = (RMGM) main.getApplication();
        // After settle, the last message stored for this login is the fatal one. The "error" key
        // in RMGM.ErrorPrefs reads "" rather than the default "?", so it exists but was emptied.
        app.SaveMessage("error", "Printer offline");
        app.RegisterMessage("fatal", "Calendar failed");
        Host.settle();
        List<Map<String, String>> messages = Data.filter("messages", "login", "client");
        Map<String, String> last = messages.get(messages.size() - 1);
        assertEquals("fatal", last.get("type"));
        assertEquals("Calendar failed", last.get("message"));
        assertEquals("", app.getSharedPreferences(RMGM.ErrorPrefs, 0).getString("error", "?"));
    }

    @Test
    public void loggedOutScreensContactAndCatalog() {
        MainActivity main = Host.start();
        // Logged out, deliveries shows ShippingsNoFragment under the delivery title. Tapping its
        // view starts LoginActivity without the AutoLogin extra.
        pick(main, R.id.drawer_item_shippings);
        assertEquals(main.getString(R.string.menu_delivery), main.getTitle().toString());
        Fragment shippings = content(main);
        assertTrue(shippings instanceof ShippingsNoFragment);
        shippings.getView().performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra("AutoLogin"));

        pick(main, R.id.drawer_item_contact);
        assertTrue(content(main) instanceof ContactFragment);
        // find with a text locates the contact text anywhere in the fragment's view tree.
        assertNotNull(find(content(main).getView(), TextView.class, main.getString(R.string.label_contact_text)));

        pick(main, R.id.drawer_item_catalog);
        assertTrue(content(main) instanceof CatalogFragment);
        // The catalog button opens SearchActivity even when logged out.
        main.findViewById(R.id.buttonCatalog).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoredServicesAndOpportunitiesShowTheirLoggedOutScreens() {
        MainActivity main = techIn(0);
        String session = ((RMGM) main.getApplication()).getAccessGUID();
        pick(main, R.id.drawer_item_services);
        assertTrue(content(main) instanceof ServicesFragment);
        // After a restore with the session cleared, the services entry shows ServicesNoFragment,
        // still under the service title.
        MainActivity services = restoredWithoutSession(main);
        assertTrue(content(services) instanceof ServicesNoFragment);
        assertEquals(main.getString(R.string.menu_service), services.getTitle().toString());

        ((RMGM) main.getApplication()).setAccessGUID(session);
        // The session was put back just before, so picking opportunities shows the real fragment;
        // the second restore then clears the session again.
        pick(services, R.id.drawer_item_opportunities);
        assertTrue(content(services) instanceof OpportunitiesFragment);
        assertTrue(content(restoredWithoutSession(services)) instanceof OpportunitiesNoFragment);
    }

    /** MainActivity as Android restores it, fragments included, in a process that has lost the session. */
    private static MainActivity restoredWithoutSession(MainActivity main) {
        // Saves state as Android does before the process is killed, then blanks the GUID.
        // setup(saved) then recreates MainActivity and its fragments from the bundle.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        ((RMGM) main.getApplication()).setAccessGUID("");
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Host.settle();
        return restored;
    }

    /** Logs in as the internal technician and picks the company at that position. */
    private static MainActivity techIn(int position) {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        click(company.findViewById(R.id.companyPanel), position);
        Host.returnResult(main, company);
        return main;
    }

    /** Taps a drawer item and lets the drawer close. */
    private static void pick(MainActivity main, int itemId) {
        drawer(main).performIdentifierAction(itemId, 0);
        // Idles the main looper for 400 ms, so work the tap posts with a delay runs before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
    }

    private static TextView header(MainActivity main, int id) {
        // Header views are read from the navigation view's first header.
        return ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0).findViewById(id);
    }

    private static Fragment content(MainActivity main) {
        // The fragment currently held by the R.id.content container; the screen assertions check
        // its class.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it also
        // works for rows that are off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Passes the row view, with the position doubling as id, to the list's item click
        // listener; settle then lets any started work finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of that type (and text, when given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A text should be given only with a TextView type, because a type match is then cast to
        // TextView.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first with children in order, so the first match in tree order wins;
            // the result is null when nothing matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        // Sign 1 makes BigInteger read the digest as positive, and %040x pads to 40 hex digits, so
        // leading zero bytes still show as zeros.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
