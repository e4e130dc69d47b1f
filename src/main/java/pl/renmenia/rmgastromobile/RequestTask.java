/*
 * Sends a form-encoded POST over HTTPS on an AsyncTask worker thread and hands the reply text back
 * to whichever screens or services have set themselves as delegates. doInBackground takes the URL
 * and up to nine key/value pairs, builds the body with getPostDataString, reads the reply as gzip
 * or plain text, and turns each failure into a message string. For those messages it uses
 * GetCurrentContext to look up localized text. onPostExecute then passes that single string to
 * each non-null delegate field it checks, so a caller must assign its delegate field before
 * calling execute.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;

class RequestTask extends AsyncTask<String, String, String> {

    /**
     * Public delegate slots, all null by default. A caller fills in the one matching its own type.
     * GetCurrentContext reads these slots to find a Context for error texts, and onPostExecute
     * reads them to deliver the result.
     */
    public MyInstanceIDListenerService delegateMyInstanceIDListenerService = null;
    public LoginActivity delegateLoginActivity = null;
    public SearchActivity delegateSearchActivity = null;
    public ShippingActivity delegateShippingActivity = null;
    public ServiceActivity delegateServiceActivity = null;
    public PromotionsFragment delegatePromotionsFragment = null;
    public ShippingsPageFragment delegateShippingsPageFragment = null;
    public ServicesPageFragment delegateServicesPageFragment = null;
    public ArticleActivity delegateArticleActivity = null;
    public CartFragment delegateCartFragment = null;
    public CalendarFragment delegateCalendarFragment = null;
    public ActionActivity delegateActionActivity = null;
    public ActionEditActivity delegateActionEditActivity = null;
    public ServiceEditActivity delegateServiceEditActivity = null;
    public ItemsPageFragment delegateItemsPageFragment = null;
    public DocumentActivity delegateDocumentActivity = null;
    public DocumentPositionActivity delegateDocumentPositionActivity = null;
    public DocumentAllocationsActivity delegateDocumentAllocationsActivity = null;
    public BussinesPartnerEditActivity delegateBusinessPartnerEditActivity = null;
    public BusinessPartnerPageFragment delegateBusinessPartnerPageFragment = null;
    public ItemActivity delegateItemActivity = null;
    public ServicesFragment delegateServicesFragment = null;
    public ItemsActivity delegateItemsActivity = null;
    public PrintActivity delegatePrintActivity = null;
    public ServiceAddActivity delegateServiceAddActivity = null;
    public ConnectionActivity delegateConnectionActivity = null;
    public TechnicanActivity delegateTechnicanActivity = null;
    public SupportFragment delegateSupportFragment = null;
    public SupportGroupActivity delegateSupportGroupActivity = null;
    public ProductsPageFragment delegateProductsPageFragment = null;
    public ChangePasswordActivity delegateChangePasswordActivity = null;
    public OpportunitiesFragment delegateOpportunitiesFragment = null;
    public OpportunitiesPageFragment delegateOpportunitiesPageFragment = null;
    public OpportunityActivity delegateOpportunityActivity = null;
    public EvaluationFragment delegateEvaluationFragment = null;
    public RMGM delegateRMGM = null;

    @Override
    protected String doInBackground(String... strings) {
        // The flag starts as true and is cleared only after a 200 reply has been fully read, so
        // every exception path leaves it set for the calendar check at the end.
        boolean error = true;
        Log.i("doInBackground", "Start");
        StringBuilder result = new StringBuilder();
        try {
            // The known plain-HTTP API prefix is rewritten to the HTTPS API base, and any other
            // URL passes through unchanged. The cast to HttpsURLConnection needs an https URL, so
            // a URL that ends up non-https throws ClassCastException, which falls into the final
            // catch.
            String url = strings[0].replace("http://b2b.shop.example/api/", "https://api.shop.example/");
            URL obj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

            // Certificates are checked against the API host name.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // The hostname argument is ignored, and the session is always verified against
                    // the one fixed API host, whatever host the URL named.
                    return hv.verify("api.shop.example", session);
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // With null key managers and trust managers, init uses the platform defaults, so
            // server certificates go through the system trust store.
            sslContext.init(null, null, new SecureRandom());
            NoSSLv3SocketFactory sslSocketFactory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier(hostnameVerifier);
            // This replaces the process-wide default socket factory, so it also affects
            // HttpsURLConnection instances created later anywhere in the app, not only this
            // request.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

            conn.setRequestProperty("Accept-Encoding", "gzip");
            // Both timeouts are in milliseconds; when one expires, an IOException subclass is
            // raised and reported through the no-connection message.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            HashMap<String, String> params = new HashMap<>();
            // Each pair is added only when its value index exists, so a trailing key without a
            // value is dropped; with length 4, only strings[1]=strings[2] is sent. Arguments
            // beyond index 18 are ignored, and a repeated key keeps the later value.
            if (strings.length >= 3) params.put(strings[1], strings[2]);
            if (strings.length >= 5) params.put(strings[3], strings[4]);
            if (strings.length >= 7) params.put(strings[5], strings[6]);
            if (strings.length >= 9) params.put(strings[7], strings[8]);
            if (strings.length >= 11) params.put(strings[9], strings[10]);
            if (strings.length >= 13) params.put(strings[11], strings[12]);
            if (strings.length >= 15) params.put(strings[13], strings[14]);
            if (strings.length >= 17) params.put(strings[15], strings[16]);
            if (strings.length >= 19) params.put(strings[17], strings[18]);
            // The body has to be written and the streams closed before getResponseCode, because
            // reading the status sends the request.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String post = getPostDataString(params);
            writer.write(post);
            writer.flush();
            writer.close();
            os.close();
            // Only exactly 200 counts as success. Any other status, including other 2xx codes,
            // produces the no-server-response message instead of the body.
            if (conn.getResponseCode() == 200) {
                // The reply is unzipped only when the Content-Encoding header is exactly "gzip";
                // any other value is read as plain text.
                if ("gzip".equals(conn.getContentEncoding())) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream())));
                    String line;
                    // readLine strips line terminators, so a multi-line body comes back joined; a
                    // body of "a\nb" is returned as "ab". InputStreamReader decodes with the
                    // platform default charset.
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                }
                error = false;
            } else {
                error = true;
                // If no delegate yields a Context, the built-in English text is used instead of
                // the localized string resource.
                Context context = GetCurrentContext();
                String str = "No server response";
                if (context != null) {
                    str = context.getString(R.string.error_no_server_response);
                }
                result.append(str);
            }
            conn.disconnect();
        } catch (MalformedURLException malformedURLException) {
            Context context = GetCurrentContext();
            String str = "Bad site address";
            if (context != null) {
                str = context.getString(R.string.error_bad_site_address);
            }
            result.append(str);
            System.out.println(str);
        }
        catch(SSLPeerUnverifiedException e) {
            // For SSL failures, the exception's own message becomes the result, and it can be
            // null, which the builder appends as "null".
            result.append(e.getMessage());
            System.out.println(e.getMessage());
        }
        catch(SSLHandshakeException ex) {
            result.append(ex.getMessage());
            System.out.println(ex.getMessage());
        }
        catch(SSLProtocolException ex) {
            result.append(ex.getMessage());
            System.out.println(ex.getMessage());
        }
        catch (IOException ioException) {
            // Every other I/O failure, such as a timeout or a refused connection, is reported with
            // the same no-internet-connection text, while the real cause goes only to standard
            // output.
            Context context = GetCurrentContext();
            String str = "No internet connection";
            if (context != null) {
                str = context.getString(R.string.error_no_internet_connection);
            }
            result.append(str);
            System.out.println(ioException.getMessage());
        } catch (Exception e) {
            result.append(e.getMessage());
            System.out.println(e.getMessage());
        }
        if(error == true) {
            // The comparison uses the caller's original URL, not the rewritten one. On failure for
            // this one calendar endpoint, "|" and strings[8] (the value of the fourth key/value
            // pair) are appended, so the receiving code can link the error to that value.
            if(strings[0].equals("https://api.service.example/Mobile_CalendarActivity.php")) {
                result.append("|");
                result.append(strings[8]);
            }
        }
        String strResult = result.toString();
        result.setLength(0);
        Log.i("doInBackground", "Stop");
        return strResult;
    }

    /**
     * Builds an application/x-www-form-urlencoded body of key=value pairs joined by "&". Both
     * sides go through URLEncoder, so {"a":"x y"} becomes "a=x+y". HashMap order is unspecified,
     * so the pairs may not appear in the order they were passed. An empty map yields an empty
     * string.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        Log.i("getPostDataString", "Start");
        StringBuilder result = new StringBuilder();
        // The flag puts "&" before every pair except the first, so the body has no leading or
        // trailing separator.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            String val = entry.getValue();
            // A null value is encoded as an empty string, which sends "key=" rather than failing.
            if (val == null) {
                result.append(URLEncoder.encode("", "UTF-8"));
            } else {
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        String strResult = result.toString();
        result.setLength(0);
        Log.i("getPostDataString", "Stop");
        return strResult;
    }

    /**
     * Each check overwrites the previous one, so when several delegates are set, the last non-null
     * one in this order supplies the Context. Fragments return getContext, which is null while
     * detached. A few delegates return the application context instead of the base context. The
     * result can be null, and callers handle that by falling back to fixed English text.
     */
    private Context GetCurrentContext() {
        Context context = null;
        if(delegateMyInstanceIDListenerService != null) {
            context = delegateMyInstanceIDListenerService.getBaseContext();
        }
        if(delegateLoginActivity != null) {
            context = delegateLoginActivity.getBaseContext();
        }
        if(delegateSearchActivity != null) {
            context = delegateSearchActivity.getBaseContext();
        }
        if(delegateShippingActivity != null) {
            context = delegateShippingActivity.getBaseContext();
        }
        if(delegateServiceActivity != null) {
            context = delegateServiceActivity.getBaseContext();
        }
        if (delegatePromotionsFragment != null) {
            context = delegatePromotionsFragment.getContext();
        }
        if (delegateShippingsPageFragment != null) {
            context = delegateShippingsPageFragment.getContext();
        }
        if (delegateServicesPageFragment != null) {
            context = delegateServicesPageFragment.getContext();
        }
        if(delegateArticleActivity != null) {
            context = delegateArticleActivity.getBaseContext();
        }
        if (delegateCartFragment != null) {
            context = delegateCartFragment.getContext();
        }
        if(delegateCalendarFragment != null) {
            context = delegateCalendarFragment.getContext();
        }
        if(delegateActionActivity != null) {
            context = delegateActionActivity.getBaseContext();
        }
        if(delegateActionEditActivity != null) {
            context = delegateActionEditActivity.getBaseContext();
        }
        if(delegateServiceEditActivity != null) {
            context = delegateServiceEditActivity.getBaseContext();
        }
        if(delegateItemsPageFragment != null) {
            context = delegateItemsPageFragment.getContext();
        }
        if(delegateDocumentActivity != null) {
            context = delegateDocumentActivity.getBaseContext();
        }
        if(delegateDocumentPositionActivity != null) {
            context = delegateDocumentPositionActivity.getBaseContext();
        }
        if(delegateDocumentAllocationsActivity != null) {
            context = delegateDocumentAllocationsActivity.getBaseContext();
        }
        if(delegateBusinessPartnerEditActivity != null) {
            context = delegateBusinessPartnerEditActivity.getBaseContext();
        }
        if(delegateBusinessPartnerPageFragment != null) {
            context = delegateBusinessPartnerPageFragment.getContext();
        }
        if(delegateItemActivity != null) {
            context = delegateItemActivity.getBaseContext();
        }
        if(delegateServicesFragment != null) {
            context = delegateServicesFragment.getContext();
        }
        if(delegateItemsActivity != null) {
            context = delegateItemsActivity.getBaseContext();
        }
        if(delegatePrintActivity != null) {
            context = delegatePrintActivity.getBaseContext();
        }
        if(delegateServiceAddActivity != null) {
            context = delegateServiceAddActivity.getBaseContext();
        }
        if(delegateConnectionActivity != null) {
            context = delegateConnectionActivity.getBaseContext();
        }
        if(delegateSupportFragment != null) {
            context = delegateSupportFragment.getContext();
        }
        if(delegateSupportGroupActivity != null) {
            context = delegateSupportGroupActivity.getBaseContext();
        }
        if(delegateProductsPageFragment != null) {
            context = delegateProductsPageFragment.getContext();
        }
        if(delegateRMGM != null) {
            context = delegateRMGM.getApplicationContext();
        }
        if(delegateChangePasswordActivity != null) {
            context = delegateChangePasswordActivity.getApplicationContext();
        }
        if(delegateOpportunitiesFragment != null) {
            context = delegateOpportunitiesFragment.getContext();
        }
        if(delegateOpportunitiesPageFragment != null) {
            context = delegateOpportunitiesPageFragment.getContext();
        }
        if(delegateOpportunityActivity != null) {
            context = delegateOpportunityActivity.getBaseContext();
        }
        if(delegateEvaluationFragment != null) {
            context = delegateEvaluationFragment.getContext();
        }
        return context;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (delegateLoginActivity != null) {
            delegateLoginActivity.AsyncTaskResponse(result);
        }
        if (delegateSearchActivity != null) {
            delegateSearchActivity.AsyncTaskResponse(result);
        }
        if (delegateShippingActivity != null) {
            delegateShippingActivity.AsyncTaskResponse(result);
        }
        if (delegateServiceActivity != null) {
            delegateServiceActivity.AsyncTaskResponse(result);
        }
        if (delegatePromotionsFragment != null) {
            delegatePromotionsFragment.AsyncTaskResponse(result);
        }
        if (delegateShippingsPageFragment != null) {
            delegateShippingsPageFragment.AsyncTaskResponse(result);
        }
        if (delegateServicesPageFragment != null) {
            delegateServicesPageFragment.AsyncTaskResponse(result);
        }
        if (delegateArticleActivity != null) {
            delegateArticleActivity.AsyncTaskResponse(result);
        }
        if (delegateCartFragment != null) {
            delegateCartFragment.AsyncTaskResponse(result);
        }
        if (delegateCalendarFragment != null) {
            delegateCalendarFragment.AsyncTaskResponse(result);
        }
        if (delegateActionActivity != null) {
            delegateActionActivity.AsyncTaskResponse(result);
        }
        if (delegateActionEditActivity != null) {
            delegateActionEditActivity.AsyncTaskResponse(result);
        }
        if (delegateServiceEditActivity != null) {
            delegateServiceEditActivity.AsyncTaskResponse(result);
        }
        if (delegateItemsPageFragment != null) {
            delegateItemsPageFragment.AsyncTaskResponse(result);
        }
        if (delegateDocumentActivity != null) {
            delegateDocumentActivity.AsyncTaskResponse(result);
        }
        if (delegateDocumentPositionActivity != null) {
            delegateDocumentPositionActivity.AsyncTaskResponse(result);
        }
        if (delegateDocumentAllocationsActivity != null) {
            delegateDocumentAllocationsActivity.AsyncTaskResponse(result);
        }
        if (delegateBusinessPartnerEditActivity != null) {
            delegateBusinessPartnerEditActivity.AsyncTaskResponse(result);
        }
        if (delegateBusinessPartnerPageFragment != null) {
            delegateBusinessPartnerPageFragment.AsyncTaskResponse(result);
        }
        if (delegateItemActivity != null) {
            delegateItemActivity.AsyncTaskResponse(result);
        }
        if (delegateServicesFragment != null) {
            delegateServicesFragment.AsyncTaskResponse(result);
        }
        if (delegateItemsActivity != null) {
            delegateItemsActivity.AsyncTaskResponse(result);
        }
        if (delegatePrintActivity != null) {
            delegatePrintActivity.AsyncTaskResponse(result);
        }
        if (delegateServiceAddActivity != null) {
            delegateServiceAddActivity.AsyncTaskResponse(result);
        }
        if (delegateConnectionActivity != null) {
            delegateConnectionActivity.AsyncTaskResponse(result);
        }
        if (delegateTechnicanActivity != null) {
            delegateTechnicanActivity.AsyncTaskResponse(result);
        }
        if (delegateSupportFragment != null) {
            delegateSupportFragment.AsyncTaskResponse(result);
        }
        if (delegateSupportGroupActivity != null) {
            delegateSupportGroupActivity.AsyncTaskResponse(result);
        }
        if (delegateProductsPageFragment != null) {
            delegateProductsPageFragment.AsyncTaskResponse(result);
        }
        if (delegateChangePasswordActivity != null) {
            delegateChangePasswordActivity.AsyncTaskResponse(result);
        }
        if (delegateOpportunitiesFragment != null) {
            delegateOpportunitiesFragment.AsyncTaskResponse(result);
        }
        if (delegateOpportunitiesPageFragment != null) {
            delegateOpportunitiesPageFragment.AsyncTaskResponse(result);
        }
        if (delegateOpportunityActivity != null) {
            delegateOpportunityActivity.AsyncTaskResponse(result);
        }
        if (delegateEvaluationFragment != null) {
            delegateEvaluationFragment.AsyncTaskResponse(result);
        }
    }
}
