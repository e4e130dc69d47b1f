/*
 * Hosts a navigation drawer whose items swap fragments into the content container, and sends the
 * results of the login, company, connection, search and barcode-scan screens back into that
 * navigation. onCreate seeds shared state on the RMGM application object from the device locale
 * and the default shared preferences, and builds the drawer and its header. It then calls
 * prepareLabels to fit the menu and header to the current login, and navigate to show the fragment
 * for mNavItemId. Choosing a drawer item records mNavItemId and posts navigate once the drawer has
 * had time to close; onSaveInstanceState keeps that id when the activity is recreated.
 * onActivityResult first tries each result as a scan, and only when no scan contents come back
 * does it act on request codes 66, 67 and 80. In those cases it re-runs prepareLabels and navigate
 * so the drawer matches the new login state.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected below receives every tap on a
 * NavigationView item.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Bundle key under which onSaveInstanceState stores mNavItemId and onCreate reads it back.
     */
    private static final String NAV_ITEM_ID = "navItemId";

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Menu id of the drawer item whose fragment is shown. It starts as news on a fresh start, is
     * restored from the bundle on recreation, and is updated by drawer taps and by the 67 and 80
     * result branches.
     */
    private int mNavItemId;

    /**
     * Created with the activity, so its runnables run on the UI thread, where fragment
     * transactions must happen.
     */
    private final Handler mDrawerActionHandler = new Handler();

    /**
     * Delay in milliseconds between closing the drawer and swapping the fragment. A runnable
     * posted at time t runs at t + 350.
     */
    private static final long DRAWER_CLOSE_DELAY_MS = 350;

    /**
     * Fragment slots fall into two groups. Some are looked up by tag and reused when the
     * FragmentManager still has them added; others are replaced by a new instance on every
     * navigate.
     */
    private NewsFragment mNewsFragment = null;

    private PromotionsFragment mPromotionsFragment = null;

    private CatalogFragment mCatalogFragment = null;

    private ShippingsFragment mShippingsFragment = null;

    private ShippingsNoFragment mShippingsNoFragment = null;

    private ServicesFragment mServicesFragment = null;

    private OpportunitiesFragment mOpportunitiesFragment = null;

    private ProductsFragment mProductsFragment = null;

    private ServicesNoFragment mServicesNoFragment = null;

    private OpportunitiesNoFragment mOpportunitiesNoFragment = null;

    private ContactFragment mContactFragment = null;

    private CartFragment mCartFragment = null;

    private CalendarFragment mCalendarFragment = null;

    private SupportFragment mSupportFragment = null;

    private SharedPreferences sharedPref;

    private TabLayout mTabLayout = null;

    private ViewPager mViewPager = null;

    private NavigationView navigationView = null;

    private View headerLayout = null;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Day of month, as a string, seen by the last GCMRefresh call. It starts empty, so the first
     * comparison never matches.
     */
    private String GCMRefreshTime = "";


    private ProgressBar mRegistrationProgressBar;

    /**
     * Listens for the registration-complete local broadcast. It is registered in onResume and
     * unregistered in onPause, so it only receives while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private EvaluationFragment mEvaluationFragment = null;

    private TextView mInformationTextView;

    private RequestOptions glideOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the header, navigationView and mTabLayout must all be assigned
        // before prepareLabels and navigate use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ((RMGM) this.getApplication()).setPhoneCountry(getResources().getConfiguration().locale.getCountry());

        // An empty selected country marks a first start. The phone's locale country becomes the
        // default, and LoginActivity is launched with AutoLogin under request code 66, which
        // onActivityResult handles.
        String countryCode = ((RMGM) this.getApplication()).getSelectedCountry();
        if (countryCode == null || countryCode.equals(""))
        {
            String code = getResources().getConfiguration().locale.getCountry();
            ((RMGM) this.getApplication()).setSelectedCountry(code);

            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("AutoLogin", true);
            startActivityForResult(intent, 66);
        }

        // Preferences read here restore the last GUID and the chosen printer into the application
        // object. A missing guid falls back to "" and a missing printer to null.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        glideOptions = new RequestOptions();

        String lastGuid = sharedPref.getString("guid","");
        if (lastGuid.equals(null)) lastGuid = "";
        ((RMGM) this.getApplication()).setLastGUID(lastGuid);
        ((RMGM) this.getApplication()).setSelectedPrinter(sharedPref.getString("printer", null));

        // Looks up the fragment by tag so an instance the FragmentManager restored after
        // recreation is reused. A new one is made only when none is found or it is not added.
        mCatalogFragment = (CatalogFragment)getSupportFragmentManager().findFragmentByTag("mCatalogFragment");
        if (mCatalogFragment == null || !mCatalogFragment.isAdded()) mCatalogFragment = new CatalogFragment();

        mContactFragment = (ContactFragment)getSupportFragmentManager().findFragmentByTag("mContactFragment");
        if (mContactFragment == null || !mContactFragment.isAdded()) mContactFragment = new ContactFragment();

        mCartFragment = (CartFragment)getSupportFragmentManager().findFragmentByTag("mCartFragment");
        if (mCartFragment == null || !mCartFragment.isAdded()) mCartFragment = new CartFragment();

        mCatalogFragment = (CatalogFragment)getSupportFragmentManager().findFragmentByTag("mCatalogFragment");
        if (mCatalogFragment == null || !mCatalogFragment.isAdded()) mCatalogFragment = new CatalogFragment();

        mSupportFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("mSupportFragment");
        if (mSupportFragment == null || !mSupportFragment.isAdded()) mSupportFragment = new SupportFragment();

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Restore saved Activity state (current navigation item)
        if (savedInstanceState == null) {
            // Fresh start, with no saved state, so the news item is shown first.
            mNavItemId = R.id.drawer_item_news;
        } else {
            // Recreation, so the item that was shown before is restored from the key written in
            // onSaveInstanceState.
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);
        }

        navigationView = (NavigationView) findViewById(R.id.navigation);
        // Drawer taps go to onNavigationItemSelected, which defers the actual swap through
        // mDrawerActionHandler.
        navigationView.setNavigationItemSelectedListener(this);

        // Select stored navigation choice
        navigationView.getMenu().findItem(mNavItemId).setChecked(true);

        // Links the toolbar's drawer icon to mDrawerLayout. The string resources are the
        // accessibility labels for opening and closing.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                toolbar,
                R.string.label_open,
                R.string.label_close);

        // Attach the ActionBarDrawerToggle to the DrawerLayout.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Synchronize the toggle's state with the linked DrawerLayout.
        mDrawerToggle.syncState();

        // The header is inflated in code rather than taken from the layout, and prepareLabels and
        // the Glide call below look up views inside this headerLayout.
        headerLayout = navigationView.inflateHeaderView (R.layout.drawer_header);

        View imageViewBack = headerLayout.findViewById(R.id.imageViewBack);
        // Tapping the header image runs login(), which opens ConnectionActivity when logged in or
        // LoginActivity otherwise.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Fits the header text and the drawer item visibility to the stored login state before the
        // first fragment is shown.
        prepareLabels();

        ImageView headerBack = (ImageView)headerLayout.findViewById(R.id.imageViewBack);
        // Glide loads the header's background image from the network into the same image view that
        // carries the login click listener.
        Glide
                .with(this)
                .load("https://api.vendor.example/mobile/kuchnia1.jpg")
                .apply(glideOptions)
                .into(headerBack);

        // Shows the fragment for the restored or default item. navigate hides mTabLayout first, so
        // the tab layout must already be found.
        navigate(mNavItemId);

        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
            }
        };
        // Records today's day in GCMRefreshTime. onResume calls it again, so the stored day stays
        // current across resumes.
        GCMRefresh();
        ((RMGM)this.getApplication()).SendMessage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each register has a matching unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        GCMRefresh();
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause so that no broadcast reaches the receiver while the
        // activity pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Compares today's day of month with GCMRefreshTime and with the stored GCM token, then stores
     * today. Only the day number is kept: a call on the 5th stores "5", and a call on the 5th of a
     * later month compares equal to it.
     */
    private void GCMRefresh() {
        String today = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (checkPlayServices()) {
            String accessGCMToken = ((RMGM) getApplication()).getAccessGCMToken();
            if (!today.equals(GCMRefreshTime) || accessGCMToken == null || accessGCMToken.equals("")) {
            }
        }
        GCMRefreshTime = today;
    }

    /**
     * Rebuilds the drawer header and the menu item visibility from the application's login fields,
     * hides the catalog for Czech devices, and may show a version-update dialog and a
     * password-change dialog. It runs from onCreate and again after each login or connection
     * result.
     */
    private void prepareLabels()
    {

            String accessGUID = ((RMGM)this.getApplication()).getAccessGUID();
            // A non-empty access GUID counts as logged in; null or "" takes the logged-out branch.
            if (accessGUID != null && !accessGUID.equals("")) {
                String accessLogin = ((RMGM) this.getApplication()).getAccessLogin();
                String accessSelectedCardName = ((RMGM) this.getApplication()).getAccessSelectedCardName();
                String accessSelectedUserName = ((RMGM) this.getApplication()).getSelectedUserName();
                // The header line is the login, followed by the selected user when there is one.
                // For login LOGIN and user USER it reads "LOGIN - USER"; with no user it reads
                // "LOGIN".
                String accessCompanyAndUserName = accessLogin;
                if (accessSelectedUserName != null && !accessSelectedUserName.equals("")) {
                    accessCompanyAndUserName = accessCompanyAndUserName + " - " + accessSelectedUserName;
                }

                TextView textViewUser = (TextView) headerLayout.findViewById(R.id.textViewUser);
                textViewUser.setText(accessCompanyAndUserName);

                // The same variable is reused for the company line, which shows the selected card
                // name.
                textViewUser = (TextView) headerLayout.findViewById(R.id.textViewCompany);
                textViewUser.setText(accessSelectedCardName);

                // Logged in: the login prompt is hidden and the user and company lines are shown.
                headerLayout.findViewById(R.id.textViewLogin).setVisibility(View.GONE);
                headerLayout.findViewById(R.id.textViewUser).setVisibility(View.VISIBLE);
                headerLayout.findViewById(R.id.textViewCompany).setVisibility(View.VISIBLE);

                // The access level decides which drawer items appear. technicianInternal shows
                // services, calendar, support, products, opportunities and evaluation.
                // technicianExternal shows support and products, hides services, opportunities and
                // evaluation, and leaves the calendar as it was. Any other level changes nothing
                // here.
                String accessLevel = ((RMGM) this.getApplication()).getAccessLevel();
                if (accessLevel.equals("technicianInternal")) {
                    navigationView.getMenu().findItem(R.id.drawer_item_services).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_calendar).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_support).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_products).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_opportunities).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_sales_evaluation).setVisible(true);
                }
                if (accessLevel.equals("technicianExternal")) {
                    navigationView.getMenu().findItem(R.id.drawer_item_services).setVisible(false);
                    navigationView.getMenu().findItem(R.id.drawer_item_support).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_products).setVisible(true);
                    navigationView.getMenu().findItem(R.id.drawer_item_opportunities).setVisible(false);
                    navigationView.getMenu().findItem(R.id.drawer_sales_evaluation).setVisible(false);
                }
                if (accessLevel.equals("userExternal"))
                {
                }
                TextView textView = (TextView) headerLayout.findViewById(R.id.textViewUser);
                // Marks the user line as selected; a TextView only runs a marquee ellipsize while
                // it is selected.
                textView.setSelected(true);
            }
            else // Niezalogowany
            {
                // Logged out: the header shows only the login prompt, and the same six items are
                // hidden that technicianInternal shows.
                headerLayout.findViewById(R.id.textViewLogin).setVisibility(View.VISIBLE);
                headerLayout.findViewById(R.id.textViewUser).setVisibility(View.GONE);
                headerLayout.findViewById(R.id.textViewCompany).setVisibility(View.GONE);
                navigationView.getMenu().findItem(R.id.drawer_item_services).setVisible(false);
                navigationView.getMenu().findItem(R.id.drawer_item_calendar).setVisible(false);
                navigationView.getMenu().findItem(R.id.drawer_item_support).setVisible(false);
                navigationView.getMenu().findItem(R.id.drawer_item_products).setVisible(false);
                navigationView.getMenu().findItem(R.id.drawer_item_opportunities).setVisible(false);
                navigationView.getMenu().findItem(R.id.drawer_sales_evaluation).setVisible(false);
            }

            // Checks the device default language rather than the selected country. Czech ("cs")
            // hides the catalog item, and any other language shows it.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("cs")) {
                navigationView.getMenu().findItem(R.id.drawer_item_catalog).setVisible(false);
            } else {
                navigationView.getMenu().findItem(R.id.drawer_item_catalog).setVisible(true);
            }

            // Check version
            try {
                // Compares the installed versionName with the version the application object holds
                // from the server. With installed "1.2" and server "1.3", the dialog is titled
                // with "1.3" and the stored value becomes "1.2". The dialog therefore appears
                // once, until the server reports a different version again.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                String serverVersion = ((RMGM) this.getApplication()).getServerVersion();
                if (serverVersion!= null && !serverVersion.equals("") && !serverVersion.equals(version)) {
                    ((RMGM) this.getApplication()).setServerVersion(version);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.label_version) + " " + serverVersion)
                            .setMessage(getString(R.string.label_new_version_detected_do_you_want_to_update))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = getPackageName();
                                    try {
                                        // Opens the store app through a market: URI. When no
                                        // activity handles that URI, ActivityNotFoundException
                                        // switches to the Play Store web page for the same
                                        // package.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } catch (Exception e) {
            }

            // The flag "1" is reset to "0" before the dialog shows, so the prompt appears once per
            // flag set rather than on every prepareLabels call.
            if (((RMGM) this.getApplication()).getPasswordChangeNecessary().equals("1")) {
                ((RMGM) this.getApplication()).setPasswordChangeNecessary("0");
                new AlertDialog.Builder(this)
                    .setTitle("Old password")
                    .setMessage("Změna hesla je nutná")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getBaseContext(), ChangePasswordActivity.class);
                        // Request code 73 is not among the codes onActivityResult acts on, so
                        // returning from this screen only goes through the scan check.
                        startActivityForResult(intent, 73);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

            }
    }


    /**
     * Adds four tabs labelled "Tab 1" to "Tab 4" and links mTabLayout to mViewPager. If the tab
     * layout has not been laid out yet, the link is deferred to a layout listener that removes
     * itself after it first fires.
     */
    private void setupTablayout() {
        // Configure the TabLayout
        // Then check if the TabLayout is in a laid out state
        // If so, set up the tabs immediately
        // Otherwise add a layout change listener which is triggered once the layout
        // has happened. We then can add the tabs from there.
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Find ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mTabLayout.setupWithViewPager(mViewPager);

        TabLayout.Tab tab1 = mTabLayout.newTab().setText("Tab 1");
        TabLayout.Tab tab2 = mTabLayout.newTab().setText("Tab 2");
        TabLayout.Tab tab3 = mTabLayout.newTab().setText("Tab 3");
        TabLayout.Tab tab4 = mTabLayout.newTab().setText("Tab 4");
        mTabLayout.addTab(tab1);
        mTabLayout.addTab(tab2);
        mTabLayout.addTab(tab3);
        mTabLayout.addTab(tab4);

        // If the TabLayout has already been laid out, we can set up the view pager
        if (ViewCompat.isLaidOut(mTabLayout)) {
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            // Otherwise, we'll add a layout change listener so we can set up the
            // view pager when the TabLayout goes through a layout

            // This listener is attached to the tab layout, but we remove it in onLayoutChange...
            mTabLayout.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Now that the tab layout has been laid out, we're free to
                            // set up the view pager
                            mTabLayout.setupWithViewPager(mViewPager);

                            // Finally remove this layout listener
                            mTabLayout.removeOnLayoutChangeListener(this);
                        }
                    });
        }
    }

    /**
     * Swaps the content container to the fragment for a drawer item id, sets the title, and shows
     * the tab strip only for items that use it. Ids with no case only hide the tabs.
     */
    private void navigate(final int itemId) {

        // Read once here. The shippings, services and opportunities cases use it to choose between
        // the full fragment and its "No" fragment.
        String accessGUID = ((RMGM)this.getApplication()).getAccessGUID();

        // Hidden by default on every call. Only products, and logged-in shippings, services and
        // opportunities, turn it back on.
        mTabLayout.setVisibility(View.GONE);

        switch (itemId) {

            case R.id.drawer_item_news:

                setTitle(getResources().getString(R.string.app_name));
                mNewsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("mNewsFragment");
                if (mNewsFragment == null || !mNewsFragment.isAdded()) mNewsFragment = new NewsFragment();
                // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState,
                // for example when the delayed drawer runnable fires late. Such a transaction may
                // be lost on restore.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mNewsFragment, "mNewsFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_promotions:

                setTitle(getResources().getString(R.string.menu_promotions));
                mPromotionsFragment = (PromotionsFragment) getSupportFragmentManager().findFragmentByTag("mPromotionsFragment");
                if (mPromotionsFragment == null || !mPromotionsFragment.isAdded()) mPromotionsFragment = new PromotionsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mPromotionsFragment, "mPromotionsFragment").commitAllowingStateLoss();

                break;
            case R.id.drawer_item_products:
                setTitle(getResources().getString(R.string.menu_warehouse));

                // Show the tabs
                mTabLayout.setVisibility(View.VISIBLE);

                // Products, shippings, services, opportunities, calendar and evaluation always get
                // a new instance, so their fragments start fresh on each visit.
                mProductsFragment = new ProductsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mProductsFragment, "mProductsFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_catalog:
                setTitle(getResources().getString(R.string.menu_catalog));
                // The catalog, contact, cart and support cases reuse the instances prepared in
                // onCreate rather than looking them up again.
                getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mCatalogFragment, "mCatalogFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_shippings:
                setTitle(getResources().getString(R.string.menu_delivery));
                // Logged-in users get the tabbed full fragment. Otherwise the "No" fragment is
                // reused by tag when it is still added.
                if (accessGUID != null && !accessGUID.equals("")) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mShippingsFragment = new ShippingsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mShippingsFragment, "mShippingsFragment").commitAllowingStateLoss();
                }
                else {
                    mShippingsNoFragment = (ShippingsNoFragment) getSupportFragmentManager().findFragmentByTag("mShippingsNoFragment");
                    if (mShippingsNoFragment == null || !mShippingsNoFragment.isAdded())
                        mShippingsNoFragment = new ShippingsNoFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mShippingsNoFragment, "mShippingsNoFragment").commitAllowingStateLoss();
                }
                break;
            case R.id.drawer_item_services:
                setTitle(getResources().getString(R.string.menu_service));
                if (accessGUID != null && !accessGUID.equals("")) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mServicesFragment = new ServicesFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mServicesFragment, "mServicesFragment").commitAllowingStateLoss();
                }
                else {
                    mServicesNoFragment = (ServicesNoFragment) getSupportFragmentManager().findFragmentByTag("mServicesNoFragment");
                    if (mServicesNoFragment == null || !mServicesNoFragment.isAdded())
                        mServicesNoFragment = new ServicesNoFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mServicesNoFragment, "mServicesNoFragment").commitAllowingStateLoss();
                }
                break;
            case R.id.drawer_item_opportunities:
                setTitle(getResources().getString(R.string.menu_sales_opportunities));
                if (accessGUID != null && !accessGUID.equals("")) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mOpportunitiesFragment = new OpportunitiesFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mOpportunitiesFragment, "mOpportunitiesFragment").commitAllowingStateLoss();
                }
                else {
                    mOpportunitiesNoFragment = (OpportunitiesNoFragment) getSupportFragmentManager().findFragmentByTag("mOpportunitiesNoFragment");
                    if (mOpportunitiesNoFragment == null || !mOpportunitiesNoFragment.isAdded())
                        mOpportunitiesNoFragment = new OpportunitiesNoFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, mOpportunitiesNoFragment, "mOpportunitiesNoFragment")
                            .commitAllowingStateLoss();
                }
                break;
            case R.id.drawer_item_contact:
                setTitle(getResources().getString(R.string.menu_contact));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mContactFragment, "mContactFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_calendar:
                // The calendar title is the selected user's name rather than a string resource.
                setTitle(((RMGM)this.getApplication()).getSelectedUserName());
                mCalendarFragment = new CalendarFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mCalendarFragment, "mCalendarFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_cart:
                setTitle(getResources().getString(R.string.menu_cart));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mCartFragment, "mCartFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_item_support:
                setTitle(getResources().getString(R.string.menu_support));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mSupportFragment, "mSupportFragment").commitAllowingStateLoss();
                break;
            case R.id.drawer_sales_evaluation:
                setTitle(getResources().getString(R.string.label_sales_evaluation));
                mEvaluationFragment = new EvaluationFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mEvaluationFragment, "mEvaluationFragment").commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Chooses the screen from the login state. With a GUID it opens ConnectionActivity under code
     * 67; without one it opens LoginActivity under code 66. Both codes are handled in
     * onActivityResult.
     */
    public void login()
    {
        String accessGUID = ((RMGM)this.getApplication()).getAccessGUID();
        if (accessGUID != null && !accessGUID.equals("")) {

            Intent intent = new Intent(getBaseContext(), ConnectionActivity.class);
            startActivityForResult(intent, 67);

        } else {

            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivityForResult(intent, 66);

        }
    }

    public void search()
    {
        // Request code 1 is not one onActivityResult acts on, so nothing is refreshed when search
        // returns.
        Intent intent = new Intent(getBaseContext(), SearchActivity.class);
        startActivityForResult(intent, 1);

    }

    /**
     * Returning true marks the item as the selected one in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Highlight the selected item
        menuItem.setChecked(true);
        // Set next navigation item
        mNavItemId = menuItem.getItemId();
        // Close the navigation drawer
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Delay navigation to give drawer a chance to animate closed
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigate(menuItem.getItemId());
            }
        }, DRAWER_CLOSE_DELAY_MS);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the toolbar shows only what other
        // code adds.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon state in step with the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Passes the item to the drawer toggle, which opens or closes the drawer when it handles
        // the item.
        if (itemId == R.id.home) {
            return mDrawerToggle.onOptionsItemSelected(item);
        }

        // After search() the method carries on to the scan check and then the super call, rather
        // than returning true.
        if (itemId == R.id.action_search) {
            search();
        }

        if (itemId == R.id.action_scan) {
            StartScan(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * IntentIntegrator launches a barcode scanner app under its own request code. If none is
     * installed, it offers an install dialog whose confirm button gets the label set here. The
     * scan comes back through onActivityResult.
     */
    public void StartScan(View view)
    {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setButtonYes("Zainstaluj");
        integrator.initiateScan();

    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first; only a closed drawer lets the default back handling
        // finish the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown item so onCreate can restore it after recreation.
        outState.putInt(NAV_ITEM_ID, mNavItemId);
    }



    @Override public void onActivityResult(final int requestCode, final int resultCode,
                                           final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // parseActivityResult returns null for request codes that are not the integrator's.
            // Results from login, connection and calendar screens therefore reach the else branch.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().equals("")) {
                String itemCode = scanResult.getContents();

                // Codes prefixed with "artv" carry an article variant id
                String artvId = "";
                // Text that starts with "artv" is treated as an article variant id. "artv123"
                // gives artvId "123" and an empty item code; any other text stays the item code
                // with an empty artvId.
                if (itemCode.startsWith("artv")) {
                    artvId = itemCode.substring(4) ;
                    itemCode = "";
                }

                ((RMGM) this.getApplication()).setSelectedItemCode(itemCode);
                ((RMGM)this.getApplication()).setSelectedart_id("");
                ((RMGM) this.getApplication()).setSelectedartv_id(artvId);
                // Opens the article screen under request code 1, with the code also passed as an
                // extra.
                Intent intent1 = new Intent(getBaseContext(), ArticleActivity.class);
                intent1.putExtra("ItemCode", itemCode);
                startActivityForResult(intent1, 1);

            } else {

                // Login
                if (requestCode == 66) {

                    // With more than one entry in the BPS list the user picks a company first, and
                    // CompanyActivity returns under code 67, which finishes the refresh. Otherwise
                    // the labels and the current fragment are refreshed right away.
                    if (((RMGM) this.getApplication()).getAccessBPS() != null && ((RMGM) this.getApplication()).getAccessBPS().size() > 1) {
                        Intent intent1 = new Intent(getBaseContext(), CompanyActivity.class);
                        startActivityForResult(intent1, 67);
                    } else {
                        prepareLabels();
                        navigate(mNavItemId);
                    }
                }
                if (requestCode == 67) {
                    prepareLabels();
                    // A "Navigate" extra of 0 means no target. If the returned intent is null,
                    // getIntExtra throws, the catch leaves 0, and the current item is shown again.
                    int navigate = 0;
                    try {
                        navigate = intent.getIntExtra("Navigate",0);
                    } catch (Exception e) {
                    }
                    if (navigate !=0)
                    {
                        navigate(navigate);
                        // A target from the returned screen becomes the new mNavItemId, and the
                        // drawer is closed in case it was open.
                        mDrawerLayout.closeDrawers();
                        mNavItemId = navigate;
                    }
                    else {
                        navigate(mNavItemId);
                    }
                    // navigate does not touch the drawer's check state, so this loop checks the
                    // menu item whose id matches mNavItemId.
                    for (Integer menu = 0; menu < navigationView.getMenu().size(); menu++) {
                        if (navigationView.getMenu().getItem(menu).getItemId() == mNavItemId)
                        {
                            navigationView.getMenu().getItem(menu).setChecked(true);
                        }
                    }
                }
                if (requestCode == 80) {
                    // Code 80 always lands on the calendar and marks it checked in the drawer the
                    // same way.
                    mNavItemId = R.id.drawer_item_calendar;
                    navigate(mNavItemId);
                    for (Integer menu = 0; menu < navigationView.getMenu().size(); menu++) {
                        if (navigationView.getMenu().getItem(menu).getItemId() == mNavItemId)
                        {
                            navigationView.getMenu().getItem(menu).setChecked(true);
                        }
                    }
                }
            }

        } catch (Exception e){
            // Any exception in the handling above is shown as a long toast and passed to
            // RegisterMessage with level "fatal", so the activity stays open.
            Toast toast = Toast.makeText(getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            ((RMGM) this.getApplication()).RegisterMessage("fatal",e.getMessage());
        }
    }

    // Play Services availability is not checked; always reported as available
    private boolean checkPlayServices() {
        return true;
    }

}
