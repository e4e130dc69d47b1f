/*
 * Collects local files that are picked on a selection screen, photographed or recorded, lists
 * them, and sends each one as its own multipart POST, tagged with document fields from the
 * launching intent. The comma-separated text in filesToUpload holds the list: onActivityResult
 * appends to it, the long-press delete rewrites it, and onResume rebuilds attachmentsItems from
 * it, which the list adapter reads by position. Each started upload gets a progress row in
 * container, kept in uploadProgressHolders under its upload ID, and the status delegate updates or
 * removes that row. When CloseAfter is "Y", uploading starts at creation and a completed upload
 * finishes the activity with RESULT_OK.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class UploadActivity extends AppCompatActivity {

    private static final String FILES_TO_UPLOAD = "upload";
    private static final String TAG = "RMGMUploadService";
    private static final String USER_AGENT = "RMGMUploadService/1.15.9";
    private static final String URL_SERVER_UPLOAD = "https://uploads.example/mobile_upload.php";

    /**
     * Request codes that tell apart the three results handled in onActivityResult.
     */
    private static final int FILE_REQUEST_CODE = 36;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 38;
    private static final int CAPTURE_MOVIE_REQUEST_CODE = 39;

    ViewGroup container;
    EditText filesToUpload;
    ImageButton mpickFile;
    ImageButton mtakePhoto;
    ImageButton mmakeMovie;
    Uri fileUri;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    ListView mAttachmentsPanel;
    /**
     * Index of the row chosen by a long press, or -1 when none is pending; it carries the position
     * into the dialog callback that runs later.
     */
    int SelectedPosition = -1;

    String ObjType = "";
    int DocEntry = 0;
    int DocNum = 0;
    String CloseAfter = "N";

    private RequestOptions glideOptions;
    private Drawable icUpload;
    public ArrayList<HashMap<String, String>> attachmentsItems= new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // Fills the view fields used below, so it must run after setContentView and before any of
        // them is touched.
        ButterKnife.bind(this);

        icUpload = ContextCompat.getDrawable(this, R.mipmap.ic_obrazek);
        glideOptions = new RequestOptions().placeholder(icUpload);

        // Replaces the handler for every thread in the process, and does so again on each
        // onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
           @Override
           public void uncaughtException(Thread thread, Throwable ex) {
               // Logged, then the process ends: the app cannot go on after it.
               Log.e("error", "Uncaught exception", ex);
               System.exit(1);
           }
        });


        Intent myintent = getIntent();
        ObjType = myintent.getStringExtra("ObjType");
        // DocEntry and DocNum fall back to 0 when the caller did not pass them.
        DocEntry = myintent.getIntExtra("DocEntry" , 0);
        DocNum = myintent.getIntExtra("DocNum" , 0);
        CloseAfter = myintent.getStringExtra("CloseAfter");
        // Defaulting here lets the later CloseAfter.equals calls run without a null check.
        if (CloseAfter == null)
            CloseAfter = "N";

        String mfilepath = myintent.getStringExtra("FilePathToAttach");
        // A non-empty path from the caller seeds the list; onResume, which runs after onCreate,
        // turns it into rows.
        if ((mfilepath != null) && (!mfilepath.equals("")))
            filesToUpload.setText(mfilepath);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the clicked view lets MultipartUpload show its snackbar; the automatic
                // start below passes null instead.
                MultipartUpload(view);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        mpickFile.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(getBaseContext(), FileSelectionActivity.class );
                // The result comes back under FILE_REQUEST_CODE with the chosen files as an
                // ArrayList<File> in the "upload" extra.
                startActivityForResult(intent, FILE_REQUEST_CODE);

            }
        });

        mtakePhoto.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // From M on, the camera gets a content URI from the FileProvider, and the stored
                // path is built by swapping the URI's "/external_files" segment for
                // "/storage/emulated/0". For example, /external_files/x/IMG_1.jpg becomes
                // /storage/emulated/0/x/IMG_1.jpg. Older versions use a file URI, whose path is
                // stored as it is. onActivityResult reads this stored path back instead of the
                // result intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fileUri = FileProvider.getUriForFile(UploadActivity.this, "pl.renmenia.rmgastromobile.provider", getOutputMediaFile(MEDIA_TYPE_IMAGE));
                    ((RMGM)getApplication()).setActiveFile(fileUri.getPath().toString().replace("/external_files", "/storage/emulated/0"));
                }
                else {
                    // create a file to save the image
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    // Remember the file path in the application
                    ((RMGM)getApplication()).setActiveFile(fileUri.getPath().toString());
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // start the image capture Intent
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
            }
        });


        mmakeMovie.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // Same path handling as for photos, with a VID_ .mp4 file in place of the image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fileUri = FileProvider.getUriForFile(UploadActivity.this, "pl.renmenia.rmgastromobile.provider", getOutputMediaFile(MEDIA_TYPE_VIDEO));
                    ((RMGM)getApplication()).setActiveFile(fileUri.getPath().toString().replace("/external_files", "/storage/emulated/0"));
                }
                else {
                    // create a file to save the video
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
                    // Remember the file path in the application
                    ((RMGM)getApplication()).setActiveFile(fileUri.getPath().toString());
                }
                // set the video image quality to high
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // start the Video Capture Intent
                startActivityForResult(intent, CAPTURE_MOVIE_REQUEST_CODE);
            }
        });


        mAttachmentsPanel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View clickedView, int position, long id) {
                SelectedPosition = position;
                new AlertDialog.Builder(UploadActivity.this)
                        .setTitle(getString(R.string.label_delete_entry))
                        .setMessage(getString(R.string.label_are_you_sure_you_want_to_delete_this_entry))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds the list without the chosen row: a shallow copy is
                                // taken, the live list is cleared, and every other entry is added
                                // back while its path is joined with commas. For example, rows a,
                                // b, c with position 1 leave the text "a,c", and the adapter and
                                // list height are then refreshed to match.
                                ArrayList<HashMap<String, String>> mattachmentsItems = (ArrayList<HashMap<String, String>>) attachmentsItems.clone();
                                attachmentsItems.clear();
                                Integer i = 0;
                                String mfilestoupload = "";
                                for (i = 0; i < mattachmentsItems.size(); i++) {
                                    if (i != SelectedPosition) {
                                        HashMap<String, String> map = mattachmentsItems.get(i);
                                        if (mfilestoupload.length() == 0)
                                            mfilestoupload += map.get("FilePath").toString();
                                        else
                                            mfilestoupload += "," + map.get("FilePath").toString();
                                        attachmentsItems.add(mattachmentsItems.get(i));
                                    }
                                }
                                filesToUpload.setText(mfilestoupload);
                                ShowAttachmentsAdapter();
                                Utility.setListViewHeightBasedOnChildren(mAttachmentsPanel);
                                SelectedPosition = -1;
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                return true;
            }
        });

        mAttachmentsPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View clickedView, int position, long id) {
                // Opens the tapped file in another app through a content URI whose authority is
                // the package name plus ".provider", granting that app read access.
                String fileab = attachmentsItems.get(position).get("FilePath").toString();
                File file = new File(fileab);
                Uri contentUri = FileProvider.getUriForFile(UploadActivity.this, getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(contentUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        if (CloseAfter.equals("Y")) {
            // Automatic start with a null view, so no snackbar is shown.
            MultipartUpload(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        // With CloseAfter "Y", leaving by Back also reports RESULT_OK to the caller, whether or
        // not an upload finished.
        if (CloseAfter.equals("Y")) {
            setResult(RESULT_OK);
            finish();
        } else
            super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rows are rebuilt from the text on every resume, so they match whatever onActivityResult
        // or the launching intent put there. The length check matters because "".split(",") yields
        // one empty element, which would otherwise become a row. For example, "/s/x.jpg,/s/y.mp4"
        // gives two rows named x.jpg and y.mp4.
        attachmentsItems.clear();

        String str = filesToUpload.getText().toString();
        String[] splited = str.split(",");
        if ( (str.length() > 0) && (splited.length > 0) ){
            for (String element : splited) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("FileName", new File(element).getName());
                map.put("FilePath", new File(element).getAbsolutePath());
                attachmentsItems.add(map);
            }
        }
        ShowAttachmentsAdapter();
        Utility.setListViewHeightBasedOnChildren(mAttachmentsPanel);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a view intent for a file URI, with the MIME type looked up from the extension; an
     * unknown extension leaves the type null.
     */
    public static Intent getOpenFileIntent(String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));

        String extension = getFileExt(filePath);
        String myMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent openFile = new Intent(Intent.ACTION_VIEW);
        openFile.setDataAndType(uri, myMime);

        return openFile;
    }
    public static String getFileExt(String filePath) {
        // Takes everything after the last dot, so "a/b.jpg" gives "jpg"; with no dot, lastIndexOf
        // returns -1 and the whole path comes back.
        int lastIndexOfDot = filePath.lastIndexOf(".");
        return filePath.substring(lastIndexOfDot + 1, filePath.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            List<Uri> files = new ArrayList<>();
            ArrayList<File> SelectedFiles = (ArrayList<File>) data.getSerializableExtra(FILES_TO_UPLOAD);

            String str = filesToUpload.getText().toString();
            // Selected files whose path already appears exactly in the text are skipped. Each
            // remaining one goes through Uri.parse and back to an absolute path before being
            // joined with commas. For example, text "/s/a.jpg" with a selection of /s/a.jpg and
            // /s/b.jpg becomes "/s/a.jpg,/s/b.jpg".
            String[] splited = str.split(",");

            for (File file : SelectedFiles) {

                Boolean addtolist = true;
                for (String element : splited)
                    if (element.equals(file.toString()))
                        addtolist = false;
                if (addtolist)
                    files.add(Uri.parse(file.toString()));
            }

            StringBuilder mfiles = new StringBuilder();
            for (Uri u : files) {
                if (mfiles.length() == 0 )
                  mfiles.append(new File(u.getPath()).getAbsolutePath());
                else {
                    mfiles.append(",");
                    mfiles.append(new File(u.getPath()).getAbsolutePath());
                }
            }
            // Files already listed add nothing, not even a comma.
            if (filesToUpload.getText().length() == 0)
                filesToUpload.setText( mfiles.toString());
            else if (mfiles.length() > 0)
                filesToUpload.setText( filesToUpload.getText().toString() + "," + mfiles.toString());
        }
        else if (requestCode == CAPTURE_IMAGE_REQUEST_CODE ) {
            // The captured file's path is the one stored in the application before the camera
            // started, and it is appended with a comma unless the list is empty.
            if (resultCode == RESULT_OK) {
                String mfiles = "";
                if (filesToUpload.getText().length() == 0)
                    mfiles = ((RMGM) getApplication()).getActiveFile();
                else
                    mfiles = filesToUpload.getText().toString() + "," + ((RMGM) getApplication()).getActiveFile();
                filesToUpload.setText(mfiles );
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                showToast("User cancelled image capture");
            } else {
                // Image capture failed, advise user
                showToast("Sorry! Failed to capture image");
            }
        }
        else if (requestCode == CAPTURE_MOVIE_REQUEST_CODE) {
                // Same appending of the stored path as for photos.
                if (resultCode == RESULT_OK) {
                    String mfiles = "";

                    if (filesToUpload.getText().length() == 0)
                        mfiles = ((RMGM) getApplication()).getActiveFile();
                    else
                        mfiles = filesToUpload.getText().toString() + "," + ((RMGM) getApplication()).getActiveFile();

                    filesToUpload.setText(mfiles );
                } else if (resultCode == RESULT_CANCELED) {
                    // User cancelled the video recording
                    showToast("User cancelled video recording");
                } else {
                    // Video recording failed, advise user
                    showToast("Sorry! Failed to record video");
                }
            }

    }


    /**
     * Starts one request per comma-separated entry, so each file gets its own upload ID,
     * notification and progress row. The exceptions are caught per file, so a bad entry shows a
     * toast and the loop goes on with the next one.
     */
    private void MultipartUpload(View view) {

        String str = filesToUpload.getText().toString();
        String[] splited = str.split(",");

        for (String FileToSend : splited) {

            try {

            // The last path segment is used only as the notification title and the progress row
            // label.
            final String filename = getFilename(FileToSend);

            // Each file is sent in the form field "uploaded_file", and the local file is kept
            // after a successful upload.
            final MultipartUploadRequest request =
                    new MultipartUploadRequest(this, URL_SERVER_UPLOAD)
                            .setMethod("POST")
                            .setUtf8Charset()
                            .addFileToUpload(FileToSend, "uploaded_file")
                            .setNotificationConfig(getNotificationConfig(filename))
                            .setCustomUserAgent(USER_AGENT)
                            .setAutoDeleteFilesAfterSuccessfulUpload(false);

                request.setUsesFixedLengthStreamingMode(true);
                // With no retries, a failed transfer goes straight to onError.
                request.setMaxRetries(0);

                UploadStatusDelegate delegate = new UploadStatusDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {
                        Log.i(TAG, "The progress of the upload with ID "
                                + uploadInfo.getUploadId() + " is: " + uploadInfo.getProgressPercent());
                        // Callbacks can arrive for an ID with no row in the map, for example after
                        // the row was removed, so each handler returns early in that case.
                        if (uploadProgressHolders.get(uploadInfo.getUploadId()) == null) return;
                        uploadProgressHolders.get(uploadInfo.getUploadId())
                                .progressBar.setProgress(uploadInfo.getProgressPercent());
                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse response, Exception exception) {
                        Log.e(TAG, "Error in upload with ID: " + uploadInfo.getUploadId() + ". "
                                + exception.getLocalizedMessage(), exception);
                        Calendar calendar = Calendar.getInstance();
                        // Names carry the time to the second, so errors within the same second
                        // share a file name, and saveUploadExeption then skips all but the first.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        saveUploadExeption("UploadError_" + sdf1.format(calendar.getTime()) + ".txt", "Error in upload with ID: "
                                + uploadInfo.getUploadId() + ". " + exception.getMessage() + ". " + exception.getLocalizedMessage());

                        if (uploadProgressHolders.get(uploadInfo.getUploadId()) == null) return;
                        container.removeView(uploadProgressHolders.get(uploadInfo.getUploadId()).itemView);
                        uploadProgressHolders.remove(uploadInfo.getUploadId());
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        Log.i(TAG, "Upload with ID " + uploadInfo.getUploadId()
                                + " is completed: " + serverResponse.getHttpCode() + ", "
                                + new String(serverResponse.getBody()));

                        if (uploadProgressHolders.get(uploadInfo.getUploadId()) == null) return;
                        container.removeView(uploadProgressHolders.get(uploadInfo.getUploadId()).itemView);
                        uploadProgressHolders.remove(uploadInfo.getUploadId());
                        // With CloseAfter "Y", the first upload to complete finishes the activity
                        // even while others are still running; errors and cancels leave the
                        // activity open.
                        CheckAndClose();
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                        Log.i(TAG, "Upload with ID " + uploadInfo.getUploadId() + " is cancelled");

                        if (uploadProgressHolders.get(uploadInfo.getUploadId()) == null) return;
                        container.removeView(uploadProgressHolders.get(uploadInfo.getUploadId()).itemView);
                        uploadProgressHolders.remove(uploadInfo.getUploadId());
                    }
                };
                // The upload service holds delegates weakly, so the activity keeps them.
                uploadDelegates.add(delegate);
                request.setDelegate(delegate);

                String CompanyUsername = ((RMGM) getApplication()).getCompanyUsername();
                // The form fields sent with each file: country and user name come from the
                // application, and the document fields come from the launching intent.
                request.addParameter("SelectedCountry", ((RMGM) getApplication()).getSelectedCountry());
                request.addParameter("ObjType", ObjType);
                request.addParameter("DocEntry", Integer.toString(DocEntry));
                request.addParameter("DocNum", Integer.toString(DocNum));
                request.addParameter("CompanyUsername", CompanyUsername);

                // The returned ID keys the progress row, so later delegate callbacks for this
                // upload can find it.
                String mUploadId = request.startUpload();
                addUploadToList(mUploadId, filename);

                // When started from the button, one snackbar is shown for each file.
                if (view != null)
                    ShowSnackbar(view);

            } catch (FileNotFoundException exc) {
                showToast(exc.getMessage());
            } catch (IllegalArgumentException exc) {
                showToast("Missing some arguments. " + exc.getMessage());
            } catch (MalformedURLException exc) {
                showToast(exc.getMessage());
            }
        }
    }

    /**
     * Writes the message to a file in the app-specific external directory. It skips the write when
     * a file of that name was modified within the last 600,000 ms (10 minutes), and otherwise
     * overwrites it.
     */
    private void saveUploadExeption(String filename, String errormessage) {
        try {
            FileOutputStream stream;
            File file = new File(getExternalFilesDir(null), filename);

            // Skip writing if the same file was written less than 10 minutes ago
            boolean save = true;
            if (file.exists()) {
                long fileTime = file.lastModified();
                if (System.currentTimeMillis() - fileTime < 1000 * 60 * 10) {
                    save = false;
                }
            }
            if (save == true) {
                stream = new FileOutputStream(file);
                stream.write(errormessage.getBytes());
                stream.close();
            }
        }
        catch (IOException ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing unless CloseAfter is "Y"; otherwise it returns RESULT_OK with an empty intent
     * and closes the activity.
     */
    public void CheckAndClose() {
        if (CloseAfter.equals("Y")) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void addUploadToList(String uploadId, String filename) {
        // The row is inflated with no parent and then added at index 0, so the newest upload shows
        // on top.
        View view = getLayoutInflater().inflate(R.layout.view_upload_progress, null);
        UploadProgressViewHolder holder = new UploadProgressViewHolder(view, filename);
        holder.uploadId = uploadId;
        container.addView(holder.itemView, 0);
        // Called right after startUpload, so a callback arriving before this put finds no row and
        // is ignored by the guards.
        uploadProgressHolders.put(uploadId, holder);
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private String getFilename(String path) {
        if (path == null) {
            return null;
        }

        // Returns the text after the last "/", so "/s/a.jpg" gives "a.jpg", and a path with no
        // slash comes back whole.
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }


    private UploadNotificationConfig getNotificationConfig(String filename) {
        UploadNotificationConfig config = new UploadNotificationConfig();

        Intent click_intent = new Intent(this, MainActivity.class);
        // Every upload uses request code 1 with FLAG_UPDATE_CURRENT, so they all share one
        // PendingIntent that opens MainActivity.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 1, click_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Title, click action and icon are the same for each status; only the progress, completed
        // and error messages differ.
        config.setTitleForAllStatuses(filename)
                .setClickIntentForAllStatuses(clickIntent)
                .setClearOnActionForAllStatuses(true);

        config.setIconForAllStatuses(R.mipmap.ic_file_upload_white_24dp);
        config.getProgress().message = getString(R.string.label_in_progress );
        config.getCompleted().message = getString(R.string.label_completed);
        config.getError().message = getString(R.string.label_error);

        return config;
    }

    /**
     * One progress row in container, tied to a single upload by uploadId.
     */
    class UploadProgressViewHolder {
        View itemView;
        TextView uploadTitle;
        ProgressBar progressBar;

        String uploadId;

        UploadProgressViewHolder(View itemView, String filename) {
            this.itemView = itemView;
            // Fills uploadTitle and progressBar from the row and wires its cancel button to
            // onCancelUploadClick.
            ButterKnife.bind(this, this.itemView);

            // A range of 0 to 100 matches the progress percent that onProgress passes in.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            uploadTitle.setText(getString(R.string.upload_progress, filename));
        }

        void onCancelUploadClick() {
            // uploadId is set only after construction in addUploadToList, so a click before then
            // does nothing.
            if (uploadId == null) return;
            UploadService.stopUpload(uploadId);
        }
    }

    /**
     * Maps each upload ID to its row; entries are removed on error, completion or cancel.
     */
    private Map<String, UploadProgressViewHolder> uploadProgressHolders = new HashMap<>();
    private List<UploadStatusDelegate> uploadDelegates = new ArrayList<>();

    private void ShowSnackbar(View view) {
        Snackbar snackbar = Snackbar
                .make(view, getString(R.string.label_attachments_are_being_sent), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.label_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The snackbar's Cancel stops every upload the service is running, not
                        // only the one started with this snackbar.
                        UploadService.stopAllUploads();

                        Snackbar snackbar = Snackbar.make(view, getString(R.string.label_sending_canceled), Snackbar.LENGTH_SHORT);

                        // Changing message text color
                        TextView snackbar_text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbar_text.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                        snackbar.show();
                    }
                });

        // Changing message text color
        TextView snackbar_text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbar_text.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

        snackbar.show();
    }


    public Uri getOutputMediaFileUri(int type) {
        // File URI form of the media file, used for the camera on versions before M.
        return Uri.fromFile(getOutputMediaFile(type).getAbsoluteFile());
    }

    /** Create a File for saving an image or video */
    public File getOutputMediaFile(int type){
        // Create a media file name
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(getExternalFilesDir(null)
                    + File.separator + "IMG_"+ timestamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(getExternalFilesDir(null)
                    + File.separator + "VID_"+ timestamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    public  void ShowAttachmentsAdapter() {
        // The count equals attachmentsItems.size(). The array of nulls only sets how many rows the
        // adapter has, since getCustomView reads each row's data from attachmentsItems by
        // position, so that list must be filled before this runs.
        int attachmentscount = 0;
        for (HashMap<String, String> entry : attachmentsItems) {
            attachmentscount++;
        }

        String[] attachmentRows = new String[attachmentscount];

        AdapterAttachments adapter = new AdapterAttachments(this.getApplicationContext(),
                R.layout.item_article_attachment, attachmentRows);
        mAttachmentsPanel.setAdapter(adapter);
    }


    public static long getFolderSize(File file) {
        long size = 0;
        // Adds up file lengths recursively for a directory; for a plain file it is just that
        // file's length.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFolderSize(child);
            }
        }
        else size= file.length();

        return size;
    }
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

        public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {

            // Each call inflates a new row and does not reuse cnvtView.
            View rowView = UploadActivity.this.getLayoutInflater().inflate(R.layout.item_article_attachment, prnt, false);

            HashMap<String, String> map = attachmentsItems.get(pos);

            TextView textView = (rowView.findViewById(R.id.lab_name));
            textView.setText(map.get("FileName").toString());

            long fsize = getFolderSize(new File(map.get("FilePath").toString()));

            textView = (rowView.findViewById(R.id.lab_sizestring));
            // Integer division comes first, so sizes are in whole kB. For example, 3,000,000 bytes
            // gives 2929 kB, which is at least 1024, so it shows 2929/1024 = "2.86 MB". 500,000
            // bytes shows "488 kB", and files under 1024 bytes show "0 kB". The replace swaps a
            // locale's decimal comma for a dot.
            if (fsize / 1024 >= 1024)
                textView.setText(String.format("%.2f", (double) (fsize / 1024 ) / 1024).replace(",", ".") + " MB");
            else
                textView.setText((fsize / 1024 ) + " kB");


            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);

            // Loads the file into the row's image, showing icUpload as a placeholder while it
            // loads.
            Glide.with(getContext())
                    .load(new File(map.get("FilePath").toString()))
                    .apply(glideOptions)
                    .into(imageView);
            return rowView;
        }
    }

}
