/*
 * Shows the signed-in session and lets the user log off, switch company, open technician, printer
 * or password screens, or open the app's store page. Session values live on the RMGM application
 * object: RefreshDesc copies them into text views, and the logoff button clears them. Child
 * screens are started for result, and onActivityResult either refreshes the labels or forwards a
 * navigation target back to the caller. onCreate ends with getConnection, which sends the session
 * GUID, selected country and company username to a server; AsyncTaskResponse takes an XML reply
 * and shows or hides the account name and current total.
 */
package pl.renmenia.rmgastromobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectionActivity extends AppCompatActivity  {

    /**
     * Keep their last parsed values: AsyncTaskResponse only overwrites a field when its tag is
     * present, and both start empty, so the account views stay hidden until a name arrives.
     */
    private String AcctName = "";
    private String CurrTotal = "";
    TextView mtextviewVersion;
    Button mbuttonVersion;
    Button mbuttonPassword;
    TextView mtextviewAcctName;
    TextView mtextviewCurrTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        // Must run before anything touches mbuttonPassword or the other bound fields, which are
        // null until the binding fills them; RefreshDesc on the next line already uses
        // mbuttonPassword.
        ButterKnife.bind(this);

        RefreshDesc();

        // Logoff clears the GUID, login, selected card and contact codes and the stored BPS
        // object, and puts the selected country back to the phone's country before closing.
        findViewById(R.id.buttonLogoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RMGM)getApplication()).setAccessGUID("");
                ((RMGM)getApplication()).setAccessLogin("");
                ((RMGM)getApplication()).setAccessSelectedCardCode("");
                ((RMGM)getApplication()).setAccessSelectedCardName("");
                ((RMGM)getApplication()).setAccessSelectedCntctCode("");
                ((RMGM)getApplication()).setAccessBPS(null);
                ((RMGM)getApplication()).setSelectedCountry(((RMGM)getApplication()).getPhoneCountry());
                // The caller gets RESULT_OK with a "Navigate" extra naming the news drawer item,
                // so closing here also tells it which screen to show next.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Navigate", R.id.drawer_item_news);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // Request code 68 makes onActivityResult refresh the labels whatever result the company
        // screen returns.
        findViewById(R.id.buttonSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CompanyActivity.class);
                startActivityForResult(intent, 68);
            }
        });

        String AccessLevel = ((RMGM)getApplication()).getAccessLevel();
        // The technician panel is hidden first and shown only for the exact level
        // "technicianInternal"; the access level must not be null here, since equals is called on
        // it.
        findViewById(R.id.technicanData).setVisibility(View.GONE);
        if (AccessLevel.equals("technicianInternal"))  {
            findViewById(R.id.technicanData).setVisibility(View.VISIBLE);
        }

        // Request code 69 only has an effect when the technician screen returns RESULT_OK.
        findViewById(R.id.buttonTechnician).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TechnicanActivity.class);
                startActivityForResult(intent, 69);
            }
        });

        // Request code 67 refreshes the labels on return, so a newly chosen printer name shows up.
        findViewById(R.id.buttonPrinter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), BluetoothActivity.class);
                startActivityForResult(intent, 67);
            }
        });

        // Request code 73 has no case in onActivityResult, so returning from the password screen
        // changes nothing here.
        mbuttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ChangePasswordActivity.class);
                startActivityForResult(intent, 73);
            }
        });

        // A failure to read the package info is passed to RegisterMessage as "fatal", and the
        // version label keeps its layout text.
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            mtextviewVersion.setText(versionName);
        } catch (Exception e) {
            ((RMGM)getApplication()).RegisterMessage("fatal", e.getMessage());
        }

        mbuttonVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String packageName = getPackageName();
            // The market scheme needs a store app to handle it; without one,
            // ActivityNotFoundException falls back to the store's web page for the same package
            // name.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            }
        });

        getConnection();

    }

    /**
     * Reads the five session values from the application object each time it is called, so it
     * reflects changes made by child screens. The password button is only ever made visible, here
     * for "technicianExternal" or "userExternal"; for any other level it keeps its layout
     * visibility.
     */
    private void RefreshDesc()  {
        TextView tvDesc = (TextView)findViewById(R.id.textviewLogin);
        tvDesc.setText(((RMGM)getApplication()).getAccessLogin());
        tvDesc = (TextView)findViewById(R.id.textviewCardName);
        tvDesc.setText(((RMGM)getApplication()).getAccessSelectedCardName());
        tvDesc = (TextView)findViewById(R.id.textviewPrinter);
        tvDesc.setText(((RMGM)getApplication()).getSelectedPrinter());
        tvDesc = (TextView)findViewById(R.id.textviewTechnican);
        tvDesc.setText(((RMGM)getApplication()).getSelectedUserName());
        tvDesc = (TextView)findViewById(R.id.textviewUser);
        tvDesc.setText(((RMGM)getApplication()).getCompanyUsername());

        String AccessLevel = ((RMGM)getApplication()).getAccessLevel();
        if (AccessLevel.equals("technicianExternal"))       {
            mbuttonPassword.setVisibility(View.VISIBLE);
        }
        if (AccessLevel.equals("userExternal"))       {
            mbuttonPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added; the home button is
        // still handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // 68 and 67 refresh the labels for any result code. 69 with RESULT_OK passes the
            // calendar drawer item back to this activity's caller and closes this screen too.
            if (requestCode == 68) {
                RefreshDesc();
            } else if ((requestCode == 69) && (resultCode == RESULT_OK)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Navigate", R.id.drawer_item_calendar);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (requestCode == 67) {
                RefreshDesc();
            }

        }
        catch (Exception e) {
            // Any exception while handling a result is shown as a long toast and also passed to
            // RegisterMessage as "fatal".
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            ((RMGM)getApplication()).RegisterMessage("fatal", e.getMessage());
        }
    }

    private void getConnection()    {
        RequestTask task = new RequestTask();
        // The task gets this activity as its delegate. execute receives the server address
        // followed by name/value pairs in order: GUID, SelectedCountry, CompanyUsername.
        task.delegateConnectionActivity = this;
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String CompanyUsername = ((RMGM)getApplication()).getCompanyUsername();
        String ServerURL = "https://api.vendor.example/Mobile_ConnectionActivity.php";
        task.execute(ServerURL, "GUID", GUID, "SelectedCountry", ((RMGM)getApplication()).getSelectedCountry(), "CompanyUsername", CompanyUsername);
    }

    /**
     * An empty result skips parsing, but the view update below still runs with the previous field
     * values. A null result would throw on equals.
     */
    public void AsyncTaskResponse(String result) {
        if (!result.equals(""))   {
            Document doc = XMLHelper.getDomElement(result);
            if (doc != null)    {
                NodeList nl = doc.getElementsByTagName("response");
                // The reply is only used when it holds exactly one "response" element, so the loop
                // runs once. With zero or several, nothing is read.
                if (nl.getLength() == 1)    {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element)nl.item(i);

                        // Only the first AcctName and CurrTotal under that element are read; a
                        // missing tag leaves the earlier value in place.
                        Element eltString = (Element)e.getElementsByTagName("AcctName").item(0);
                        if (eltString != null) {
                            AcctName = XMLHelper.getCharacterDataFromElement(eltString);
                        }

                        eltString = (Element)e.getElementsByTagName("CurrTotal").item(0);
                        if (eltString != null) {
                            CurrTotal = XMLHelper.getCharacterDataFromElement(eltString);
                        }
                    }
                }
            }
        }

        // Both views follow the account name: with no name, the total is hidden too, even if one
        // was parsed.
        if ((AcctName == null) || (AcctName.equals("")))   {
            mtextviewAcctName.setVisibility(View.GONE);
            mtextviewCurrTotal.setVisibility(View.GONE);
        } else {
            mtextviewAcctName.setText(AcctName);
            mtextviewCurrTotal.setText(CurrTotal);
            mtextviewAcctName.setVisibility(View.VISIBLE);
            mtextviewCurrTotal.setVisibility(View.VISIBLE);
        }

        // Repeats RefreshDesc's rule, so the password button is visible for these two levels after
        // the reply as well.
        String AccessLevel = ((RMGM)getApplication()).getAccessLevel();
        if (AccessLevel.equals("technicianExternal"))       {
            mbuttonPassword.setVisibility(View.VISIBLE);
        }
        if (AccessLevel.equals("userExternal"))       {
            mbuttonPassword.setVisibility(View.VISIBLE);
        }
    }
}
