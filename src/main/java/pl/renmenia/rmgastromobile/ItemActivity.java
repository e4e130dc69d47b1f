/*
 * Shows one catalog item fetched by its code. onCreate binds the views, wires the toolbar, the
 * collapsible sections and the attachment list, then calls getItem, which sends the code, country,
 * access GUID and card code to the server through RequestTask. The XML reply arrives in
 * AsyncTaskResponse, which fills the labels and the attachmentsItems and parametersItems lists,
 * rebuilds both list adapters, loads the backdrop image with Glide and restores each section's
 * expanded state from preferences. Tapping an attachment starts DownloadService and posts a
 * progress notification; DownloadReceiver updates that notification and, at 100 percent, attaches
 * an intent that opens the file through a FileProvider URI.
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
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity state is shared between the UI callbacks, the request callback and the download
 * receiver; all of them touch the same fields and views.
 */
public class ItemActivity extends AppCompatActivity {

    /**
     * Holds the "ItemCode" extra from the launching intent; it is null if the extra is absent. It
     * is sent to the server in getItem and also forms the file name of the backdrop image URL.
     */
    private String ItemCode = "";

    /**
     * Every view below is injected by ButterKnife.bind in onCreate and is null until that call, so
     * no method may use these fields earlier.
     */
    @BindView(R.id.nested)NestedScrollView mNestedScrollView;
    @BindView(R.id.mlabel_code)TextView mlabel_code;
    @BindView(R.id.mlabel_name)TextView mlabel_name;
    @BindView(R.id.mlabel_pricenet)TextView mlabel_pricenet;
    @BindView(R.id.mlabel_pricegross)TextView mlabel_pricegross;
    @BindView(R.id.mlabel_itemcode)TextView mlabel_itemcode;
    @BindView(R.id.mlabel_additional_id)TextView mlabel_additional_id;

    /**
     * Each collapsible section has three views: a clickable header, an arrow image, and the body
     * whose visibility the matching Expand method switches.
     */
    @BindView(R.id.expand_price_button) RelativeLayout mexpand_price_button;
    @BindView(R.id.expand_price_image)ImageView mexpand_price_image;
    @BindView(R.id.expand_price_section)LinearLayout mexpand_price_section;

    @BindView(R.id.expand_parameters_button) RelativeLayout mexpand_parameters_button;
    @BindView(R.id.expand_parameters_image)ImageView mexpand_parameters_image;
    @BindView(R.id.expand_parameters_section)LinearLayout mexpand_parameters_section;

    @BindView(R.id.expand_attachments_button) RelativeLayout mexpand_attachments_button;
    @BindView(R.id.expand_attachments_image)ImageView mexpand_attachments_image;
    @BindView(R.id.expand_attachments_section)LinearLayout mexpand_attachments_section;

