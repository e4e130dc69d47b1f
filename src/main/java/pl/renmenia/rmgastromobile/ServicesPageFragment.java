/*
 * Shows one tab's list of services. newInstance stores a page number in the arguments, onCreate
 * copies it to mPage, and onViewCreated sets up the list, pull-to-refresh and item taps before
 * requesting data. The request sends mPage as the status, along with the search text and filter id
 * stored on the RMGM application. AsyncTaskResponse parses the reply's <service> elements into
 * ServicesInfo rows in itemsList, installs a new ServicesAdapter over them and stops the refresh
 * spinner. A failure empties the list and shows a toast; three of the messages also offer a
 * reconnect snackbar.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServicesPageFragment extends Fragment {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Counts from 1: the first tab holds 1, because the pager adapter passes position + 1.
     */
    private int mPage;

    /**
     * Reset to false at the start of each reply and set true after a reply with exactly one
     * <response> tag has been parsed.
     */
    private boolean IsLoaded = false;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Keeping the page number in the arguments bundle lets it come back when the framework
     * recreates the fragment.
     */
    public static ServicesPageFragment newInstance(int page) {

        Bundle bArgs = new Bundle();
        bArgs.putInt(ARG_PAGE, page);

        ServicesPageFragment pageFragment = new ServicesPageFragment();
        pageFragment.setArguments(bArgs);

        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fragment's UI
        View v = inflater.inflate(R.layout.fragment_services_page, container,
                false);
        ButterKnife.bind(this, v);

        return v;
    }

    /**
     * The rows are ServicesInfo objects. The tap handler indexes this list by adapter position,
     * which lines up because each adapter is built over this same list.
     */
    public List itemsList = new ArrayList();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // Get data from server again
                        getDataFromURL();
                    }
                }
        );

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // Get data
                        String callId = ((ServicesInfo) itemsList.get(position)).callId;

                        // Open activity
                        Intent intent = new Intent(getActivity().getBaseContext(), pl.renmenia.rmgastromobile.ServiceActivity.class);
                        // callId must be decimal text; for example "1234" becomes the int extra
                        // 1234 under "callID", and the activity is started with request code 4.
                        intent.putExtra("callID", Integer.parseInt(callId));

                        ServicesPageFragment.this.startActivityForResult(intent, 4);
                    }
                }));

        // Get data from server
        getDataFromURL();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    // Second step - Get changed data
    public void getDataFromURL() {

        // Without this check, getActivity() would be null on a detached fragment.
        if (isAdded()) {

            String GUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
            String CardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
            // The page number is sent as the status, so the second tab sends "2".
            String Status = Integer.toString(mPage);
            String Search = ((RMGM) getActivity().getApplication()).getServicesSearchQuery();
            Integer Filter = ((RMGM) getActivity().getApplication()).getServicesFilterQuery();
            String SelectedCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();

            String urlServicesActivity = "https://api.backend.example/Mobile_ServicesActivity.php";

            // Laid out like the parent fragment's request: the URL first, then name/value pairs,
            // here with an extra status pair.
            String[] postParametersServicesActivity = {urlServicesActivity, "GUID", GUID, "cardcode", CardCode, "SelectedCountry", SelectedCountry, "status", Status, "search", Search, "filter", Integer.toString(Filter)};
            RequestTask taskServicesActivity = new RequestTask();
            taskServicesActivity.delegateServicesPageFragment = this;
            taskServicesActivity.execute(postParametersServicesActivity);
        }
    }

    // Third step - Async response from REST API
    public void AsyncTaskResponse(String output) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }


        // Clear previous data
        itemsList.clear();
        IsLoaded = false;

        // The list was cleared first, so any failed reply leaves it empty.
        if (!output.equals("")) {
            // DOM OBJECT
            Document doc = XMLHelper.getDomElement(output);

            // Not XML - output is shown as it is
            if (doc != null) {

                // [1] - check if response is valid
                // only one expected tag <response>
                if (doc.getElementsByTagName("response").getLength() == 1) {

                    // [2] - tags <service>
                    NodeList nodeList = doc.getElementsByTagName("service");

                    // A valid response with no <service> tags still counts as loaded and produces
                    // an empty list.
                    if (nodeList.getLength() > 0) {

                        for (int i = 0; i < nodeList.getLength(); i++) {

                            Element eService = (Element) nodeList.item(i);

                            ServicesInfo ii = new ServicesInfo();

                            // Each field takes the first descendant tag of that name inside this
                            // <service>.
                            Element cElement = (Element) eService.getElementsByTagName("callId").item(0);
                            ii.callId = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("DocNum").item(0);
                            ii.DocNum = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("subject").item(0);
                            ii.subject = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("itemCode").item(0);
                            ii.itemCode = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("itemName").item(0);
                            ii.itemName = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("CreateDateTime").item(0);
                            ii.CreateDateTime = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("CloseDateTime").item(0);
                            ii.CloseDateTime = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("PlannedDateTime").item(0);
                            ii.PlannedDateTime = XMLHelper.getCharacterDataFromElement(cElement);

                            cElement = (Element) eService.getElementsByTagName("Status").item(0);
                            ii.Status = XMLHelper.getCharacterDataFromElement(cElement);

                            itemsList.add(ii);
                        }
                    }
                    IsLoaded = true;

                    // Emptying output marks success, so no message is shown below.
                    output = "";
                }
                // something went wrong / error
                else {
                    // XML with zero or several <response> tags is reported as an incorrect
                    // response.
                    output = getString(R.string.error_incorrect_response);
                }
            }
        } else {
            // An empty reply becomes the no-response message.
            output = getString(R.string.error_no_response);
        }

        // Show error if "output" is NOT empty
        if (output != "") {

            if (isAdded()) {
                Toast.makeText(getActivity().getApplicationContext(), output, Toast.LENGTH_LONG).show();

                // Only these three messages, matched by exact text, add the indefinite reconnect
                // snackbar; the toast above appears for every message.
                if (output.equals(getString(R.string.error_no_internet_connection)) ||
                        output.equals(getString(R.string.error_bad_site_address)) ||
                        output.equals(getString(R.string.error_no_server_response))) {

                    // Show snackbar with Re-connect button
                    Snackbar snackbar = Snackbar
                            .make(mSwipeRefreshLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Retries the request with whatever search and filter are
                                    // stored at that moment.
                                    getDataFromURL();
                                }
                            });

                    // Recolours the snackbar's message and button text, found through the support
                    // library's view ids.
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.textColorPrimary));
                    textView = (TextView) sbView.findViewById(R.id.snackbar_action);
                    textView.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.snackbarButton));

                    snackbar.show();
                }
            }

        }

        // Runs on every reply that reaches this point, success or not, so the list shows itemsList
        // as just rebuilt, which is empty after a failure.
        ServicesAdapter servicesAdapter = new ServicesAdapter(getContext(), itemsList);
        mRecyclerView.setAdapter(servicesAdapter);

        // Stops the spinner whether the request came from a swipe, the reconnect button or the
        // first load.
        mSwipeRefreshLayout.setRefreshing(false);


    }

}
