/*
 * Shows the top-level support list for the country held by RMGM: a header image, a pull-to-refresh
 * RecyclerView of directories fetched from the server, and a tap on a row that opens
 * SupportGroupActivity for that row's dir. onViewCreated wires the views and then either reuses
 * itemsList or calls getDataFromURL. The RequestTask reply from that call is parsed in
 * AsyncTaskResponse into SupportInfo items. itemsList is shared by the click handler and each
 * SupportAdapter built from it, so a row's position maps directly to its list entry.
 */
package pl.renmenia.rmgastromobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SupportFragment extends Fragment {
    @BindView(R.id.cardView) CardView mCardView;
    @BindView(R.id.imageView) ImageView mImageView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    /**
     * Raw list holding SupportInfo objects; the click handler casts entries back by row position,
     * so its order must match the order given to the adapter.
     */
    public List itemsList = new ArrayList();
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // Binding fills the four @BindView fields from this view; they are null before this call,
        // which is why they are first used in onViewCreated.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Glide is given this fragment, so the image request follows the fragment's lifecycle.
        Glide.with(this).load("https://api.vendor.example/Mobile/shutterstock_126924338.jpg").into(mImageView);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list's size does not depend on its content, so RecyclerView can skip re-measuring
        // when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Position i indexes itemsList, which the current adapter was built from; that entry's dir
        // becomes the "dir" extra SupportGroupActivity reads in onCreate.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int i) {
                SupportInfo itemInfo = (SupportInfo) itemsList.get(i);
                String dir = itemInfo.dir;

                Intent intent = new Intent(SupportFragment.this.getActivity(), SupportGroupActivity.class);
                intent.putExtra("dir", dir);

                SupportFragment.this.startActivity(intent);
            }
        }));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull re-fetches the list; the spinner stops when AsyncTaskResponse sets
                // refreshing to false.
                getDataFromURL();
            }
        });

        if (itemsList.size() > 0) {
            // During Fragment's life cycle, and incl. 'landscape/portrait' change, 'itemsList' is persistent.
            // So rebuild 'RecyclerView' on returning to Fragment
            SupportAdapter adaptor = new SupportAdapter(itemsList, SupportFragment.this);
            mRecyclerView.setAdapter(adaptor);

            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // But on (re)start of application, get data from url
            getDataFromURL();
        }
    }

    private void getDataFromURL() {
        // Skips the request when the fragment is not attached, since getActivity would then be
        // null and the country could not be read.
        if (isAdded()) {
            String SelectedCountry = ((RMGM)getActivity().getApplication()).getSelectedCountry();

            RequestTask ra = new RequestTask();
            ra.delegateSupportFragment = SupportFragment.this;
            // Arguments are the URL followed by one name/value pair, the selected country, sent
            // with the request.
            ra.execute("https://api.vendor.example/Mobile_SupportActivity.php", "SelectedCountry", SelectedCountry);
        }
    }

    public void AsyncTaskResponse(String response) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }

        // Load xml data into List
        itemsList.clear();
        String errormsg = "";
        // An empty string means no reply at all; any other text is tried as XML.
        if (!response.equals("")) {
            Document doc = XMLHelper.getDomElement(response);
            if (doc != null) {
                NodeList node_response = doc.getElementsByTagName("response");
                // Exactly one response element is required; zero or several give the
                // incorrect-response message. Each item then adds the text of its first dir child,
                // in document order; a reply with no items leaves an empty list and shows no
                // message.
                if (node_response.getLength() == 1) {
                    NodeList node = doc.getElementsByTagName("item");
                    if (node.getLength() > 0) {
                        // Loop through entries
                        for (int i = 0; i < node.getLength(); i++) {
                            Element itemTag = (Element) node.item(i);

                            SupportInfo itemInfo = new SupportInfo();
                            Element e = (Element) itemTag.getElementsByTagName("dir").item(0);
                            itemInfo.dir = XMLHelper.getCharacterDataFromElement(e);

                            itemsList.add(itemInfo);
                        }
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

        if (errormsg != "" && isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
        }
        // The adapter is set on error too, so the list shows itemsList as it now is.
        // Build 'SupportAdapter', which sets data in layout
        SupportAdapter adaptor = new SupportAdapter(itemsList, SupportFragment.this);
        mRecyclerView.setAdapter(adaptor);

        // Stops the refresh spinner in every outcome, including errors.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
