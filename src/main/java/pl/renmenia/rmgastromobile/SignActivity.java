/*
 * Captures a handwritten signature and stamps it with the current time and an optional signatory
 * name. It saves the result as a PNG in the app's external files directory and hands it to
 * UploadActivity. ObjType and DocEntry arrive as Intent extras and are kept across recreation. The
 * menu opens a dialog that sets SignName, which both titles the screen and ends the stamp. When
 * the upload returns RESULT_OK for request 88, this screen finishes with RESULT_OK as well.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SignActivity extends AppCompatActivity {

    ImageButton donebutton;
    ImageButton clearbutton;

    /**
     * Identify the record the signature belongs to. DocEntry must parse as an int when saving.
     */
    private String ObjType = "";
    private String DocEntry = "";
    /**
     * Signatory name typed in the dialog. An empty value leaves the name out of both the title and
     * the stamp.
     */
    private String SignName = "";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        ButterKnife.bind(this);

        // On first start the values come from the launching Intent. After recreation they come
        // from onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            ObjType = i.getStringExtra("ObjType");
            DocEntry = i.getStringExtra("DocEntry");
        } else {
            ObjType = savedInstanceState.getString("ObjType");
            DocEntry = savedInstanceState.getString("DocEntry");
        }

        // Register listeners
        donebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSig(v);
            }
        });

        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear signature
                GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.signaturePad);
                // Any running fade is cancelled before the pad is cleared again with an animated
                // clear.
                gestureOverlayView.cancelClearAnimation();
                gestureOverlayView.clear(true);
            }
        });

        // The screen is locked to landscape while signing. saveSig switches back to sensor
        // orientation before starting the upload.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_sign, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Edit opens the signatory dialog. Home finishes without setting a result.
            case R.id.action_edit:
                SignName();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SignName() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        // Set text length limit
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(254) });
        // Add event handlers
        input.setSingleLine(false);
        // The length filter stops input at 254 characters. The watcher shows the limit error as
        // soon as that cap is reached.
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (input.getText().toString().length() >= 254) {
                    input.setError(getString(R.string.error_text_limit));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input resets the title to the plain label. Otherwise the name follows a
                // dash after the label.
                SignName = input.getText().toString();
                if (SignName.equals(""))
                    setTitle(getString(R.string.menu_sign));
                else
                    setTitle(getString(R.string.menu_sign) + " - " + SignName);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setText(SignName);
        input.setTextColor(ContextCompat.getColor(this, R.color.primaryColorDark));
        dialogBuilder.setTitle(R.string.label_signatory);
        AlertDialog alert = dialogBuilder.create();
        alert.setView(input);
        alert.show();
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling the soft input here brings up the keyboard for the focused field when it is
        // hidden.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SignName is not saved, so after recreation the title and the stamp start without a name.
        outState.putString("ObjType", ObjType);
        outState.putString("DocEntry", DocEntry);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Close self if uploading finished
        if (requestCode == 88) {
            // Detect result
            if (resultCode == RESULT_OK) {
                try {
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    ((RMGM) getApplication()).RegisterMessage("fatal", e.getMessage());
                }
            }
        }
    }

    public void saveSig(View v) {
        try {
            // Capture signature
            GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.signaturePad);
            gestureOverlayView.setDrawingCacheEnabled(true);
            // The drawing cache holds the pad's current rendering, and the bitmap built from it
            // receives the stamp text.
            Bitmap bm = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

            // Prepare for adding current time & signatory
            float scale = getResources().getDisplayMetrics().density;
            Calendar c = Calendar.getInstance();
            // Builds YYYY-MM-DD HH:MM:SS by hand, padding each part below 10 with a zero. Calendar
            // months start at 0, so one is added; month index 2 becomes "03". The signatory name
            // follows after a space.
            String timeStamp = ((c.get(Calendar.YEAR)) + "-" + ((c.get(Calendar.MONTH) + 1 >= 10) ? (c.get(Calendar.MONTH) + 1) : ("0" + (c.get(Calendar.MONTH) + 1))) + "-" + ((c.get(Calendar.DAY_OF_MONTH) >= 10) ? c.get(Calendar.DAY_OF_MONTH) : ("0" + c.get(Calendar.DAY_OF_MONTH))) + " " + ((c.get(Calendar.HOUR_OF_DAY) >= 10) ? c.get(Calendar.HOUR_OF_DAY) : ("0" + c.get(Calendar.HOUR_OF_DAY))) + ":" + ((c.get(Calendar.MINUTE) >= 10) ? c.get(Calendar.MINUTE) : ("0" + c.get(Calendar.MINUTE))) + ":" + ((c.get(Calendar.SECOND) >= 10) ? c.get(Calendar.SECOND) : ("0" + c.get(Calendar.SECOND)))).toString() + " " + SignName;
            // With no name the stamp ends in a space, which trim removes.
            timeStamp = timeStamp.trim();
            // The text size set below is 32 dp times the density, so density 2.0 gives 64 px. The
            // white shadow draws a halo around the black text.
            Canvas canvas = new Canvas(bm);

            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - black
            paint.setColor(Color.rgb(0, 0, 0));
            // text size in pixels
            paint.setTextSize((int) (32 * scale));
            // text shadow
            paint.setShadowLayer(4f, 0f, 0f, Color.WHITE);

            // draw text at the top-left corner of the Canvas
            Rect bounds = new Rect();
            paint.getTextBounds(timeStamp, 0, timeStamp.length(), bounds);
            // drawText places text by its baseline, so using the bounds height as y puts the top
            // of the text near the top edge of the bitmap.
            int y = bounds.height();

            // A compact yyyyMMdd_HHmmss stamp without separators names the file as
            // sign_<stamp>.png.
            String timeStamp2 = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            canvas.drawText(timeStamp, 0, y, paint);

            // Save file
            OutputStream outStream = null;
            Uri imageUri = null;
            // From Android M on, the file is exposed through the app's FileProvider authority.
            // Older versions use a plain file URI and also record its path as the application's
            // active file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageUri = FileProvider.getUriForFile(this, "pl.renmenia.rmgastromobile.provider", getOutputMediaFile("sign_" + timeStamp2 + ".png"));
            } else {
                imageUri = getOutputMediaFileUri("sign_" + timeStamp2 + ".png");
                ((RMGM) getApplication()).setActiveFile(imageUri.getPath().toString());
            }
            outStream = getContentResolver().openOutputStream(imageUri);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            stream.reset();
            outStream.write(byteArray);
            outStream.flush();
            outStream.close();
            stream.close();

            // Start file uploading activity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // DocEntry is sent as both DocEntry and DocNum. A non-numeric value throws into the
            // catch below, and then no upload starts.
            Intent i = new Intent(getBaseContext(), UploadActivity.class);
            i.putExtra("ObjType", ObjType);
            i.putExtra("DocEntry", Integer.parseInt(DocEntry));
            i.putExtra("DocNum", Integer.parseInt(DocEntry));
            // On M and later, the provider URI path is turned into a storage path by replacing its
            // "/external_files" segment. Older versions pass the file URI path as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                i.putExtra("FilePathToAttach", imageUri.getPath().toString().replace("/external_files", "/storage/emulated/0"));
            else
                i.putExtra("FilePathToAttach", imageUri.getPath());
            // CloseAfter "Y" together with request code 88 lets onActivityResult finish this
            // screen once the upload succeeds.
            i.putExtra("CloseAfter", "Y");
            startActivityForResult(i, 88);
        } catch (Exception e) {
            // Any failure in capturing, saving or launching ends up here. It is logged and
            // reported to the application, and no toast is shown.
            Log.v("Gestures", e.getMessage());
            e.printStackTrace();
            ((RMGM) getApplication()).RegisterMessage("fatal", e.getMessage());
        }
    }

    public Uri getOutputMediaFileUri(String name) {
        return Uri.fromFile(getOutputMediaFile(name).getAbsoluteFile());
    }

    public File getOutputMediaFile(String name) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Places the named file directly in the app-specific external files directory, so the name
        // alone decides the path.
        return new File(this.getExternalFilesDir(null)
                + File.separator + name);
    }
}
