/*
 * Turns a list of PromotionInfo into cards in a RecyclerView. onCreateViewHolder inflates the card
 * layout, and ContactViewHolder looks up its views once. onBindViewHolder fills those views from
 * the item at the given position and asks Glide to load the product picture from a URL built from
 * the item's art_id and artv_id.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ContactViewHolder> {

    /**
     * Finds the card's six views once at creation, so each bind only sets their content.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        protected TextView vCode;
        protected TextView vName;
        protected TextView vPromotion;
        protected TextView vDescription;
        protected ImageView vPhoto;
        protected TextView vPrice;

        public ContactViewHolder(View v) {
            super(v);

            vCode = (TextView) v.findViewById(R.id.label_Code);
            vName = (TextView) v.findViewById(R.id.label_Name);
            vPromotion = (TextView) v.findViewById(R.id.label_Promotion);
            vDescription = (TextView) v.findViewById(R.id.label_Description);
            vPhoto = (ImageView) v.findViewById(R.id.image_Photo);
            vPrice = (TextView) v.findViewById(R.id.label_Price);
        }
    }

    /**
     * Passed to Glide.with, which ties image requests to this fragment's lifecycle.
     */
    private Fragment mFragment;
    /**
     * One fitCenter option object is shared by every image load.
     */
    private RequestOptions glideOptions = new RequestOptions().fitCenter();

    // List of PromotionInfo objects
    private List<PromotionInfo> promotionList;

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller and this adapter
     * share one object.
     */
    public PromotionAdapter(List<PromotionInfo> promotionList, Fragment fragment) {
        this.promotionList = promotionList;
        this.mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        return promotionList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder personViewHolder, int i) {
        // Here you apply the data to the views
        PromotionInfo PromotionInfo = promotionList.get(i);
        personViewHolder.vCode.setText(PromotionInfo.code);
        personViewHolder.vName.setText(PromotionInfo.artv_name);
        // Joins date and promotion name with " - ", so date "X" and name "Sale" show as "X -
        // Sale".
        String Promotion = PromotionInfo.date + " - " + PromotionInfo.pro_name;
        personViewHolder.vPromotion.setText(Promotion);
        personViewHolder.vDescription.setText(PromotionInfo.description);
        personViewHolder.vPrice.setText(PromotionInfo.pricenet);

        // The image is chosen by the art_id and artv_id query parameters and scaled with fitCenter
        // into the card's photo view.
        Glide.with(mFragment)
             .load("https://api.shop.example/ShopMobile_Image.php?art_id=" + PromotionInfo.art_id + "&artv_id=" + PromotionInfo.artv_id)
             .apply(glideOptions).into(personViewHolder.vPhoto);
    }

    @Override
    public PromotionAdapter.ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_promotion, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

}
