/*
 * Holds process-wide state for the app and sets up shared services when the process starts.
 * onCreate configures the upload library (namespace, logging, OkHttp transport, retry backoff) and
 * creates the notification channel used while files are sent and received. A single video caching
 * proxy is built lazily and handed out through the static getProxy. Most members are getter and
 * setter pairs that screens use to pass selections, search texts, filters and login values to each
 * other; these fields live only in memory and nothing here writes them to storage. SaveMessage,
 * SendMessage and RegisterMessage form a small queue that keeps a pending error or fatal message
 * in private preferences and then posts it to a remote endpoint.
 */
package pl.renmenia.rmgastromobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.Logger;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class RMGM extends Application {
    /**
     * Name of the private SharedPreferences file that queues messages; SaveMessage and SendMessage
     * both open it, and the message type is used as the key inside it.
     */
    public static final String ErrorPrefs = "ErrorPrefs";

    /**
     * Stays null until the first getProxy call, which creates it; that one instance is then reused
     * for the rest of the process.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Accepts any Context because it resolves the application context first, so an activity and a
     * service get the same proxy.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast succeeds only when this class is the app's registered Application; if another
        // Application class were registered, this line would throw ClassCastException.
        RMGM app = (RMGM) context.getApplicationContext();
        HttpProxyCacheServer result = app.proxy;
        // The proxy is created on the first call and stored, so later calls skip construction and
        // return the stored instance.
        if (result == null) {
            result = app.newProxy();
            app.proxy = result;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The namespace is set in Application.onCreate because that method runs before any
        // activity, service or receiver of the app is created, so it is in place before an upload
        // can start.
        UploadService.NAMESPACE = "pl.renmenia.rmgastromobile";
        // Sets the upload library's logging to debug level, so its log output is verbose.
        Logger.setLogLevel(Logger.LogLevel.DEBUG);

        // Uploads go through the OkHttp client from getOkHttpClient instead of the library's own
        // default stack, so its redirect, retry and timeout settings apply to every upload.
        UploadService.HTTP_STACK = new OkHttpStack(getOkHttpClient());

        // Each retry of a failed upload waits twice as long as the one before; for a first wait of
        // w, the following waits are 2w, then 4w, then 8w.
        UploadService.BACKOFF_MULTIPLIER = 2;

        // The channel must exist before the upload library posts its progress notifications on
        // Android 8 and later, so it is created here at startup.
        initChannels(this);
    }

    /**
     * Builds a new client on each call, but onCreate calls it only once. The client follows
     * redirects, including switches between http and https, and retries after connection failures.
     * It allows 15 seconds to connect and 30 seconds for each read and each write, and it has no
     * response cache.
     */
    private OkHttpClient getOkHttpClient() {
        // customize the instance of OkHttpClient and return it
        return new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(null)
                .build();
    }

    /**
     * Passes the application itself as the context, so the proxy is not tied to the lifetime of
     * any activity.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    /**
     * Shared selection and search state starts here. Fields without an initializer start as null
     * and fields with one start as empty strings or zero, so callers must allow for null in the
     * first group.
     */
    private ArrayList<HashMap<String, String>> searchList;
    private String SearchQuery;

    private String SelectedItemCode;
    private String Selectedart_id;
    private String Selectedartv_id;

    private int SelectedMenuPosition;

    private String AccessLogin;
    private String AccessGUID;
    private String selectTechnicianAccess;
    private String LastGUID;
    private String AccessGCMToken;
    private ArrayList<HashMap<String, String>> AccessBPS;
    private ArrayList<HashMap<String, String>> AccessTechnicans;
    private String AccessSelectedCardName;
    private String AccessSelectedCardCode;
    private String AccessSelectedCntctCode;

    private String SelectedCourier;
    private String SelectedWaybill;
    private String SelectedCallId;

    /**
     * Shipping, services and products search texts start empty and filters start at 0, so a screen
     * that reads them before any write gets no null.
     */
    private String ShippingSearchQuery = "";
    private Integer ShippingFilterQuery = 0;

    private String ServicesSearchQuery = "";
    private String ProductsSearchQuery = "";
    private Integer ServicesFilterQuery = 0;

    /**
     * Boxed Integer counters and filters can be set back to null through their setters, even
     * though each one starts at 0 here.
     */
    private Integer PromotionsCount = 0;

    private Calendar FirstDate;

    private String PhoneCountry;
    private String SelectedCountry;

    private String SelectedUser;
    private String SelectedUserName = "";
    private String SelectedCenter = "";

    private String SelectedSalePerson = "";
    /**
     * A screen that reads this before any setter call gets 3.
     */
    private int NumberOfVisibleDays = 3;
    private String SelectedStatusName = "";

    private String SelectedBox = "";
    private String ItemsSearchQuery = "";
    private String ItemsBoxList;

    private String SelectedPrinter;

    private ArrayList<HashMap<String, String>> DocumentPositions;
    private ArrayList<HashMap<String, String>> DocumentAllocations;

    /**
     * The company credentials are kept as plain String fields in memory. They are null until a
     * caller sets them.
     */
    private String CompanyUsername;
    private String CompanyPassword;

    private String BusinessPartnerListFilterQuery = "";
    private String BusinessPartnerListSearchQuery = "";
    /**
     * Starts at 2 rather than 0, unlike the other filter values in this class.
     */
    private Integer BusinessPartnerListFilterId = 2;

    /**
     * Starts as true, so the first read of this flag reports that a refresh is needed.
     */
    private boolean BusinessPartnerItemRefresh = true;
    private String BusinessPartnerListUpdatedServiceId = "";

    /**
     * Paging starts at page 0 with the clear flag off.
     */
    private int ItemsCurrentPage = 0;
    private boolean ItemsClearPage = false;

    /**
     * These session strings start empty rather than null, so equals checks against them need no
     * null test.
     */
    private String ServerVersion = "";
    private String PasswordChangeNecessary = "";
    private String ActiveFile = "";
    private String AccessLevel = "";

    private Integer OpportunitiesFilterQuery = 0;
    private String OpportunitiesSearchQuery = "";
    private String SelectedStepName = "";

    /**
     * StartClgCode is declared below its accessors and starts at 0.
     */
    public long getStartClgCode() {
        return StartClgCode;
    }

    public void setStartClgCode(long startClgCode) {
        StartClgCode = startClgCode;
    }

    private long StartClgCode = 0;

    public ArrayList<HashMap<String, String>> getSearchList() {
        return searchList;
    }

    public void setSearchList(ArrayList<HashMap<String, String>> searchList) {
        this.searchList = searchList;
    }

    public String getSearchQuery() {
        return SearchQuery;
    }

    public void setSearchQuery(String SearchQuery) {
        this.SearchQuery = SearchQuery;
    }

    public String getSelectedItemCode() {
        return SelectedItemCode;
    }

    public void setSelectedItemCode(String SelectedItemCode) {
        this.SelectedItemCode = SelectedItemCode;
    }

    public String getSelectedart_id() {
        return Selectedart_id;
    }

    public void setSelectedart_id(String Selectedart_id) {
        this.Selectedart_id = Selectedart_id;
    }

    public String getSelectedartv_id() {
        return Selectedartv_id;
    }

    public void setSelectedartv_id(String Selectedartv_id) {
        this.Selectedartv_id = Selectedartv_id;
    }

    public int getSelectedMenuPosition() {
        return SelectedMenuPosition;
    }

    public void setSelectedMenuPosition(int SelectedMenuPosition) {
        this.SelectedMenuPosition = SelectedMenuPosition;
    }

    public String getAccessLogin() {
        return AccessLogin;
    }

    public void setAccessLogin(String AccessLogin) {
        this.AccessLogin = AccessLogin;
    }

    public String getAccessGUID() {
        return AccessGUID;
    }

    public void setAccessGUID(String AccessGUID) {
        this.AccessGUID = AccessGUID;
    }

    public String getselectTechnicianAccess() {
        return selectTechnicianAccess;
    }

    public void setselectTechnicianAccess(String selectTechnicianAccess) {
        this.selectTechnicianAccess = selectTechnicianAccess;
    }

    public String getLastGUID() {
        return LastGUID;
    }

    public void setLastGUID(String LastGUID) {
        this.LastGUID = LastGUID;
    }

    public String getAccessGCMToken() {
        return AccessGCMToken;
    }

    public void setAccessGCMToken(String AccessGCMToken) {
        this.AccessGCMToken = AccessGCMToken;
    }

    public ArrayList<HashMap<String, String>> getAccessBPS() {
        return AccessBPS;
    }

    public void setAccessBPS(ArrayList<HashMap<String, String>> AccessBPS) {
        this.AccessBPS = AccessBPS;
    }

    public ArrayList<HashMap<String, String>> getAccessTechnicans() {
        return AccessTechnicans;
    }

    public void setAccessTechnicans(ArrayList<HashMap<String, String>> AccessTechnicans) {
        this.AccessTechnicans = AccessTechnicans;
    }

    public String getAccessSelectedCardName() {
        return AccessSelectedCardName;
    }

    public void setAccessSelectedCardName(String AccessSelectedCardName) {
        this.AccessSelectedCardName = AccessSelectedCardName;
    }

    public String getAccessSelectedCardCode() {
        return AccessSelectedCardCode;
    }

    public void setAccessSelectedCardCode(String AccessSelectedCardCode) {
        this.AccessSelectedCardCode = AccessSelectedCardCode;
    }

    public String getAccessSelectedCntctCode() {
        return AccessSelectedCntctCode;
    }

    public void setAccessSelectedCntctCode(String AccessSelectedCntctCode) {
        this.AccessSelectedCntctCode = AccessSelectedCntctCode;
    }

    public String getSelectedCourier() {
        return SelectedCourier;
    }

    public void setSelectedCourier(String SelectedCourier) {
        this.SelectedCourier = SelectedCourier;
    }

    public String getSelectedWaybill() {
        return SelectedWaybill;
    }

    public void setSelectedWaybill(String SelectedWaybill) {
        this.SelectedWaybill = SelectedWaybill;
    }

    public String getSelectedCallId() {
        return SelectedCallId;
    }

    public void setSelectedCallId(String SelectedCallId) {
        this.SelectedCallId = SelectedCallId;
    }

    public String getShippingSearchQuery() {
        return ShippingSearchQuery;
    }

    public void setShippingSearchQuery(String ShippingSearchQuery) {
        this.ShippingSearchQuery = ShippingSearchQuery;
    }

    public Integer getShippingFilterQuery() {
        return ShippingFilterQuery;
    }

    public void setShippingFilterQuery(Integer ShippingFilterQuery) {
        this.ShippingFilterQuery = ShippingFilterQuery;
    }

    public String getServicesSearchQuery() {
        return ServicesSearchQuery;
    }

    public void setServicesSearchQuery(String ServicesSearchQuery) {
        this.ServicesSearchQuery = ServicesSearchQuery;
    }

    public String getProductsSearchQuery() {
        return ProductsSearchQuery;
    }

    public void setProductsSearchQuery(String ProductsSearchQuery) {
        this.ProductsSearchQuery = ProductsSearchQuery;
    }

    public Integer getServicesFilterQuery() {
        return ServicesFilterQuery;
    }

    public void setServicesFilterQuery(Integer ServicesFilterQuery) {
        this.ServicesFilterQuery = ServicesFilterQuery;
    }

    public Integer getPromotionsCount() {
        return PromotionsCount;
    }

    public void setPromotionsCount(Integer PromotionsCount) {
        this.PromotionsCount = PromotionsCount;
    }

    public Calendar getFirstDate() {
        return FirstDate;
    }

    public void setFirstDate(Calendar FirstDate) {
        this.FirstDate = FirstDate;
    }

    public String getPhoneCountry() {
        return PhoneCountry;
    }

    public void setPhoneCountry(String PhoneCountry) {
        this.PhoneCountry = PhoneCountry;
    }

    public String getSelectedCountry() {
        return SelectedCountry;
    }

    public void setSelectedCountry(String SelectedCountry) {
        this.SelectedCountry = SelectedCountry;
    }

    public String getSelectedUser() {
        return SelectedUser;
    }

    public void setSelectedUser(String SelectedUser) {
        this.SelectedUser = SelectedUser;
    }

    public String getSelectedUserName() {
        return SelectedUserName;
    }

    public void setSelectedUserName(String SelectedUserName) {
        this.SelectedUserName = SelectedUserName;
    }

    public String getSelectedCenter() {
        return SelectedCenter;
    }

    public void setSelectedCenter(String SelectedCenter) {
        this.SelectedCenter = SelectedCenter;
    }

    public String getSelectedSalePerson() {
        return SelectedSalePerson;
    }

    public void setSelectedSalePerson(String SelectedSalePerson) {
        this.SelectedSalePerson = SelectedSalePerson;
    }

    public int getNumberOfVisibleDays() {
        return NumberOfVisibleDays;
    }

    public void setNumberOfVisibleDays(int NumberOfVisibleDays) {
        this.NumberOfVisibleDays = NumberOfVisibleDays;
    }

    public String getSelectedStatusName() {
        return SelectedStatusName;
    }

    public void setSelectedStatusName(String SelectedStatusName) {
        this.SelectedStatusName = SelectedStatusName;
    }

    public String getSelectedBox() {
        return SelectedBox;
    }

    public void setSelectedBox(String SelectedBox) {
        this.SelectedBox = SelectedBox;
    }

    public String getItemsSearchQuery() {
        return ItemsSearchQuery;
    }

    public void setItemsSearchQuery(String ItemsSearchQuery) {
        this.ItemsSearchQuery = ItemsSearchQuery;
    }

    public String getItemsBoxList() {
        return ItemsBoxList;
    }

    public void setItemsBoxList(String ItemsBoxList) {
        this.ItemsBoxList = ItemsBoxList;
    }

    public String getSelectedPrinter() {
        return SelectedPrinter;
    }

    public void setSelectedPrinter(String SelectedPrinter) {
        this.SelectedPrinter = SelectedPrinter;
    }

    public ArrayList<HashMap<String, String>> getDocumentPositions() {
        return DocumentPositions;
    }

    public void setDocumentPositions(ArrayList<HashMap<String, String>> DocumentPositions) {
        this.DocumentPositions = DocumentPositions;
    }

    public ArrayList<HashMap<String, String>> getDocumentAllocations() {
        return DocumentAllocations;
    }

    public void setDocumentAllocations(ArrayList<HashMap<String, String>> DocumentAllocations) {
        this.DocumentAllocations = DocumentAllocations;
    }

    public String getCompanyUsername() {
        return CompanyUsername;
    }

    public void setCompanyUsername(String CompanyUsername) {
        this.CompanyUsername = CompanyUsername;
    }

    public String getCompanyPassword() {
        return CompanyPassword;
    }

    public void setCompanyPassword(String CompanyPassword) {
        this.CompanyPassword = CompanyPassword;
    }

    public String getBusinessPartnerListFilterQuery() {
        return BusinessPartnerListFilterQuery;
    }

    public void setBusinessPartnerListFilterQuery(String BusinessPartnerListFilterQuery) {
        this.BusinessPartnerListFilterQuery = BusinessPartnerListFilterQuery;
    }

    public String getBusinessPartnerListSearchQuery() {
        return BusinessPartnerListSearchQuery;
    }

    public void setBusinessPartnerListSearchQuery(String BusinessPartnerListSearchQuery) {
        this.BusinessPartnerListSearchQuery = BusinessPartnerListSearchQuery;
    }

    public Integer getBusinessPartnerListFilterId() {
        return BusinessPartnerListFilterId;
    }

    public void setBusinessPartnerListFilterId(Integer BusinessPartnerListFilterId) {
        this.BusinessPartnerListFilterId = BusinessPartnerListFilterId;
    }

    public boolean getBusinessPartnerItemRefresh() {
        return BusinessPartnerItemRefresh;
    }

    public void setBusinessPartnerItemRefresh(boolean BusinessPartnerItemRefresh) {
        this.BusinessPartnerItemRefresh = BusinessPartnerItemRefresh;
    }

    public String getBusinessPartnerListUpdatedServiceId() {
        return BusinessPartnerListUpdatedServiceId;
    }

    public void setBusinessPartnerListUpdatedServiceId(String BusinessPartnerListUpdatedServiceId) {
        this.BusinessPartnerListUpdatedServiceId = BusinessPartnerListUpdatedServiceId;
    }

    public int getItemsCurrentPage() {
        return ItemsCurrentPage;
    }

    public void setItemsCurrentPage(int ItemsCurrentPage) {
        this.ItemsCurrentPage = ItemsCurrentPage;
    }

    public boolean getItemsClearPage() {
        return ItemsClearPage;
    }

    public void setItemsClearPage(boolean ItemsClearPage) {
        this.ItemsClearPage = ItemsClearPage;
    }

    public String getServerVersion() {
        return ServerVersion;
    }

    public void setServerVersion(String ServerVersion) {
        this.ServerVersion = ServerVersion;
    }

    public String getPasswordChangeNecessary() {
        return PasswordChangeNecessary;
    }

    public void setPasswordChangeNecessary(String PasswordChangeNecessary) {
        this.PasswordChangeNecessary = PasswordChangeNecessary;
    }

    public String getActiveFile() {
        return ActiveFile;
    }

    public void setActiveFile(String ActiveFile) {
        this.ActiveFile = ActiveFile;
    }

    public String getAccessLevel() {
        return AccessLevel;
    }

    public void setAccessLevel(String AccessLevel) {
        this.AccessLevel = AccessLevel;
    }

    public Integer getOpportunitiesFilterQuery() {
        return OpportunitiesFilterQuery;
    }

    public void setOpportunitiesFilterQuery(Integer OpportunitiesFilterQuery) {
        this.OpportunitiesFilterQuery = OpportunitiesFilterQuery;
    }

    public String getOpportunitiesSearchQuery() {
        return OpportunitiesSearchQuery;
    }

    public void setOpportunitiesSearchQuery(String OpportunitiesSearchQuery) {
        this.OpportunitiesSearchQuery = OpportunitiesSearchQuery;
    }

    public String getSelectedStepName() {
        return SelectedStepName;
    }

    public void setSelectedStepName(String SelectedStepName) {
        this.SelectedStepName = SelectedStepName;
    }

    /**
     * Stores the message under its type as the key, so a later message of the same type replaces
     * an earlier one. apply writes the change to disk in the background, but later reads in this
     * process already see it.
     */
    public void SaveMessage(String type, String message){
        SharedPreferences error_prefs = getSharedPreferences(RMGM.ErrorPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = error_prefs.edit();
        editor.putString(type, message);
        editor.apply();
    }

    /**
     * Sends at most one message per call. When a fatal message is stored, it wins over a plain
     * error, and the error is dropped because both keys are cleared afterwards. For example, error
     * "A" with an empty fatal sends type error with "A". Error "A" with fatal "B" sends only type
     * fatal with "B".
     */
    public void SendMessage(){
        SharedPreferences error_prefs = getSharedPreferences(RMGM.ErrorPrefs, Context.MODE_PRIVATE);
        // A missing key gives an empty string, which the checks below treat as "nothing stored".
        String message = error_prefs.getString("error", "");
        String type = "";

        if (!message.equals("")) {
            type = "error";
        }

        // a stored fatal message takes precedence over a plain error
        String fatal = error_prefs.getString("fatal", "");
        if (!fatal.equals("")) {
            message = fatal;
            type = "fatal";
        }

        // An empty message means neither key held text, so nothing is sent and the preferences
        // stay as they are.
        if (!message.equals("")) {
            // The task gets this application as its delegate and is then started with the endpoint
            // followed by key/value pairs: the login, the message type and the message text.
            RequestTask serviceTask = new RequestTask();
            serviceTask.delegateRMGM = RMGM.this;
            serviceTask.execute(
                    "https://api.vendor.example/app_message.php",
                    "login", AccessLogin,
                    "type", type,
                    "message", message);

            // Both keys are emptied right after the request is started, without waiting for its
            // outcome, so the next SendMessage call will not send this message again.
            SharedPreferences.Editor editor = error_prefs.edit();
            editor.putString("error", "");
            editor.putString("fatal", "");
            editor.apply();
        }
    }

    /**
     * Saves first so that SendMessage reads the new entry. Any type can be saved, but SendMessage
     * only reads "error" and "fatal". A call with another type stores that entry and still sends
     * whatever error or fatal message is pending.
     */
    public void RegisterMessage(String type, String message) {
        SaveMessage(type, message);
        SendMessage();
    }

    /**
     * The year, month and rule filters are strings declared below their accessors and start as
     * null.
     */
    public String getFilterYear() {
        return FilterYear;
    }

    public void setFilterYear(String FilterYear) { this.FilterYear = FilterYear; }
    public String getFilterMonth() {
        return FilterMonth;
    }

    public void setFilterMonth(String FilterMonth) {
        this.FilterMonth = FilterMonth;
    }
    public String getFilterRule() {
        return FilterRule;
    }

    public void setFilterRule(String FilterRule) {
        this.FilterRule = FilterRule;
    }

    private String FilterYear;
    private String FilterMonth;
    private String FilterRule;

    /**
     * Notification channels exist only from Android 8 (API 26), so on older versions the method
     * returns at once and notifications are posted without a channel.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Uses the Context passed in rather than this object, but onCreate passes the application
        // itself.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications must use this exact id to land in this channel. The name and description
        // are the texts users see in system settings, and default importance is applied the first
        // time the channel is created.
        NotificationChannel fileTrensferChannel = new NotificationChannel("FileTrensfer", "Przesyłanie plików", NotificationManager.IMPORTANCE_DEFAULT);
        fileTrensferChannel.setDescription("Wiadomości wyświetlane podczas wysyłania i pobierania plików");
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every start keeps a single channel.
        notificationManager.createNotificationChannel(fileTrensferChannel);
    }
}
