/*
 * Lists the files and folders of one support directory for the country held by RMGM, and lets the
 * user open subfolders, play videos or download other files. getData starts a RequestTask whose
 * reply AsyncTaskResponse parses into filesall and filessearch. ShowAdapter then rebuilds the
 * ListView, and MyAdapter draws each row from filessearch by position. Search narrows filessearch
 * by name on submit and resets it to filesall on any text change. A tap on a file starts
 * DownloadService and a notification that DownloadReceiver advances and, at 100 percent, turns
 * into an open-file action.
 */
package pl.renmenia.rmgastromobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SupportGroupActivity extends AppCompatActivity {
    @BindView(R.id.resultsPanel) ListView mresultsPanel;

    /**
     * filesall keeps every parsed item; filessearch is the subset shown, and both the row click
     * handler and MyAdapter index it by position. Each map holds the KEY_file and KEY_size strings
     * of one item.
     */
    public ArrayList<HashMap<String, String>> filesall = new ArrayList<>();
    public ArrayList<HashMap<String, String>> filessearch = new ArrayList<>();

    static final String KEY_file = "file";
    static final String KEY_size = "size";

    private SearchView mSearchView = null;
    private String dir = "";
    /**
     * Set when a download is started from this screen and cleared at 100 percent; only while it is
     * set does the finished file open on its own.
     */
    private boolean InDownload = false;
    /**
     * Incremented before each download, so the first one gets 1; it serves as both the
     * notification id and the downloadID extra the service sends back.
     */
    private int DownloadID = 0;
    private NotificationManager mNotifyManager;
    /**
     * Each new download replaces this builder, and DownloadReceiver updates whichever builder is
     * current.
     */
    private NotificationCompat.Builder mBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_group);
        ButterKnife.bind(this);

        // A fresh start reads dir from the launching intent; after recreation the saved lists come
        // back too, though getData below still fetches them again.
        if (savedInstanceState == null) {
            Intent myintent = getIntent();
            dir = myintent.getStringExtra("dir");

            filesall = new ArrayList<>();
            filessearch = new ArrayList<>();
        } else {
            dir = savedInstanceState.getString("dir", "");

            filesall = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("filesall");
            filessearch = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("filessearch");
        }

        setTitle(dir);

        // listening to single listitem on click
        mresultsPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filessearch, the list the adapter was built from, so it stays
                // correct while a search filter is active.
                HashMap<String, String> mapItem = filessearch.get(position);
                String file = mapItem.get(KEY_file);
                String size = mapItem.get(KEY_size);

                // A size of exactly "0" marks a folder, which opens another instance of this
                // activity one level deeper, e.g. dir "Manuals" and file "Ovens" give
                // "Manuals/Ovens".
                if (size.equals("0")) {
                    Intent intent = new Intent(getBaseContext(), SupportGroupActivity.class);
                    intent.putExtra("dir", dir + "/" + file);
                    startActivity(intent);
                } else {
                    String ext = getFileExt(file);

                    // Videos go to MovieExActivity by dir and file instead of being downloaded;
                    // the check is case-sensitive, so "MP4" takes the download branch.
                    if (ext.equals("mp4")) {
                        Intent intent = new Intent(getBaseContext(), MovieExActivity.class);
                        intent.putExtra("dir", dir);
                        intent.putExtra("file", file);
                        startActivity(intent);
                    } else {
                        InDownload = true;// stwórz i uruchom intencję usługi pobierania
                        try {
                            Intent intent = new Intent(getBaseContext(), DownloadService.class);
                            // Both parts are URL-encoded as UTF-8, so spaces and slashes in a
                            // nested dir travel as a single query value.
                            String url = "https://api.vendor.example/Mobile_FileDownload.php?"
                                    + "dir=" + URLEncoder.encode(dir, "UTF-8")
                                    + "&file=" + URLEncoder.encode(file, "UTF-8");
                            intent.putExtra("url", url);
                            intent.putExtra("output", file);
                            // The pre-increment gives this download a new id before it is put in
                            // the intent and used for notify below.
                            intent.putExtra("downloadID", ++DownloadID);
                            // The Handler is created here on the main thread, so progress
                            // callbacks run there and may update the notification and start
                            // activities.
                            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                            startService(intent);

                            // Utwórz powiadomienie dla systemu
                            String NOTIFICATION_CHANNEL_ID = "channel_download";
                            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mBuilder = new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID);
                            mBuilder.setContentTitle(file)
                                    .setContentText(getString(R.string.label_downloading_in_progress))
                                    .setSmallIcon(R.mipmap.ic_file_download_white_24dp);
                            // Maximum 100 with determinate progress at 0; DownloadReceiver later
                            // reports percentages against the same maximum.
                            mBuilder.setProgress(100, 0, false);

                            // From Android O a notification needs an existing channel, so the
                            // channel is created before notify; creating it again with the same id
                            // is allowed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence name = getString(R.string.channel_download);
                                int importance = NotificationManager.IMPORTANCE_HIGH;

                                NotificationChannel notificationChannel =
                                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                                mNotifyManager.createNotificationChannel(notificationChannel);
                            }

                            mNotifyManager.notify(DownloadID, mBuilder.build());

                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // Runs on every creation, including after a rotation, so the list is always fetched again
        // from the server.
        getData();
    }

    /**
     * Saves dir and both lists as Serializable under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("dir", dir);
        savedInstanceState.putSerializable("filesall", filesall);
        savedInstanceState.putSerializable("filessearch", filessearch);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes this level and returns to the previous one; other items get the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);

        // Szukaj i rozwijaj, jeśli nie jest puste
        String searchQuery = ((RMGM)getApplication()).getSearchQuery();
        // A non-empty query kept by RMGM is restored into the expanded search view without
        // submitting it, so the list is not filtered until the user submits.
        if ((searchQuery != null) && (!searchQuery.equals(""))) {
            searchMenuItem.expandActionView();
            mSearchView.setQuery(searchQuery, false);
            mSearchView.clearFocus();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String newText) {
                // Submit keeps the items whose file name contains the text, ignoring case; e.g.
                // "menu" keeps "MENU.pdf" and "Old_Menu.mp4". No match shows the searching panel
                // through ShowAdapter.
                filessearch.clear();
                for (HashMap<String, String> fileItem: filesall) {
                    if (fileItem.get(KEY_file).toUpperCase().contains(newText.toUpperCase())) {
                        filessearch.add(fileItem);
                    }
                }

                // Create Resource update
                ShowAdapter();

                mSearchView.clearFocus();

                return true;
            }

            // Any text change, including clearing the box, restores the full list; filtering
            // happens only on submit. Returning false leaves the SearchView's default handling in
            // place.
            @Override public boolean onQueryTextChange(String newText) {
                filessearch.clear();
                for (HashMap<String, String> fileItem: filesall) {
                    filessearch.add(fileItem);
                }

                // Zaktualizuj zasób
                ShowAdapter();

                return false;
            }

        });

        return true;
    }

    private void getData() {
        findViewById(R.id.searchingPanel).setVisibility(View.GONE);
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

        // Sends the country and this level's dir as two name/value pairs after the URL;
        // loadingPanel stays visible until ShowAdapter hides it.
        RequestTask ra = new RequestTask();
        ra.delegateSupportGroupActivity = SupportGroupActivity.this;
        ra.execute("https://api.vendor.example/Mobile_SupportGroupActivity.php", "SelectedCountry", SelectedCountry,
                "dir", dir);
    }

    /**
     * RequestTask calls this with the raw XML body. Both lists are cleared first. A reply that is
     * empty, not XML, incorrect or without items produces a toast.
     */
    public void AsyncTaskResponse(String response) {
        // Load xml data into List
        filesall.clear();
        filessearch.clear();

        String errormsg = "";
        if (!response.equals("")) {
            Document doc = XMLHelper.getDomElement(response);

            if (doc != null) {
                NodeList node_response = doc.getElementsByTagName("response");
                if (node_response.getLength() == 1) {
                    NodeList node = doc.getElementsByTagName("item");
                    if (node.getLength() > 0) {
                        Integer nums = 0;

                        // Loop through entries
                        for (int i = 0; i < node.getLength(); i++) {
                            Element itemTag = (Element) node.item(i);

                            // Utwórz nowy HashMap
                            HashMap<String, String> mapItem = new HashMap<String, String>();

                            // Each item needs file and size children; their text becomes the two
                            // map values, and the same map object goes into both lists.
                            Element e = (Element) itemTag.getElementsByTagName("file").item(0);
                            mapItem.put(KEY_file, XMLHelper.getCharacterDataFromElement(e));

                            e = (Element) itemTag.getElementsByTagName("size").item(0);
                            mapItem.put(KEY_size, XMLHelper.getCharacterDataFromElement(e));

                            filesall.add(mapItem);
                            filessearch.add(mapItem);

                            nums++;
                        }

                        String labeltext = getString(R.string.label_found_x_items);
                        labeltext = String.format(labeltext, Integer.toString(nums));

                    } else {
                        errormsg = getString(R.string.error_there_are_no_valid_data);
                    }
                } else {
                    errormsg = getString(R.string.error_incorrect_response);
                }
            } else {
                // A reply that is no XML, such as a connection error, is shown as it is.
                errormsg = response;
            }
        } else {
            errormsg = getString(R.string.error_no_response);
        }

        // The adapter is rebuilt on errors too, so a failed reply shows an empty list and the
        // searching panel instead of old rows.
        ShowAdapter();

        if (!errormsg.equals("")) {
            Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
        }
    }

    public void ShowAdapter() {
        // Przygotowanie tablicy do zagnieżdżenia w adapterze
        Integer nums = 0;
        // Counts the rows to show, the same number as filessearch.size().
        for(HashMap<String, String> mapItem : filessearch) {
            nums++;
        }

        // The array only sets the row count; its entries stay null because getCustomView reads
        // each row's data from filessearch by position.
        String [] items = new String[nums];

        ListAdapter adapter = new MyAdapter(SupportGroupActivity.this, R.layout.item_support, items);

        // Aktualizuj resursy
        mresultsPanel.setAdapter(adapter);

        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        // The searching panel appears only when there are no rows, e.g. after a search that
        // matches nothing.
        if (nums == 0) {
            findViewById(R.id.searchingPanel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.searchingPanel).setVisibility(View.GONE);
        }
    }

    public Intent getOpenFileIntent(String Filename) {
        Intent intent = null;
        try {
            // The file is exposed through the FileProvider authority, and the flag below grants
            // the viewer temporary read access. A path the provider does not cover throws, which
            // ends in a toast and a null return.
            Uri uri = FileProvider.getUriForFile(this, "pl.renmenia.rmgastromobile.provider", new File(Filename));

            intent = new Intent(android.content.Intent.ACTION_VIEW);

            String ext = getFileExt(Filename);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type comes from the extension; an unknown extension yields null, and the
            // intent then carries no type.
            String type = mime.getMimeTypeFromExtension(ext);

            intent.setDataAndType(uri, type);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return (intent);
    }

    public Intent getOpenFileIntentOld(String Filename) {
        Intent intent = null;
        try {
            Uri uri = Uri.fromFile(new File(Filename));

            String ext = getFileExt(Filename);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(ext);

            intent = new Intent(android.content.Intent.ACTION_VIEW);

            intent.setDataAndType(uri, type);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return (intent);
    }

    public static String getFileExt(String file) {
        // Returns the text after the last dot, e.g. "guide.v2.pdf" gives "pdf". A name without a
        // dot has lastIndexOf -1, so the whole name comes back, and a trailing dot gives an empty
        // string.
        return file.substring(file.lastIndexOf(".") + 1, file.length());
    }

    /**
     * Receives progress from DownloadService on the Handler it was created with and shows it in
     * the current notification builder.
     */
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update sent by the download service
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                // Only UPDATE_PROGRESS results are handled. progress is a percentage, and the
                // notification is posted again under the id the service sends back, with 0 as
                // default.
                int progress = resultData.getInt("progress");
                mBuilder.setProgress(100, progress, false);
                mNotifyManager.notify(resultData.getInt("downloadID", 0), mBuilder.build());

                // At exactly 100 the notification switches to the completed text and, if the file
                // can be opened, gets a tap action.
                if (progress == 100) {
                    mBuilder.setProgress(100, 100, false);
                    mBuilder.setContentText(getString(R.string.label_downloading_completed));

                    Intent intent = getOpenFileIntent(resultData.getString("FilePath"));
                    if (intent != null) {
                        PendingIntent pendingIntent =
                                PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                    }

                    mNotifyManager.notify(resultData.getInt("downloadID", 0),mBuilder.build());

                    // The viewer opens directly only for a download started while InDownload was
                    // set. Completion always clears the flag, so a later completion only updates
                    // its notification.
                    if (InDownload) {
                        if (intent != null) {
                            try {
                                startActivityForResult(intent, 1);
                            } catch (Exception e) {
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
     * Inflates item_support rows for both list and drop-down use, taking each row's data from
     * filessearch rather than from the String array it was built with.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int textViewResourceId,   String[] objects) {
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
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.item_support, parent, false);

            HashMap<String, String> mapItem = filessearch.get(position);
            // size is a byte count as text, and integer division to kB truncates. E.g. "1572864"
            // gives 1536 kB, which is at least 1024 and prints as "1.50 MB", while "2048" prints
            // "2 kB". A non-numeric size throws NumberFormatException.
            long sizeLong = Long.valueOf(mapItem.get(KEY_size)) / 1024;// kBajtów
            String sizeText;

            if (sizeLong >= 1024) {
                // The comma is replaced so locales with a decimal comma still show a dot.
                sizeText = String.format("%.2f", (double) sizeLong / 1024).replace(",", ".");
                sizeText += " MB";
            } else {
                sizeText = sizeLong + " kB";
            }

            ImageView left_icon = (ImageView) rowView.findViewById(R.id.imageView);
            String ext = getFileExt(mapItem.get(KEY_file));
            // mp4 files get the movie icon and other files with a non-zero size get the file icon.
            // A size of "0" is a folder: no icon is set in code and no size is shown.
            if (ext.equals("mp4")) {// plik wideo
                left_icon.setImageResource(R.mipmap.ic_movie_black_24dp);
            } else if (!mapItem.get(KEY_size).equals("0")) {// nie folder o pustym rozmiarze
                left_icon.setImageResource(R.mipmap.ic_insert_drive_file_black_24dp);

            } else {
                sizeText = "";
            }

            TextView text  = (TextView) rowView.findViewById(R.id.lab_file);
            text.setText(mapItem.get(KEY_file));

            text  = (TextView) rowView.findViewById(R.id.lab_size);
            text.setText(sizeText);

            return rowView;
        }
    }
}
