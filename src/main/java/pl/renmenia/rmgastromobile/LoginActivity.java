/*
 * Runs one login request in one of two modes and turns the server's XML reply into
 * application-wide login state. With the AutoLogin extra it never shows a form: it sends the saved
 * guid preference, or RMGM's last GUID when that preference is empty. Otherwise it shows the form
 * and sends the login with a SHA-1 hash of the password. RequestTask hands the reply to
 * AsyncTaskResponse, which on ErrorCode 0 stores the session, account fields, companies and
 * technicians in RMGM, saves the GUID and finishes with RESULT_OK.
 */
package pl.renmenia.rmgastromobile;

import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_Box;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_CardCode;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_CardName;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_Center;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_CntctCode;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_Country;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_LicTradNum;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_Phone1;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_SalePerson;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_StatusName;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_StepName;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_User;
import static pl.renmenia.rmgastromobile.CompanyActivity.KEY_UserName;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Logs in with login and password, or with "AutoLogin" with the saved session and without the
 * form. On success it leaves the login state in RMGM and saves the session as "guid".
 */
public class LoginActivity extends AppCompatActivity {


    /**
     * Child tag names read from each BP element, each becoming a map key that holds that tag's
     * text. The tag searched for is the constant's own string, so the XML child names must equal
     * these values.
     */
    static final String[] BP_KEYS = {KEY_CardCode, KEY_CardName, KEY_CntctCode, KEY_Country, KEY_User, KEY_UserName,
            KEY_StatusName, KEY_StepName, KEY_Box, KEY_Center, KEY_SalePerson, KEY_LicTradNum, KEY_Phone1};

    /**
     * Read once in onCreate and checked again in AsyncTaskResponse to choose between a silent
     * finish and a toast on failure.
     */
    private boolean AutoLogin = false;

    EditText mlab_login;
    EditText mlab_password;
    Button mbuttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AutoLogin = getIntent().getBooleanExtra("AutoLogin", false);

        if (AutoLogin) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String GUID = sharedPref.getString("guid", "");
            // The preference wins; RMGM's in-memory GUID is consulted only when the preference is
            // missing or empty, since the default read is the empty string.
            if (GUID.equals("")) GUID = ((RMGM)getApplication()).getLastGUID();

            // No saved session: stay logged out.
            if (GUID == null || GUID.equals("")) {
                finish();
                return;
            }

