/*
 * Screen where the user types the current password and a new one twice, checks the new password
 * locally, and sends hashed forms of all three, with session values from the application object,
 * to a change-password script. getConnection reads the inputs and validates them, then either
 * starts a RequestTask or shows a toast for the first failing rule. AsyncTaskResponse handles the
 * XML reply by showing its message and closing the screen when the reply reports a change. The
 * three password strings live in fields so they survive recreation through onSaveInstanceState and
 * are written back into the inputs by setLabels.
 */
package pl.renmenia.rmgastromobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChangePasswordActivity extends AppCompatActivity {

    @BindView(R.id.buttonPassword)
    Button mbuttonPassword;

    @BindView(R.id.lab_current_password)
    EditText mlab_current_password;

    @BindView(R.id.lab_new_password)
    EditText mlab_new_password;

    @BindView(R.id.lab_repeat_password)
    EditText mlab_repeat_password;

    /**
     * Last values read from the inputs; they change only when getConnection runs, so saved state
     * holds what was typed at the last submit, not later edits.
     */
    private String current_password = "";
    private String new_password = "";
    private String repeat_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Binding must follow setContentView so the views exist; the bound fields are used right
        // below.
        ButterKnife.bind(this);

        // On first start all inputs are blank; after recreation the saved values are restored,
        // with "" when a key is absent.
        if (savedInstanceState == null) {
            current_password = "";
            new_password = "";
            repeat_password = "";
        } else {
            current_password = savedInstanceState.getString("current_password", "");
            new_password = savedInstanceState.getString("new_password", "");
            repeat_password = savedInstanceState.getString("repeat_password", "");
        }

        mbuttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConnection();
            }
        });

        // Runs after restoring, so the inputs show the saved values.
        setLabels();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Key names must match those read back in onCreate.
        savedInstanceState.putString("current_password", current_password);
        savedInstanceState.putString("new_password", new_password);
        savedInstanceState.putString("repeat_password", repeat_password);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setLabels()
    {
        mlab_current_password.setText(current_password);
        mlab_new_password.setText(new_password);
        mlab_repeat_password.setText(repeat_password);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getConnection(){
        // Hashes start empty and keep that value if hashing throws.
        String current_password_SHA1 = "";
        String new_password_SHA1 = "";
        String repeat_password_SHA1 = "";

        // Copies the inputs into the fields, which are also what onSaveInstanceState stores.
        current_password = mlab_current_password.getText().toString();
        new_password = mlab_new_password.getText().toString();
        repeat_password = mlab_repeat_password.getText().toString();

        try {
            current_password_SHA1 = AeSimpleSHA1.SHA1(current_password);
            new_password_SHA1 = AeSimpleSHA1.SHA1(new_password);
            repeat_password_SHA1 = AeSimpleSHA1.SHA1(repeat_password);
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        // Every rule must hold: current and new are non-empty, new and repeat hash alike, and new
        // is at least 7 characters with a lowercase letter (upper-casing changes it), an uppercase
        // letter (lower-casing changes it) and a digit. Example: "Abcdef1" passes; "abcdef12"
        // fails because lower-casing leaves it unchanged.
        if(!current_password.equals("") && !new_password.equals("") && new_password_SHA1.equals(repeat_password_SHA1) && new_password.length() >= 7 && !new_password.toUpperCase().equals(new_password) && !new_password.toLowerCase().equals(new_password) && new_password.matches(".*\\d+.*"))
        {
            RequestTask request = new RequestTask();
            // The task is handed this activity as its delegate.
            request.delegateChangePasswordActivity = ChangePasswordActivity.this;

            // Session values from the application object are sent along with the hashes.
            String GUID = ((RMGM)getApplication()).getAccessGUID();
            String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();
            String CompanyUsername = ((RMGM)getApplication()).getCompanyUsername();

            String WebAddrMobile = "api.backend.example";
            // The resulting URL is the https host followed by /RMGastroMobile_ChangePassword.php.
            String WebAddrMobileUrl = "https" + "://" + WebAddrMobile + "/";
            WebAddrMobileUrl += "RMGastroMobile_ChangePassword.php";

            // Arguments are the URL followed by name/value pairs in order; the passwords go out
            // only as their hashes.
            request.execute(WebAddrMobileUrl, "GUID", GUID,
                    "SelectedCountry", SelectedCountry,
                    "CompanyUsername", CompanyUsername,
                    "cardcode", ((RMGM) getApplication()).getAccessSelectedCardCode(),
                    "cntctcode", ((RMGM) getApplication()).getAccessSelectedCntctCode(),
                    "current_password", current_password_SHA1,
                    "new_password", new_password_SHA1,
                    "repeat_password", repeat_password_SHA1);
        }
        else
        {
            // These checks repeat the rules of the combined condition in order, so only the first
            // failing one is reported and its input gets focus.
            if(current_password.equals(""))
            {
                Toast.makeText(getApplicationContext(), "Current password is not set", Toast.LENGTH_LONG).show();
                mlab_current_password.requestFocus();
            }
            else if(new_password.equals(""))
            {
                Toast.makeText(getApplicationContext(), "New password is not set", Toast.LENGTH_LONG).show();
                mlab_new_password.requestFocus();
            }
            else if(repeat_password.equals(""))
            {
                Toast.makeText(getApplicationContext(), "Repeat password is not set", Toast.LENGTH_LONG).show();
                mlab_repeat_password.requestFocus();
            }
            else if(!new_password_SHA1.equals(repeat_password_SHA1))
            {
                Toast.makeText(getApplicationContext(), "New and repeat password are not the same", Toast.LENGTH_LONG).show();
                mlab_repeat_password.requestFocus();
            }
            else if(new_password.length() < 7)
            {
                Toast.makeText(getApplicationContext(), "New password must contain at least 7 characters", Toast.LENGTH_LONG).show();
                mlab_new_password.requestFocus();
            }
            else if(new_password.toUpperCase().equals(new_password) || new_password.toLowerCase().equals(new_password))
            {
                Toast.makeText(getApplicationContext(), "New password must contain lowercase and uppercase characters", Toast.LENGTH_LONG).show();
                mlab_new_password.requestFocus();
            }
            else if(!new_password.matches(".*\\d+.*"))
            {
                Toast.makeText(getApplicationContext(), "New password must contain at least one digit", Toast.LENGTH_LONG).show();
                mlab_new_password.requestFocus();
            }
            else
            {
                // Fallback message when none of the single checks above matched.
                Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Expects a reply with exactly one response element holding optional message and changed
     * children; an empty string or a document XMLHelper cannot parse leaves both defaults, so
     * nothing is shown and the screen stays open.
     */
    public void AsyncTaskResponse(String xml)
    {
        String message = "";
        // Defaults to "0" so the screen closes only when the reply explicitly says "1".
        String changed = "0";

        if (!xml.equals(""))
        {
            Document doc_xml = XMLHelper.getDomElement(xml);
            if (doc_xml != null)
            {
                NodeList nl = doc_xml.getElementsByTagName("response");
                // Zero or several response elements are ignored; with exactly one, the loop runs
                // once.
                if (nl.getLength() == 1)
                {
                    for (int i = 0; i < nl.getLength(); i++)
                    {
                        Element e = (Element) nl.item(i);

                        Element cc = (Element) e.getElementsByTagName("message").item(0);
                        if(cc != null) { message = XMLHelper.getCharacterDataFromElement(cc); }

                        Element cc_change = (Element) e.getElementsByTagName("changed").item(0);
                        if(cc_change != null) { changed = XMLHelper.getCharacterDataFromElement(cc_change); }
                    }
                }
            }
        }

        if(!message.equals("")) { Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show(); }
        // Closes only on success, leaving the user free to correct the inputs after a refused
        // change.
        if(changed.equals("1")) { finish(); }
    }
}
