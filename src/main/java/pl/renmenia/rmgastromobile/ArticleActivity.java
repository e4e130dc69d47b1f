/*
 * Loads one article from a remote endpoint, shows its fields, lists and warehouse availability,
 * and lets the user download attachments or open linked articles. onCreate wires the views and
 * listeners and calls getItem, which picks the request parameters and starts a RequestTask with
 * this activity as its delegate. The XML reply is handled by AsyncTaskResponse, which fills the
 * labels and refills four public lists; the inner adapters read those lists by position. The open
 * or closed state of each section is kept in the activity's preferences and applied again after
 * every response. Attachment downloads run in DownloadService, and DownloadReceiver turns its
 * progress reports into a notification and opens the finished file.
 */
package pl.renmenia.rmgastromobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleActivity extends AppCompatActivity {
    /**
     * Article code passed in the starting intent; when it is non-empty, getItem looks the article
     * up by this code instead of by artv_id.
     */
    private String ItemCode = "";
    /**
     * Both ids start from the application object's selection and are overwritten with the values
     * from the server reply, which AsyncTaskResponse then uses to build the image address.
     */
    private String art_id = "";
    private String artv_id = "";

    /**
     * Each entry is one XML record, keyed by the KEY_ tag names. AsyncTaskResponse clears and
     * refills these lists, and the adapters index them by row position, so a list and its adapter
     * must be rebuilt together.
     */
    public ArrayList<HashMap<String, String>> attachmentsItems = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> parametersItems = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> linksItems = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> availabilityItems = new ArrayList<HashMap<String, String>>();

    private RequestOptions glideOptions;

    /**
     * Set by each attachment click and cleared by DownloadReceiver once a download reaches 100, so
     * only a completion that follows a click opens the file on its own.
     */
    private boolean InDownload = false;
    /**
     * Incremented before each download (first click uses 1, second uses 2), then sent to
     * DownloadService and used as the notification id, so each download updates its own
     * notification.
     */
    private int DownloadID = 0;

    /**
     * Each constant is both an XML tag name read from the reply and the key under which its text
     * is stored in the list maps; KEY_name, KEY_code and KEY_itemcode are reused across several
     * record types.
     */
    static final String KEY_code = "code";
    static final String KEY_name = "name";
    static final String KEY_description = "description";
    static final String KEY_pricenet = "pricenet";
    static final String KEY_pricegross = "pricegross";
    static final String KEY_itemcode = "itemcode";
    static final String KEY_art_id = "art_id";
    static final String KEY_artv_id = "artv_id";
    static final String KEY_isprice = "isprice";

    /**
     * Tags for the discounted prices, shown in mSectionDiscount only when an access GUID is set.
     */
    static final String KEY_discount = "discount";
    static final String KEY_pricedisnet = "pricedisnet";
    static final String KEY_pricedisgross = "pricedisgross";


    static final String KEY_attachments= "attachments";
    static final String KEY_attachment = "attachment";
    static final String KEY_att_id = "att_id";
    static final String KEY_attt_id = "attt_id";
    static final String KEY_sizestring = "sizestring";

    static final String KEY_attribute = "attribute";
    static final String KEY_value = "value";

    static final String KEY_link = "link";

    /**
     * Tags of each warehouse record that feeds the availability spinner.
     */
    static final String KEY_warehouse = "warehouse";
    static final String KEY_whscode = "whscode";
    static final String KEY_whsname = "whsname";
    static final String KEY_forsale = "forsale";
    static final String KEY_availability = "availability";
    static final String KEY_deliverydate = "deliverydate";

    CoordinatorLayout mCoordinatorLayout;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    ImageView mImageView;
    NestedScrollView mNestedScrollView;
    ListView mAttachmentsPanel;
    ListView mParametersPanel;
    ListView mLinksPanel;
    ImageView mexpand_availability_image;
    LinearLayout mexpand_availability_section;
    RelativeLayout mexpand_availability_button;
    private SharedPreferences sharedPref;
    LinearLayout mexpand_price_section;
    CardView mcard_view_price;
    RelativeLayout mexpand_price_button;
    ImageView mexpand_price_image;
    LinearLayout mexpand_parameters_section;
    RelativeLayout mexpand_parameters_button;
    ImageView mexpand_parameters_image;
    LinearLayout mexpand_attachments_section;
    RelativeLayout mexpand_attachments_button;
    ImageView mexpand_attachments_image;
    LinearLayout mexpand_description_section;
    RelativeLayout mexpand_description_button;
    ImageView mexpand_description_image;
    LinearLayout mexpand_links_section;
    RelativeLayout mexpand_links_button;
    ImageView mexpand_links_image;
    Spinner mspinner_availability;

    TextView mlabel_code;
    TextView mlabel_name;
    WebView mlabel_description;
    TextView mlabel_pricenet;
    TextView mlabel_pricegross;
    TextView mlabel_itemcode;
    TextView mlabel_art_id;
    TextView mlabel_artv_id;

    /**
     * Shown only when an access GUID exists, the same condition under which getItem sends the GUID
     * and card code.
     */
    LinearLayout mSectionDiscount;
    TextView mlabel_discount;
    TextView mlabel_pricedisnet;
    TextView mlabel_pricedisgross;


    /**
     * Set by each attachment click and read by DownloadReceiver, which posts every progress update
     * through the most recently created builder.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;


    /**
     * Runs once per screen: it sets up the toolbar, starts the asynchronous article request, then
     * attaches list and section listeners. The sections are filled later, when the reply reaches
     * AsyncTaskResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        ButterKnife.bind(this);

        // Linked articles are opened through this extra (see ShowSelectedItem); the two ids come
        // from the application object and are used when no code is given.
        ItemCode = getIntent().getStringExtra("ItemCode");
        art_id = ((RMGM) this.getApplication()).getSelectedart_id();
        artv_id = ((RMGM) this.getApplication()).getSelectedartv_id();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        glideOptions =  new RequestOptions().fitCenter();

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button only shows a confirmation snackbar whose action shows a second, shorter
        // snackbar; neither handler changes any list or contacts the server.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Snackbar snackbar = Snackbar.make(view, "Dodano do koszyka", Snackbar.LENGTH_LONG)
                        .setAction("Anuluj", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Snackbar snackbarUndo = Snackbar.make(view, "Cofnięto dodawanie", Snackbar.LENGTH_SHORT);
                                TextView textView = (TextView) snackbarUndo.getView().findViewById(android.support.design.R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                                snackbarUndo.show();
                            }
                        });
                TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                snackbar.show();
            }
        });

        setSupportActionBar(toolbar);

        // The back arrow is tinted with the primary text color before it is set, so it matches the
        // collapsed title color set below.
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_arrow_back_white_24dp);
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getBaseContext(), R.color.textColor));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

        // Consume all touches on the collapsing toolbar
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // getItem only starts the request; the lists stay empty until the reply arrives, so the
        // listeners below can be attached afterwards without depending on data.
        getItem();



        // Tapping an attachment starts a background download and creates a notification that
        // DownloadReceiver later updates.
        mAttachmentsPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = new HashMap<String, String>();
                // Row positions map one-to-one onto attachmentsItems because AdapterAttachments is
                // built with exactly one row per list entry.
                item = attachmentsItems.get(position);

                Toast.makeText(getApplicationContext(), getString(R.string.label_started_downloading)+" "+ item.get("name").toString(), Toast.LENGTH_LONG).show();
                // Tells DownloadReceiver to open the file when this download finishes.
                InDownload = true;

                Intent downloadIntent =  new Intent(getBaseContext(), DownloadService.class);
                downloadIntent.putExtra("url", "https://api.shop.example/Mobile_File.php?att_id="+item.get("att_id").toString());
                downloadIntent.putExtra("output" , item.get("name").toString());
                // The id is taken after incrementing, so the first download uses 1 and the
                // receiver's fallback value 0 is never a real download.
                DownloadID++;
                downloadIntent.putExtra("downloadID" ,DownloadID);
                // The Handler is created on the UI thread that runs this click, so onReceiveResult
                // runs there too and may touch views and notifications.
                downloadIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(downloadIntent);

                // The manager and builder are kept in fields so DownloadReceiver can post progress
                // to the same notification.
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mBuilder = new NotificationCompat.Builder(getBaseContext(), "channel_download");
                mBuilder.setContentTitle(item.get("name").toString())
                        .setContentText(getString( R.string.label_downloading_in_progress))
                        .setSmallIcon(R.mipmap.ic_file_download_white_24dp);

                // Progress starts at 0 of 100, the scale DownloadReceiver uses when it checks for
                // completion.
                mBuilder.setProgress(100, 0, false);

                // From Android O on, a notification is only shown once its channel exists, so the
                // channel is created before the first notify call; creating an existing channel
                // again does no harm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getString(R.string.channel_download);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel("channel_download", name, importance);
                    mNotifyManager.createNotificationChannel(mChannel);
                }

                // Posting under DownloadID lets later updates with the same id replace this
                // notification instead of adding new ones.
                mNotifyManager.notify(DownloadID, mBuilder.build());
            }
        });

        // A linked article opens as a new ArticleActivity through ShowSelectedItem.
        mLinksPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowSelectedItem(position);
            }
        });

        // The discount section is hidden for anonymous use, matching getItem, which sends the GUID
        // and card code only when a GUID is present.
        String AccessGUID = ((RMGM) this.getApplication()).getAccessGUID();
        if(AccessGUID != null && AccessGUID != "")
        {
            mSectionDiscount.setVisibility(View.VISIBLE);
        }else{
            mSectionDiscount.setVisibility(View.GONE);
        }

        mexpand_price_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_price_section.getVisibility()==View.VISIBLE){
                    mexpand_price_section.setVisibility(View.GONE);
                    mexpand_price_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
                }else {
                    mexpand_price_section.setVisibility(View.VISIBLE);
                    mexpand_price_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
                }
            }
        });

        // Every Expand method and AsyncTaskResponse read sharedPref, so it has to be set before
        // the first of them runs; getPreferences gives a private file shared by all instances of
        // this activity.
        sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Clicks go through ExpandPrices so the new state is also saved, and the next article
        // opens the same way.
        mexpand_price_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_price_section.getVisibility()==View.VISIBLE){
                    ExpandPrices(false);
                }else {
                    ExpandPrices(true);
                }
            }
        });

        // The other section headers toggle the same way: the current visibility decides the new
        // state, and the Expand method both applies and saves it.
        mexpand_attachments_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_attachments_section.getVisibility()==View.VISIBLE){
                    ExpandAttachments(false);
                }else {
                    ExpandAttachments(true);
                }
            }
        });

        mexpand_parameters_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_parameters_section.getVisibility()==View.VISIBLE){
                    ExpandParameters(false);
                }else {
                    ExpandParameters(true);
                }
            }
        });

        mexpand_links_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_links_section.getVisibility()==View.VISIBLE){
                    ExpandLinks(false);
                }else {
                    ExpandLinks(true);
                }
            }
        });

        mexpand_description_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_description_section.getVisibility()==View.VISIBLE){
                    ExpandDescription(false);
                }else {
                    ExpandDescription(true);
                }
            }
        });

        mexpand_availability_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mexpand_availability_section.getVisibility()==View.VISIBLE){
                    ExpandAvailability(false);
                }else {
                    ExpandAvailability(true);
                }
            }
        });
    }

    /**
     * Builds the request as an array: the endpoint first, then alternating parameter names and
     * values. The lookup is by ItemCode when it is set, otherwise by artv_id; when both are empty
     * no request is sent and the screen keeps its empty layout.
     */
    private void getItem(){
        RequestTask task = new RequestTask();
        task.delegateArticleActivity = this;

        // The GUID and card code are sent only together and only when a GUID exists, so anonymous
        // requests carry just the country and the article key.
        String access_GUID = ((RMGM) this.getApplication()).getAccessGUID();
        String SelectedCardCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();
        // A non-empty ItemCode wins, so a linked article opened by code ignores the ids held by
        // the application object.
        if (!(ItemCode.equals(""))) {
            if (access_GUID != null && access_GUID != "") {
                task.execute(new String[]{"https://api.shop.example/Mobile_ArticleActivity.php",
                        "SelectedCountry", SelectedCountry,
                        "ItemCode", ItemCode,
                        "GUID", access_GUID,
                        "CardCode", SelectedCardCode});
            } else {
                task.execute(new String[]{"https://api.shop.example/Mobile_ArticleActivity.php",
                        "SelectedCountry", SelectedCountry,
                        "ItemCode", ItemCode});
            }
        } else {
            // Fallback when no code came in the intent: the variant id chosen elsewhere in the
            // app.
            if (!(artv_id.equals(""))) {
                if (access_GUID != null && access_GUID != "") {
                    task.execute(new String[]{"https://api.shop.example/Mobile_ArticleActivity.php",
                            "SelectedCountry", SelectedCountry,
                            "artv_id", artv_id,
                            "GUID", access_GUID,
                            "CardCode", SelectedCardCode});

                } else {
                    task.execute(new String[]{"https://api.shop.example/Mobile_ArticleActivity.php",
                            "SelectedCountry", SelectedCountry,
                            "artv_id", artv_id});
                }
            }
        }
    }

    /**
     * Handles the reply XML. An empty string gives the no-response message; a document with other
     * than exactly one response element gives the incorrect-response message; a response with no
     * item gives the no-data message. Whatever the outcome, the adapters, image and section states
     * are refreshed afterwards. When parsing returns null no message is set at all.
     */
    public void AsyncTaskResponse(String xml){
        String AlertMessage = "";
        // An empty reply skips all parsing, so the lists keep their previous content when the
        // adapters are rebuilt below.
        if(!xml.equals("")) {
            Document doc = XMLHelper.getDomElement(xml);
            if(doc != null) {

                NodeList responseNodeList = doc.getElementsByTagName("response");
                // Exactly one response element is required; zero or two both count as an incorrect
                // reply.
                if(responseNodeList.getLength() == 1){
                    NodeList nl;
                    nl = doc.getElementsByTagName("item");
                    // The attachment, parameter, link and warehouse lists are refreshed only
                    // inside this branch, so a reply without any item leaves them as they were.
                    if (nl.getLength() > 0) {

                        // Each item writes into the same labels, so with several items the last
                        // one's values remain on screen.
                        for (int j = 0; j < nl.getLength(); j++) {

                            Element e = (Element) nl.item(j);

                            Element element;

                            // item(0) takes the first element with that tag anywhere below the
                            // item; the code is also used as the collapsing toolbar title.
                            element = (Element) e.getElementsByTagName(KEY_code).item(0);
                            mlabel_code.setText(XMLHelper.getCharacterDataFromElement(element));
                            mCollapsingToolbarLayout.setTitle(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_name).item(0);
                            mlabel_name.setText(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_description).item(0);
                            // The description is treated as HTML and rendered in a WebView rather
                            // than a TextView.
                            mlabel_description.loadData(XMLHelper.getCharacterDataFromElement(element), "text/html; charset=UTF-8", null);

                            element = (Element) e.getElementsByTagName(KEY_pricenet).item(0);
                            mlabel_pricenet.setText(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_pricegross).item(0);
                            mlabel_pricegross.setText(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_itemcode).item(0);
                            mlabel_itemcode.setText(XMLHelper.getCharacterDataFromElement(element));

                            // Storing the returned ids makes the image request below use the
                            // server's ids rather than the ones held by the application object.
                            element = (Element) e.getElementsByTagName(KEY_art_id).item(0);
                            mlabel_art_id.setText(XMLHelper.getCharacterDataFromElement(element));
                            art_id = XMLHelper.getCharacterDataFromElement(element);

                            element = (Element) e.getElementsByTagName(KEY_artv_id).item(0);
                            mlabel_artv_id.setText(XMLHelper.getCharacterDataFromElement(element));
                            artv_id = XMLHelper.getCharacterDataFromElement(element);

                            element = (Element) e.getElementsByTagName(KEY_discount).item(0);
                            mlabel_discount.setText(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_pricedisnet).item(0);
                            mlabel_pricedisnet.setText(XMLHelper.getCharacterDataFromElement(element));

                            element = (Element) e.getElementsByTagName(KEY_pricedisgross).item(0);
                            mlabel_pricedisgross.setText(XMLHelper.getCharacterDataFromElement(element));

                            // Only the exact value "N" hides the price card; any other text,
                            // including an empty one, shows it.
                            element = (Element) e.getElementsByTagName(KEY_isprice).item(0);
                            if(XMLHelper.getCharacterDataFromElement(element).equals("N"))
                                mcard_view_price.setVisibility(View.GONE);
                            else{
                                mcard_view_price.setVisibility(View.VISIBLE);
                            }
                        }
                        // Cleared before refilling so a second reply replaces the entries instead
                        // of adding to them; the tag search covers the whole document, not just
                        // the item.
                        attachmentsItems.clear();
                        nl = doc.getElementsByTagName(KEY_attachment);
                        if (nl.getLength() > 0) {
                            for (int j = 0; j < nl.getLength(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl.item(j);

                                Element element;

                                // Each field is read from inside its own attachment element, so
                                // the name here is that attachment's name and not the article's.
                                element = (Element) e.getElementsByTagName(KEY_att_id).item(0);
                                map.put(KEY_att_id, XMLHelper.getCharacterDataFromElement(element));

                                element = (Element) e.getElementsByTagName(KEY_name).item(0);
                                map.put(KEY_name, XMLHelper.getCharacterDataFromElement(element));

                                element = (Element) e.getElementsByTagName(KEY_attt_id).item(0);
                                map.put(KEY_attt_id, XMLHelper.getCharacterDataFromElement(element));

                                element = (Element) e.getElementsByTagName(KEY_sizestring).item(0);
                                map.put(KEY_sizestring, XMLHelper.getCharacterDataFromElement(element));

                                attachmentsItems.add(map);
                            }

                        }
                        parametersItems.clear();
                        // Parameters are stored as name and value pairs, the two fields
                        // AdapterParameters displays.
                        nl = doc.getElementsByTagName(KEY_attribute);
                        if (nl.getLength() > 0) {
                            for (int j = 0; j < nl.getLength(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl.item(j);

                                Element element;

                                element = (Element) e.getElementsByTagName(KEY_name).item(0);
                                map.put(KEY_name, XMLHelper.getCharacterDataFromElement(element));

                                element = (Element) e.getElementsByTagName(KEY_value).item(0);
                                map.put(KEY_value, XMLHelper.getCharacterDataFromElement(element));

                                parametersItems.add(map);
                            }
                        }
                        linksItems.clear();
                        // Link records carry the same fields as the article itself;
                        // ShowSelectedItem later reads only the itemcode field.
                        nl = doc.getElementsByTagName(KEY_link);
                        if (nl.getLength() > 0) {
                            for (int j = 0; j < nl.getLength(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl.item(j);

                                Element element;

                                element = (Element) e.getElementsByTagName(KEY_itemcode).item(0);
                                map.put(KEY_itemcode, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_code).item(0);
                                map.put(KEY_code, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_name).item(0);
                                map.put(KEY_name, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_art_id).item(0);
                                map.put(KEY_art_id, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_artv_id).item(0);
                                map.put(KEY_artv_id, XMLHelper.getCharacterDataFromElement(element));

                                linksItems.add(map);

                            }

                        }
                        availabilityItems.clear();
                        // The availability field of each warehouse picks the row color in
                        // AdapterAvailability.
                        nl = doc.getElementsByTagName(KEY_warehouse);
                        if (nl.getLength() > 0) {
                            for (int j = 0; j < nl.getLength(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl.item(j);

                                Element element;

                                element = (Element) e.getElementsByTagName(KEY_whscode).item(0);
                                map.put(KEY_whscode, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_whsname).item(0);
                                map.put(KEY_whsname, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_forsale).item(0);
                                map.put(KEY_forsale, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_availability).item(0);
                                map.put(KEY_availability, XMLHelper.getCharacterDataFromElement(element));
                                element = (Element) e.getElementsByTagName(KEY_deliverydate).item(0);
                                map.put(KEY_deliverydate, XMLHelper.getCharacterDataFromElement(element));

                                availabilityItems.add(map);

                            }

                        }



                    } else {
                        // Reached when the response element exists but holds no item element.
                        AlertMessage = getString(R.string.error_there_are_no_valid_data);
                    }
                }else{
                    AlertMessage = getString(R.string.error_incorrect_response);
                }


            }

        }else{
            AlertMessage = getString(R.string.error_no_response);
        }

        // The adapters are rebuilt after every reply, including errors, so the panels always match
        // the current lists; each height update runs after its adapter is set so it sees the new
        // rows.
        ShowAttachmentsAdapter();
        Utility.setListViewHeightBasedOnChildren(mAttachmentsPanel);

        ShowarametersAdapter();
        Utility.setListViewHeightBasedOnChildren(mParametersPanel);

        ShowAdapterLinks();
        Utility.setListViewHeightBasedOnChildren(mLinksPanel);

        ShowAdapterAvailability();

        // The image is requested by the current ids, which may come from the reply or, when
        // parsing set nothing, from the application object.
        String ImageUrl = "https://api.shop.example/Mobile_Image.php?art_id="+art_id+"&artv_id="+artv_id;
        Glide.with(this).load(ImageUrl).apply(glideOptions).into(mImageView);

        // Any message set above is shown once, after the screen has been refreshed.
        if(AlertMessage != "")
            Toast.makeText(getApplicationContext(),AlertMessage,Toast.LENGTH_LONG).show();

        // Saved states default to open; each call writes its state back, so the stored value stays
        // as it was.
        ExpandPrices(sharedPref.getBoolean("expand_prices", true));
        ExpandParameters(sharedPref.getBoolean("expand_parameters", true));
        ExpandAttachments(sharedPref.getBoolean("expand_attachments", true));
        ExpandLinks(sharedPref.getBoolean("expand_links", true));
        ExpandDescription(sharedPref.getBoolean("expand_description", true));
        ExpandAvailability(sharedPref.getBoolean("expand_availability", true));

        // Both scrolls bring a reused screen back to the top after new content has been loaded.
        mCoordinatorLayout.scrollTo(0,0);
        mNestedScrollView.fullScroll(View.FOCUS_UP);

    }

    /**
     * Counts the list entries and builds an adapter over an array of that many empty slots; only
     * its length matters, because AdapterAttachments reads each row from attachmentsItems by
     * position. With three attachments, positions 0 to 2 are drawn.
     */
    public void ShowAttachmentsAdapter(){
        int col=0;
        for (HashMap<String, String> items : attachmentsItems)
        {
            col++;
        }
        // Slots stay null; the array only sets the row count.
        String[] ccx = new String[col];

        ArrayAdapter<String> ccxadapter = new AdapterAttachments(getApplicationContext(), R.layout.item_article_attachment, ccx);
        mAttachmentsPanel.setAdapter(ccxadapter);
    }

    /**
     * Same counting scheme as the attachments panel, backed by parametersItems.
     */
    public void ShowarametersAdapter(){
        int col=0;
        for (HashMap<String, String> items : parametersItems)
        {
            col++;
        }
        String[] ccx = new String[col];

        ArrayAdapter<String> ccxadapter = new AdapterParameters(getApplicationContext(), R.layout.item_article_parameter, ccx);
        mParametersPanel.setAdapter(ccxadapter);
    }

    /**
     * Same scheme for links, and the whole links card is hidden when there are none, so an article
     * without links shows no empty card.
     */
    public void ShowAdapterLinks(){
        int col=0;
        for (HashMap<String, String> items : linksItems)
        {
            col++;
        }
        String[] ccx = new String[col];

        ArrayAdapter<String> ccxadapter = new AdapterLinks(getApplicationContext(), R.layout.item_search, ccx);
        mLinksPanel.setAdapter(ccxadapter);

        if(col>0)
            findViewById(R.id.card_view_links).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.card_view_links).setVisibility(View.GONE);
    }

    /**
     * Availability is shown in a spinner; the card is hidden when the reply listed no warehouse.
     */
    public void ShowAdapterAvailability(){
        int col=0;
        for (HashMap<String, String> items : availabilityItems)
        {
            col++;
        }
        String[] ccx = new String[col];

        ArrayAdapter<String> ccxadapter = new AdapterAvailability(getApplicationContext(), R.layout.item_article_availability, ccx);
        mspinner_availability.setAdapter(ccxadapter);

        if(col>0)
            findViewById(R.id.card_view_availability).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.card_view_availability).setVisibility(View.GONE);
    }

    /**
     * Applies a section state and saves it under its own key; opening shows the less icon and
     * closing shows the more icon. AsyncTaskResponse reads the saved value for the next article.
     */
    private void ExpandPrices(boolean expand) {

        if(expand){
            mexpand_price_section.setVisibility(View.VISIBLE);
            mexpand_price_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_price_section.setVisibility(View.GONE);
            mexpand_price_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_prices", expand);
        editor.commit();

    }

    /**
     * Same pattern as ExpandPrices, using the attachments views and key.
     */
    private void ExpandAttachments(boolean expand) {

        if(expand){
            mexpand_attachments_section.setVisibility(View.VISIBLE);
            mexpand_attachments_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_attachments_section.setVisibility(View.GONE);
            mexpand_attachments_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_attachments", expand);
        editor.commit();

    }

    /**
     * Same pattern for the parameters section.
     */
    private void ExpandParameters(boolean expand) {

        if(expand){
            mexpand_parameters_section.setVisibility(View.VISIBLE);
            mexpand_parameters_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_parameters_section.setVisibility(View.GONE);
            mexpand_parameters_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_parameters", expand);
        editor.commit();

    }

    /**
     * Same pattern for the links section.
     */
    private void ExpandLinks(boolean expand) {

        if(expand){
            mexpand_links_section.setVisibility(View.VISIBLE);
            mexpand_links_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_links_section.setVisibility(View.GONE);
            mexpand_links_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_links", expand);
        editor.commit();

    }

    /**
     * Same pattern for the description section.
     */
    private void ExpandDescription(boolean expand) {

        if(expand){
            mexpand_description_section.setVisibility(View.VISIBLE);
            mexpand_description_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_description_section.setVisibility(View.GONE);
            mexpand_description_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_description", expand);
        editor.commit();

    }

    /**
     * Same pattern for the availability section.
     */
    private void ExpandAvailability(boolean expand) {

        if(expand){
            mexpand_availability_section.setVisibility(View.VISIBLE);
            mexpand_availability_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        }else {
            mexpand_availability_section.setVisibility(View.GONE);
            mexpand_availability_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_availability", expand);
        editor.commit();

    }

    /**
     * Wraps a downloaded file in a content URI from the app's FileProvider and returns a view
     * intent carrying the MIME type guessed from its extension; if the extension is not known, the
     * type is null.
     */
    public Intent getOpenFileIntent(String filename) {

        File file = new File(filename);
        // The authority string must match the provider declared for this app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(getBaseContext(), "pl.renmenia.rmgastromobile.provider", file);

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        // For "manual.pdf" the extension is "pdf" and MimeTypeMap returns "application/pdf".
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(filename));
        myIntent.setDataAndType(uri, mimetype);
        // setFlags replaces all flags, so the read grant is added afterwards with addFlags.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // grant permission to read from the content provider
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return myIntent;
    }

    /**
     * Builds a view intent from a plain file URI with no permission grant; it shares getFileExt
     * with the method above.
     */
    public static Intent getOpenFileIntent_old(String filename) {

        Uri resultUri = Uri.fromFile(new File(filename));
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(filename));
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setDataAndType(resultUri, mimetype);
        return resultIntent;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf gives
     * -1, so the substring starts at 0 and the whole name is returned.
     */
    public static String getFileExt(String filename){
        return filename.substring(filename.lastIndexOf(".") +1, filename.length());
    }

    /**
     * Opens the linked article by its itemcode in a new instance of this activity placed on top of
     * the current one; that instance takes the ItemCode branch in getItem.
     */
    public void ShowSelectedItem(int position) {
        HashMap<String, String> item = new HashMap<String, String>();
        item = linksItems.get(position);

        String selectedItem = item.get("itemcode").toString();

        Intent myIntent = new Intent(ArticleActivity.this, ArticleActivity.class);
        myIntent.putExtra("ItemCode", selectedItem);
        startActivity(myIntent);
    }

    /**
     * Row adapter for the links list; both the list and drop-down views are drawn by getCustomView
     * from linksItems.
     */
    public class AdapterLinks extends ArrayAdapter<String> {
        public AdapterLinks(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Each call inflates a new row and fills its labels from the map at this position, so the
         * position must be valid in linksItems.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            View mySpinner = inflater.inflate(R.layout.item_search, parent, false);

            HashMap<String, String> item = new HashMap<String, String>();
            item = linksItems.get(position);

            TextView code = (TextView) mySpinner.findViewById(R.id.lab_code);
            code.setText(item.get(KEY_code).toString());

            TextView itemcode = (TextView) mySpinner.findViewById(R.id.lab_itemcode);
            itemcode.setText(item.get(KEY_itemcode).toString());

            TextView name = (TextView) mySpinner.findViewById(R.id.lab_name);
            name.setText(item.get(KEY_name).toString());

            TextView art_id = (TextView) mySpinner.findViewById(R.id.lab_art_id);
            art_id.setText(item.get(KEY_art_id).toString());

            TextView artv_id = (TextView) mySpinner.findViewById(R.id.lab_artv_id);
            artv_id.setText(item.get(KEY_artv_id).toString());


            return mySpinner;
        }
    }

    /**
     * Row adapter for the parameters list, drawing name and value from parametersItems.
     */
    public class AdapterParameters extends ArrayAdapter<String> {
        public AdapterParameters(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            View mySpinner = inflater.inflate(R.layout.item_article_parameter, parent, false);

            HashMap<String, String> item = new HashMap<String, String>();
            item = parametersItems.get(position);

            TextView name = (TextView) mySpinner.findViewById(R.id.lab_name);
            name.setText(item.get(KEY_name).toString());

            TextView value = (TextView) mySpinner.findViewById(R.id.lab_value);
            value.setText(item.get(KEY_value).toString());


            return mySpinner;
        }
    }

    /**
     * Row adapter for attachments, showing name, size text and an icon picked by attachment type.
     */
    public class AdapterAttachments extends ArrayAdapter<String> {
        public AdapterAttachments(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View mySpinner = inflater.inflate(R.layout.item_article_attachment, parent, false);

            HashMap<String, String> item = new HashMap<String, String>();
            item = attachmentsItems.get(position);

            TextView name = (TextView) mySpinner.findViewById(R.id.lab_name);
            name.setText(item.get(KEY_name).toString());

            TextView sizestring = (TextView) mySpinner.findViewById(R.id.lab_sizestring);
            sizestring.setText(item.get(KEY_sizestring).toString());

            // An attt_id matching none of the cases leaves the icon from the row layout; ids 5 and
            // 6 share one icon.
            ImageView imageView = (ImageView) mySpinner.findViewById(R.id.imageView);
            // icon by attachment type
            switch (item.get(KEY_attt_id).toString()) {
                case "1":
                    imageView.setImageResource(R.mipmap.ic_zdjecie);
                    break;
                case "2":
                    imageView.setImageResource(R.mipmap.ic_obrazek);
                    break;
                case "3":
                    imageView.setImageResource(R.mipmap.ic_techniczne);
                    break;
                case "5":
                    imageView.setImageResource(R.mipmap.ic_deklaracja);
                    break;
                case "6":
                    imageView.setImageResource(R.mipmap.ic_deklaracja);
                    break;
                case "13":
                    imageView.setImageResource(R.mipmap.ic_instrukcja);
                    break;
                case "14":
                    imageView.setImageResource(R.mipmap.ic_karta);
                    break;
            }



            return mySpinner;
        }
    }

    /**
     * Spinner adapter for warehouse availability; each row's text color depends on the
     * availability field.
     */
    public class AdapterAvailability extends ArrayAdapter<String> {
        public AdapterAvailability(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_article_availability, parent, false);

            HashMap<String, String> item = new HashMap<String, String>();
            item = availabilityItems.get(position);

            // "G", "R" and "O" each pick their own color, and any other value, including empty,
            // falls back to primaryColorDark; the same color is used for all three texts in the
            // row.
            final int color;
            if(item.get(KEY_availability).toString().equals("G"))
                color= R.color.primaryColor;
            else if(item.get(KEY_availability).toString().equals("R"))
                color= R.color.primaryAllert;
            else if(item.get(KEY_availability).toString().equals("O"))
                color= R.color.primaryWarning;
            else
                color= R.color.primaryColorDark;

            TextView whsname = (TextView) mySpinner.findViewById(R.id.Whs);
            whsname.setTextColor(getResources().getColor(color));
            whsname.setText(item.get(KEY_whsname).toString());

            TextView forsale = (TextView) mySpinner.findViewById(R.id.ForSale);
            forsale.setTextColor(getResources().getColor(color));
            forsale.setText(getString(R.string.label_available)+": " + item.get(KEY_forsale).toString());

            // The delivery label is filled only for a non-empty date; otherwise it keeps whatever
            // the row layout defines.
            if(!item.get(KEY_deliverydate).toString().equals("")) {
                TextView deliverydate = (TextView) mySpinner.findViewById(R.id.DeliveryDate);
                deliverydate.setTextColor(getResources().getColor(color));
                deliverydate.setText(getString(R.string.label_available_on)+": " + item.get(KEY_deliverydate).toString());
            }

            return mySpinner;
        }
    }

    /**
     * Receives progress reports from DownloadService on the Handler passed at start, updating the
     * shared notification builder until the file is complete.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only progress reports are handled; any other result code is ignored.
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress");

                // The bar shows 0 to 100 and the notification is reposted under the id the service
                // echoes back.
                mBuilder.setProgress(100, progress, false);
                mNotifyManager.notify(resultData.getInt("downloadID", 0), mBuilder.build());

                // 100 is the completion point: the notification becomes a finished entry that
                // opens the file when tapped.
                if (progress == 100) {


                    mBuilder.setContentText(getString(R.string.label_downloading_completed));
                    // A maximum of 0 removes the progress bar from the notification.
                    mBuilder.setProgress(0,0,false);

                    // FilePath is supplied by the service on completion and is turned into a
                    // content URI by getOpenFileIntent.
                    Intent launchFile = getOpenFileIntent(resultData.getString("FilePath"));

                    // FLAG_CANCEL_CURRENT replaces a matching earlier pending intent, so the
                    // notification opens the newly finished file.
                    PendingIntent pending = PendingIntent.getActivity(ArticleActivity.this.getBaseContext(), 0, launchFile, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pending);

                    mNotifyManager.notify(resultData.getInt("downloadID", 0), mBuilder.build());

                    // The file is opened at once only if a click set InDownload; when no app
                    // handles the type, the exception message is shown instead of crashing.
                    if (InDownload) {
                        // No app on the phone may open this type of file.
                        try {
                            startActivityForResult(launchFile, 1);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Cleared after every completion, so if two downloads overlap, only the one
                    // that finishes first opens on its own.
                    InDownload = false;
                }

            }
        }
    }

    private void configureToolbarView() {
    }
}