    @BindView(R.id.coordinator)CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.parametersPanel)ListView mParametersPanel;
    @BindView(R.id.attachmentsPanel)ListView mAttachmentsPanel;
    @BindView(R.id.collapsing_toolbar)CollapsingToolbarLayout mCollapsingToolbarLayout;

    @BindView(R.id.backdrop)ImageView mImageView;

    /**
     * Shared by every backdrop load; fitCenter scales the image to fit inside mImageView while
     * keeping its aspect ratio.
     */
    private RequestOptions glideOptions;


    // XML node keys
    static final String KEY_code = "code";
    /**
     * AsyncTaskResponse reads code, name, pricenet, pricegross, itemcode and sww from each item
     * element into the labels; the code also becomes the toolbar title.
     */
    static final String KEY_name = "name";
    static final String KEY_pricenet = "pricenet";
    static final String KEY_pricegross = "pricegross";
    static final String KEY_itemcode = "itemcode";
    static final String KEY_sww = "sww";
    static final String KEY_availability = "availability";
    static final String KEY_deliverydate = "deliverydate";
    static final String KEY_discount = "discount";
    static final String KEY_isprice = "isprice";
    static final String KEY_pricedisnet = "pricedisnet";
    static final String KEY_pricedisgross = "pricedisgross";
    static final String KEY_forsale = "forsale";



    /**
     * Attachment tags; each attachment element yields a map with name, attt_id, link and
     * sizestring, and KEY_name is reused for the attachment's own name.
     */
    static final String KEY_attachments = "attachments";
    static final String KEY_attachment = "attachment";
    static final String KEY_att_id = "att_id";
	static final String KEY_attt_id = "attt_id";
    static final String KEY_art_id = "art_id";
    static final String KEY_artv_id = "artv_id";
	static final String KEY_link = "link";
    static final String KEY_sizestring = "sizestring";
    static final String KEY_description = "description";
    static final String KEY_warehouse = "warehouse";
    static final String KEY_whscode = "whscode";
    static final String KEY_whsname = "whsname";


    /**
     * Parameter tags; each attribute element is read as a name and value pair.
     */
    static final String KEY_attribute = "attribute";
    static final String KEY_value = "value";
 
    // attachments



    public ArrayList<HashMap<String, String>> attachmentsItems = new ArrayList<>();
    /**
     * Both lists hold one map per XML record and are cleared and refilled on each parsed response.
     * The adapters read them by row position, so each list's size must equal the row count its
     * Show method gives the adapter.
     */
    public ArrayList<HashMap<String, String>> parametersItems = new ArrayList<>();



    /**
     * A new builder and manager are created on each attachment tap, so DownloadReceiver always
     * updates the most recently created builder. It posts that builder under the downloadID
     * reported by the service.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Set on each attachment tap and cleared when any download reaches 100 percent; while it is
     * true, completion also opens the file straight away.
     */
    private boolean InDownload = false;
    /**
     * Pre-incremented before each download, so the first download gets ID 1. The same number is
     * the service's downloadID extra and the notification ID, so each download keeps its own
     * notification.
     */
    private int DownloadID = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        // Must run right after setContentView and before any bound field is used below.
        ButterKnife.bind(this);

        ItemCode =  getIntent().getStringExtra("ItemCode");

        glideOptions = new RequestOptions()
                .fitCenter();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        });

        // getSupportActionBar is non-null here only because setSupportActionBar has already run
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setSupportActionBar(toolbar);

        // SRC_ATOP keeps the arrow icon's shape and replaces its colour with textColorPrimary.
        Drawable upArrow = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_arrow_back_white_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        // The up arrow behaves like the system back button. It closes this screen rather than
        // starting a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getBaseContext(), R.color.textColor));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

        ((CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar)).setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch on the collapsing toolbar, so the view's own
            // touch handling never runs.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starts the request; the labels and lists are filled only when AsyncTaskResponse is
        // called back. That callback reads sharedPref, which is assigned later in this method, so
        // the reply must not be delivered before onCreate returns.
        getItem();



        mAttachmentsPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes attachmentsItems directly; this holds because
                // ShowAttachmentsAdapter sizes the adapter to this list.
                HashMap<String, String> map = attachmentsItems.get(position);

                Toast.makeText(getApplicationContext(), getString(R.string.label_started_downloading)+" " + map.get("name").toString(), Toast.LENGTH_LONG).show();

                // DownloadService


                InDownload = true;


                // The service gets the link, the output name and the new ID. It also gets a
                // DownloadReceiver whose Handler is created here on the main thread, so progress
                // callbacks run there and can update the notification.
                Intent intent = new Intent(getBaseContext(), DownloadService.class);

                intent.putExtra("url", map.get("link").toString());
                intent.putExtra("output", map.get("name").toString());
                // Pre-increment makes the ID sent here equal to the one passed to notify below.
                intent.putExtra("downloadID", ++DownloadID);


                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);

                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                // The channel ID must match the channel created below on Android O and later;
                // older versions ignore it.
                mBuilder = new NotificationCompat.Builder(getBaseContext(), "channel_download");


                mBuilder.setContentTitle(map.get("name").toString())
                        .setContentText(getString(R.string.label_downloading_in_progress))
                        .setSmallIcon(R.mipmap.ic_file_download_white_24dp);


                // A determinate bar with a maximum of 100 starts at 0. DownloadReceiver later sets
                // the percentage reported by the service.
                mBuilder.setProgress(100, 0, false);

                // Notification channels exist only from Android O. Creating a channel whose ID
                // already exists does not add a second one, so this can run on every tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getString(R.string.channel_download);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel("channel_download", name, importance);
                    mNotifyManager.createNotificationChannel(mChannel);
                }

                mNotifyManager.notify(DownloadID, mBuilder.build());

            }
        });


        mexpand_price_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mexpand_price_section.getVisibility() == View.VISIBLE) {
                    mexpand_price_section.setVisibility(View.GONE);
                    mexpand_price_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
                } else {
                    mexpand_price_section.setVisibility(View.VISIBLE);
                    mexpand_price_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
                }
            }
        });


        // An activity-private preferences file remembers which sections are expanded. The Expand
        // methods write to it, and AsyncTaskResponse reads it to restore the layout.
        sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Setting a click listener again replaces the one set earlier on the same view. This
        // listener goes through ExpandPrices, so the new state is also saved.
        mexpand_price_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mexpand_price_section.getVisibility() == View.VISIBLE) {
                    ExpandPrices(false);
                } else {
                    ExpandPrices(true);
                }
            }
        });

        // Each header flips its section according to the section's current visibility, and the
        // Expand method stores the result.
        mexpand_parameters_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mexpand_parameters_section.getVisibility() == View.VISIBLE) {
                    ExpandParameters(false);
                } else {
                    ExpandParameters(true);
                }
            }
        });

        mexpand_attachments_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mexpand_attachments_section.getVisibility() == View.VISIBLE) {
                    ExpandAttachments(false);
                } else {
                    ExpandAttachments(true);
                }
            }
        });

    }

    /**
     * Sets this activity as the task's delegate so the reply reaches AsyncTaskResponse. It then
     * runs the task with the endpoint followed by name and value pairs, whose values come from the
     * application object and ItemCode.
     */
    private void getItem() {
        RequestTask task = new RequestTask();

        task.delegateItemActivity = this;

        String AccessGUID = ((RMGM)this.getApplication()).getAccessGUID();
        String AccessSelectedCardCode = ((RMGM)this.getApplication()).getAccessSelectedCardCode();

        task.execute(   "https://api.catalog.example/mobile_item.php",
                "SelectedCountry", ((RMGM)this.getApplication()).getSelectedCountry(),
                "ItemCode", ItemCode,
                "GUID", AccessGUID,
                "CardCode", AccessSelectedCardCode
                );
    }

    private SharedPreferences sharedPref;

    /**
     * Receives the raw server reply. An empty string sets the no-response message. Text that does
     * not hold exactly one response element sets the incorrect-response message. A response
     * without item elements sets the no-valid-data message. If parsing returns null, no message is
     * set and the lists keep their earlier contents. In every case the panels are rebuilt, the
     * image is loaded and the section states are restored.
     */
    public void AsyncTaskResponse(String output) {

        String error_message = "";

        if (!output.equals("")) {

            Document doc = XMLHelper.getDomElement(output); // getting DOM element

            if (doc != null) {

                // getElementsByTagName searches the whole document, so nested response elements
                // also count toward the required single match.
                NodeList xml_response = doc.getElementsByTagName("response");

                if (xml_response.getLength() == 1){

                    NodeList nl = doc.getElementsByTagName("item");
                    if (nl.getLength() > 0) {

                        // With several item elements, each one overwrites the same labels, so the
                        // last item is what stays on screen.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);

                            Element code = (Element)e.getElementsByTagName(KEY_code).item(0);
                            mlabel_code.setText(XMLHelper.getCharacterDataFromElement(code));
                            mCollapsingToolbarLayout.setTitle(XMLHelper.getCharacterDataFromElement(code));

                            Element name = (Element)e.getElementsByTagName(KEY_name).item(0);
                            mlabel_name.setText(XMLHelper.getCharacterDataFromElement(name));

                            Element pricenet = (Element)e.getElementsByTagName(KEY_pricenet).item(0);
                            mlabel_pricenet.setText(XMLHelper.getCharacterDataFromElement(pricenet));

                            Element pricegross = (Element)e.getElementsByTagName(KEY_pricegross).item(0);
                            mlabel_pricegross.setText(XMLHelper.getCharacterDataFromElement(pricegross));

                            Element itemcode = (Element)e.getElementsByTagName(KEY_itemcode).item(0);
                            mlabel_itemcode.setText(XMLHelper.getCharacterDataFromElement(itemcode));

                            Element sww = (Element)e.getElementsByTagName(KEY_sww).item(0);
                            mlabel_additional_id.setText(XMLHelper.getCharacterDataFromElement(sww));

                        }

                        // The list is cleared before filling, so a repeated response does not
                        // append duplicates. Attachment elements are collected from the whole
                        // document, not only from inside the item.
                        attachmentsItems.clear();
                        NodeList attachments = doc.getElementsByTagName(KEY_attachment);
						
						if (attachments.getLength() > 0) {
                            for (int i = 0; i < attachments.getLength(); i++) {

                                HashMap<String, String> map = new HashMap<String, String>();

                                Element eAtt = (Element) attachments.item(i);

                                // Child lookups run inside the attachment element, so each map
                                // takes the attachment's own name and not the item's.
                                map.put("name", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_name).item(0)));
                                map.put("attt_id", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_attt_id).item(0)));
                                map.put("link", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_link).item(0)));
                                map.put("sizestring", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_sizestring).item(0)));



                                attachmentsItems.add(map);
                            }
                        }

                        // The same clear-then-fill rule applies to parameters; every attribute
                        // element in the document becomes one name and value map.
                        parametersItems.clear();
                        NodeList attributes = doc.getElementsByTagName(KEY_attribute);

                        if (attributes.getLength() > 0) {
                            for (int i = 0; i < attributes.getLength(); i++) {

                                HashMap<String, String> map = new HashMap<String, String>();

                                Element eAtt = (Element) attributes.item(i);

                                map.put("name", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_name).item(0)));
                                map.put("value", XMLHelper.getCharacterDataFromElement((Element)eAtt.getElementsByTagName(KEY_value).item(0)));

                                parametersItems.add(map);
                            }
                        }

                    } else {
                        // There are no valid data!
                        error_message = getString(R.string.error_there_are_no_valid_data);
                    }
                } else {
                    // Incorrect response! 
                    error_message = getString(R.string.error_incorrect_response);
                }

            } else {
                // NULL; could not parse the XML into a Document object
            }
        } else {
            // No Response
            error_message = getString(R.string.error_no_response);
        }

        // Adapters are rebuilt even when an error message was set, so each panel shows whatever
        // its list holds now. The Utility call comes after setAdapter so that it works from the
        // adapter just attached.
        ShowAttachmentsAdapter();
        Utility.setListViewHeightBasedOnChildren(mAttachmentsPanel);


        ShowarametersAdapter();
        Utility.setListViewHeightBasedOnChildren(mParametersPanel);


        // The URL is the country's host plus the item code plus .png. PL picks its own host and
        // every other country keeps the default; for example, country PL and code X1 load X1.png
        // from the PL host.
        String ImageURL = "http://b2b.catalog-cz.example/img/png/"+ItemCode+".png";

        String SelectedCountry = ((RMGM)this.getApplication()).getSelectedCountry();

        if (SelectedCountry.equals("PL"))
            ImageURL = "http://b2b.catalog-pl.example/img/png/"+ItemCode+".png";


        // Glide loads asynchronously and ties the request to this activity's lifecycle, so the
        // load stops when the activity is destroyed.
        Glide.with(this).load(ImageURL).apply(glideOptions).into(mImageView);



        if (error_message != "") {
            Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
        }

        // A section with no saved state defaults to expanded. Calling the Expand methods here also
        // writes each value back to the preferences.
        ExpandPrices(sharedPref.getBoolean("expand_prices", true));
        ExpandParameters(sharedPref.getBoolean("expand_parameters", true));
        ExpandAttachments(sharedPref.getBoolean("expand_attachments", true));

        // The scroll resets run last, after the lists have been resized, so the screen opens at
        // its top.
        mCoordinatorLayout.scrollTo(0,0);

        mNestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }




    /**
     * Backed by an array of null placeholders whose only job is to fix the row count. Every row is
     * built from attachmentsItems at the same position.
     */
    public class AdapterAttachments extends ArrayAdapter<String> {


        public AdapterAttachments(Context context, int resource, String[] objects){
            super(context, resource, objects);

        }
        @Override
        public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView,@NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on each call and ignores convertView. attt_id picks the icon: 1, 2, 3
         * and 14 each have their own, 5 and 6 share one, 13 has another, and any other value
         * leaves the image from the layout.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_article_attachment, parent, false);

            HashMap<String, String> map = attachmentsItems.get(position);

            TextView name = (TextView) row.findViewById(R.id.lab_name);
            name.setText(map.get("name").toString());

            TextView sizestring = (TextView) row.findViewById(R.id.lab_sizestring);
            sizestring.setText(map.get("sizestring").toString());

            ImageView icon = (ImageView) row.findViewById(R.id.imageView);

            switch (map.get("attt_id").toString()) {
                case "1":
                    icon.setImageResource(R.mipmap.ic_zdjecie);
                    break;
                case "2":
                    icon.setImageResource(R.mipmap.ic_obrazek);
                    break;
                case "3":
                    icon.setImageResource(R.mipmap.ic_techniczne);
                    break;
                case "5":
                    icon.setImageResource(R.mipmap.ic_deklaracja);
                    break;
                case "6":
                    icon.setImageResource(R.mipmap.ic_deklaracja);
                    break;
                case "13":
                    icon.setImageResource(R.mipmap.ic_instrukcja);
                    break;
                case "14":
                    icon.setImageResource(R.mipmap.ic_karta);
                    break;
                default: // Do nothing
            }

            return row;
        }

    }
    /**
     * Counts attachmentsItems and passes that many null slots, so the adapter's count equals the
     * list size. For example, three attachments give a three-slot array and three rows.
     */
    public void ShowAttachmentsAdapter() {
        int i = 0;
        for (HashMap<String, String> map : attachmentsItems) {
            i++;
        }
        String temp[] = new String[i];
        AdapterAttachments adapter = new AdapterAttachments(getApplicationContext(), R.layout.item_article_attachment, temp);
        mAttachmentsPanel.setAdapter(adapter);
    }

    /**
     * Works like AdapterAttachments: the placeholder array sets the row count and parametersItems
     * supplies the content.
     */
    public class AdapterParameters extends ArrayAdapter<String> {

        public AdapterParameters(Context context, int resource, String[] objects){
            super(context, resource, objects);

        }
        @Override
        public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView,@NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Builds a fresh row on each call and fills the name and value from parametersItems at the
         * same position.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_article_parameter, parent, false);

            HashMap<String, String> map = parametersItems.get(position);

            TextView name = (TextView) row.findViewById(R.id.lab_name);
            name.setText(map.get("name").toString());

            TextView value = (TextView) row.findViewById(R.id.lab_value);
            value.setText(map.get("value").toString());

            return row;
        }

    }
    /**
     * Counts parametersItems and gives the adapter that many null slots, so rows and maps match
     * one to one.
     */
    public void ShowarametersAdapter() {
        int i = 0;
        for (HashMap<String, String> map : parametersItems) {
            i++;
        }
        String temp[] = new String[i];
        AdapterParameters adapter = new AdapterParameters(getApplicationContext(), R.layout.item_article_parameter, temp);
        mParametersPanel.setAdapter(adapter);
    }


    /**
     * Shows or hides the price body and sets the arrow: expand_less when open, expand_more when
     * closed. It then saves the state under expand_prices; commit writes synchronously on the
     * calling thread.
     */
    private void ExpandPrices(boolean SetStatus) {
        if (SetStatus) {
            mexpand_price_section.setVisibility(View.VISIBLE);
            mexpand_price_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        } else {
            mexpand_price_section.setVisibility(View.GONE);
            mexpand_price_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_prices", SetStatus);

        editor.commit();
    }

    /**
     * Same pattern for the parameters body, saved under expand_parameters.
     */
    private void ExpandParameters(boolean SetStatus) {
        if (SetStatus) {
            mexpand_parameters_section.setVisibility(View.VISIBLE);
            mexpand_parameters_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        } else {
            mexpand_parameters_section.setVisibility(View.GONE);
            mexpand_parameters_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_parameters", SetStatus);

        editor.commit();
    }

    /**
     * Same pattern for the attachments body, saved under expand_attachments.
     */
    private void ExpandAttachments(boolean SetStatus) {
        if (SetStatus) {
            mexpand_attachments_section.setVisibility(View.VISIBLE);
            mexpand_attachments_image.setImageResource(R.mipmap.ic_expand_less_black_24dp);
        } else {
            mexpand_attachments_section.setVisibility(View.GONE);
            mexpand_attachments_image.setImageResource(R.mipmap.ic_expand_more_black_24dp);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("expand_attachments", SetStatus);

        editor.commit();
    }





    /**
     * Callbacks run on the main-thread Handler passed in at creation. Only UPDATE_PROGRESS results
     * are handled, and each one reposts the notification under the bundle's downloadID, which
     * defaults to 0 when absent.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadService.UPDATE_PROGRESS) {

                int progress = resultData.getInt("progress");

                mBuilder.setProgress(100, progress, false);
                mNotifyManager.notify(resultData.getInt("downloadID",0), mBuilder.build());

                // At 100 the notification switches to the completed text and loses its bar, then
                // is reposted with an intent that opens the file.
                if (progress == 100) {

                    mBuilder.setContentText(getString(R.string.label_downloading_completed));
                    // Removes the progress bar
                    mBuilder.setProgress(0, 0, false);

                    Intent OFintent = getOpenFileIntent(resultData.getString("FilePath"));
                    if (OFintent != null) {
                        // FLAG_CANCEL_CURRENT cancels a matching earlier pending intent before
                        // this one is created.
                        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, OFintent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(contentIntent);
                        mNotifyManager.notify(resultData.getInt("downloadID",0), mBuilder.build());

                        // The file opens straight away only while InDownload is true, and it is
                        // cleared just below. If two downloads overlap, only the first to finish
                        // opens on its own; the other can still be opened from its notification.
                        if (InDownload) {
                            // No app on the phone may open this type of file.
                            try {
                                startActivityForResult(OFintent, 1);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    InDownload = false;
                }
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for a downloaded file. FileProvider turns the path into a
     * content URI under the given authority; that authority must match a provider declared in the
     * manifest whose paths cover the file, or getUriForFile throws IllegalArgumentException. The
     * read-permission flag lets the chosen viewer open that URI.
     */
    public Intent getOpenFileIntent(String filePath) {



        Intent target = new Intent(Intent.ACTION_VIEW);

        if (filePath != "") {
            File apkFile = new File(filePath);

            Uri apkURI = FileProvider.getUriForFile(
                    getBaseContext(),
                    "pl.renmenia.rmgastromobile.provider", apkFile);

            // The MIME type comes from the text after the last dot: report.pdf gives pdf and then
            // application/pdf. An unknown extension gives a null type.
            target.setDataAndType(apkURI, MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(filePath)));
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return target;
    }

    /**
     * Builds a similar ACTION_VIEW intent but with a file URI and no permission flags. An
     * exception thrown before the intent is created makes it return null.
     */
    public static Intent getOpenFileIntent_old(String FilePath) {
        Uri uri;
        Intent intent = null;
        try {
            File apkFile = new File(FilePath);
            uri = Uri.fromFile(apkFile);
            String extension = getFileExt(FilePath);
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimetype);

        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole string
     * comes back: readme gives readme, while a.b.pdf gives pdf.
     */
    public static String getFileExt(String p) {
        return p.substring(p.lastIndexOf(".") + 1, p.length());
    }
}
