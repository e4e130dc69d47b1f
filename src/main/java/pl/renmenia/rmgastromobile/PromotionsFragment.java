/*
 * Lists the current promotions for the selected country under a banner image, with pull-to-refresh
 * and a notice card that appears when there are none. getDataFromURL sends the country to the
 * server. AsyncTaskResponse rebuilds itemsList from the <item> elements, stores their count in the
 * application object, sets a new PromotionAdapter and updates the card. Because the instance is
 * retained, itemsList outlives view recreation, and onViewCreated reuses it instead of asking
 * again. Tapping a card stores its item code in the application object and opens ArticleActivity.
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

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PromotionsFragment extends Fragment {

    /**
     * Filled by PromotionsFragment_ViewBinding during onCreateView, and null again after
     * unbinding.
     */
    ImageView mImageView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    CardView mCardView;

    /**
     * Holds PromotionInfo objects; the retained instance keeps this list when the view is rebuilt.
     */
    public List itemsList;
    private LinearLayoutManager mLinearLayoutManager;

    public PromotionsFragment() {
        itemsList = new ArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and so itemsList, when the activity is recreated; the views are still
        // inflated again each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        ButterKnife.bind(this, view);

        // Sets the notice card from the count already stored in the application object, before any
        // new reply arrives.
        setLabelVisibility();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner is loaded through Glide, tied to this fragment.
        Glide.with(this).load("https://api.shop.example/ShopMobile/wycinek_Linia_600.jpg").into(mImageView);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromURL();
            }
        }
        );

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Before ArticleActivity opens, the item code is stored in the application object
                // and the art_id and artv_id selections are cleared.
                String itemcode = ((PromotionInfo) itemsList.get(position)).itemcode;
                ((RMGM) getActivity().getApplication()).setSelectedItemCode(itemcode);
                ((RMGM) getActivity().getApplication()).setSelectedart_id("");
                ((RMGM) getActivity().getApplication()).setSelectedartv_id("");

                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("ItemCode", itemcode);
                startActivity(intent);
            }
        }));

        // A reply with no promotions leaves the list empty, so each new view asks the server
        // again.
        if (itemsList.size() > 0) {
            // Utworzenie obiektu adaptera
            PromotionAdapter adapter = new PromotionAdapter(itemsList, this);
            // Przekazanie adaptera do widoku rozwijanej listy
            mRecyclerView.setAdapter(adapter);

            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            getDataFromURL();
        }
    }

    /**
     * Needs an attached fragment for getActivity(); the reply is handled by AsyncTaskResponse.
     */
    private void getDataFromURL() {
        if (isAdded()) {
            String country = ((RMGM) getActivity().getApplication()).getSelectedCountry();

            RequestTask task = new RequestTask();
            task.delegatePromotionsFragment = this;
            task.execute("https://api.shop.example/ShopMobile_StartActivity.php", "SelectedCountry", country);
        }
    }

    /**
     * Clears itemsList and zeroes the stored promotion count first, so any failure leaves an empty
     * list and the notice card visible.
     */
    public void AsyncTaskResponse(String response) {
        // A reply that comes after the fragment was detached has no screen to show it on.
        if (!isAdded()) {
            return;
        }

        // Wyczyszczenie listy pozycji
        itemsList.clear();

        ((RMGM) getActivity().getApplication()).setPromotionsCount(0);

        if (!response.equals("")) {
            // Pobranie podstawowych elementów
            Document doc =  XMLHelper.getDomElement(response); // response jest w zmiennej XML

            if (doc != null) {
                // RESPONSE
                NodeList nl = doc.getElementsByTagName("response");

                // Exactly one <response> element is required; otherwise the incorrect-response
                // message is shown.
                if (nl.getLength() == 1) {
                    // Ends equal to the number of items added; with three <item> elements the
                    // stored count is 3 and the card is hidden.
                    int Count = 0;

                    // ITEM
                    NodeList itemsElements = doc.getElementsByTagName("item"); // <item> </item>

                    if (itemsElements.getLength() > 0) {
                        for (int s = 0; s < itemsElements.getLength(); s++) {
                            Element element = (Element) itemsElements.item(s);

                            PromotionInfo item = new PromotionInfo();

                            Element lineElement = (Element) element.getElementsByTagName("pro_name").item(0);
                            item.pro_name = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("date").item(0);
                            item.date = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("artv_name").item(0);
                            item.artv_name = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("description").item(0);
                            item.description = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("code").item(0);
                            item.code = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("itemcode").item(0);
                            item.itemcode = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("art_id").item(0);
                            item.art_id = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("artv_id").item(0);
                            item.artv_id = XMLHelper.getCharacterDataFromElement(lineElement);

                            lineElement = (Element) element.getElementsByTagName("pricenet").item(0);
                            item.pricenet = XMLHelper.getCharacterDataFromElement(lineElement);

                            itemsList.add(item);

                            Count += 1;
                        }

                        ((RMGM) getActivity().getApplication()).setPromotionsCount(Count);
                    }

                    // Cleared so that no toast appears for a successful reply.
                    response = "";
                } else {
                    // error - incorrect response
                    response = getString(R.string.error_incorrect_response);

                }
            } else {
                // error - no document
                response = "";
            }
        } else {
            // Error - no response
            response = getString(R.string.error_no_response);
        }

        // A reply that is not XML was set to "" above, so unlike in ProductsPageFragment it shows
        // no toast here.
        if (response != "" && isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_LONG).show();
        }
        // The adapter is replaced on error too, so the list shows itemsList as it now is.
        // Utworzenie obiektu adaptera
        PromotionAdapter adapter = new PromotionAdapter(itemsList, this);
        // Przekazanie adaptera do widoku rozwijanej listy
        mRecyclerView.setAdapter(adapter);

        // Recomputed from the count just written above.
        setLabelVisibility();

        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the card when the stored count is 0 and hides it when the count is positive. The count
     * comes from the application object, not from itemsList.
     */
    private void setLabelVisibility() {
        if (((RMGM) getActivity().getApplication()).getPromotionsCount() > 0) {
            mCardView.setVisibility(View.GONE);
        } else {
            mCardView.setVisibility(View.VISIBLE);
        }
    }

}