            RequestTask task = new RequestTask();
            task.delegateLoginActivity = this;
            task.execute("https://api.vendor.example/Mobile_LoginActivity.php", "GUID", GUID,
                    "SelectedCountry", ((RMGM)getApplication()).getSelectedCountry());
            // Returning here skips setContentView, so in AutoLogin mode the activity has no layout
            // and the form fields stay null; login() is reachable only through the button, which
            // exists only in form mode.
            return;
        }

        setContentView(R.layout.activity_login);

        mlab_login = (EditText) findViewById(R.id.lab_login);
        mlab_password = (EditText) findViewById(R.id.lab_password);
        mbuttonLogin = (Button) findViewById(R.id.buttonLogin);

        mbuttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // If hashing throws, the empty string is sent as the password value.
        String password_SHA1 = "";
        try {
            password_SHA1 = AeSimpleSHA1.SHA1(mlab_password.getText().toString());
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        RequestTask task = new RequestTask();
        task.delegateLoginActivity = this;
        task.execute("https://api.vendor.example/Mobile_LoginActivity.php",
                "login", mlab_login.getText().toString(),
                "password", password_SHA1,
                "SelectedCountry", ((RMGM)getApplication()).getSelectedCountry());
    }

    /**
     * Parses the reply and decides the outcome. A reply that does not parse becomes the message
     * itself. A parsed reply must hold exactly one response element, or the incorrect-response
     * string is used. Only ErrorCode 0 counts as success; any other code leaves the server's
     * message element as the text to show.
     */
    public void AsyncTaskResponse(String xml) {
        String message = "";
        boolean logged = false;

        Document doc = XMLHelper.getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("response");
            if (nl.getLength() == 1) {
                Element e = (Element) nl.item(0);
                // ErrorCode and message are both read before the success check, so the server's
                // message is ready for the toast when the code is not 0.
                String ErrorCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ErrorCode").item(0));
                message = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("message").item(0));

                if (ErrorCode.equals("0")) {
                    String GUID = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("GUID").item(0));

                    ArrayList<HashMap<String, String>> BPS = new ArrayList<>();
                    // BP and Technician elements are looked up across the whole document, not only
                    // under the response element.
                    NodeList nbp = doc.getElementsByTagName("BP");
                    for (int i = 0; i < nbp.getLength(); i++) {
                        Element el = (Element) nbp.item(i);
                        HashMap<String, String> map = new HashMap<>();
                        for (String key : BP_KEYS) {
                            map.put(key, XMLHelper.getCharacterDataFromElement((Element) el.getElementsByTagName(key).item(0)));
                        }
                        BPS.add(map);
                    }

                    ArrayList<HashMap<String, String>> Technicans = new ArrayList<>();
                    NodeList nt = doc.getElementsByTagName("Technician");
                    for (int i = 0; i < nt.getLength(); i++) {
                        Element el = (Element) nt.item(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Technicians carry only three fields, read with the same constants as the
                        // matching company fields.
                        map.put(KEY_User, XMLHelper.getCharacterDataFromElement((Element) el.getElementsByTagName(KEY_User).item(0)));
                        map.put(KEY_UserName, XMLHelper.getCharacterDataFromElement((Element) el.getElementsByTagName(KEY_UserName).item(0)));
                        map.put(KEY_Center, XMLHelper.getCharacterDataFromElement((Element) el.getElementsByTagName(KEY_Center).item(0)));
                        Technicans.add(map);
                    }

                    ((RMGM)getApplication()).setAccessGUID(GUID);
                    ((RMGM)getApplication()).setAccessLogin(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Login").item(0)));
                    ((RMGM)getApplication()).setAccessLevel(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("AccessLevel").item(0)));
                    ((RMGM)getApplication()).setServerVersion(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ServerVersion").item(0)));
                    ((RMGM)getApplication()).setPasswordChangeNecessary(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("PasswordChangeNecessary").item(0)));
                    ((RMGM)getApplication()).setCompanyUsername(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CompanyUsername").item(0)));
                    ((RMGM)getApplication()).setCompanyPassword(XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CompanyPassword").item(0)));
                    ((RMGM)getApplication()).setAccessBPS(BPS);
                    ((RMGM)getApplication()).setAccessTechnicans(Technicans);

                    // With one company it is selected here, as CompanyActivity.ShowSelectedItem
                    // does; with more MainActivity opens CompanyActivity.
                    if (BPS.size() == 1) {
                        // The single company's fields become the selected ones in RMGM, including
                        // the selected country that later requests send.
                        HashMap<String, String> map = BPS.get(0);
                        ((RMGM)getApplication()).setAccessSelectedCardCode(map.get(KEY_CardCode));
                        ((RMGM)getApplication()).setAccessSelectedCardName(map.get(KEY_CardName));
                        ((RMGM)getApplication()).setAccessSelectedCntctCode(map.get(KEY_CntctCode));
                        ((RMGM)getApplication()).setSelectedCountry(map.get(KEY_Country));
                        ((RMGM)getApplication()).setSelectedUser(map.get(KEY_User));
                        ((RMGM)getApplication()).setSelectedUserName(map.get(KEY_UserName));
                        ((RMGM)getApplication()).setSelectedStatusName(map.get(KEY_StatusName));
                        ((RMGM)getApplication()).setSelectedStepName(map.get(KEY_StepName));
                        ((RMGM)getApplication()).setSelectedBox(map.get(KEY_Box));
                        ((RMGM)getApplication()).setSelectedCenter(map.get(KEY_Center));
                        ((RMGM)getApplication()).setSelectedSalePerson(map.get(KEY_SalePerson));
                    }

                    // commit writes synchronously, so the guid is stored before the activity
                    // finishes and a later AutoLogin start can read it.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    editor.putString("guid", GUID);
                    editor.commit();

                    logged = true;
                }
            } else {
                message = getString(R.string.error_incorrect_response);
            }
        } else {
            // When the reply is not XML, its raw text is what the user sees.
            message = xml;
        }

        // Both modes end with RESULT_OK on success; any finish without setResult returns
        // RESULT_CANCELED to the caller.
        if (logged) {
            setResult(RESULT_OK);
            finish();
        } else if (AutoLogin) {
            // A refused saved session just leaves the app logged out.
            finish();
        } else {
            // In form mode the activity stays open after a failure so the user can correct the
            // fields and press the button again.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
