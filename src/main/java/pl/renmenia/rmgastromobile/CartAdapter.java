/*
 * Feeds a list of CartInfo entries to a RecyclerView as card rows. onCreateViewHolder inflates the
 * card layout, and the holder looks up its six views once. onBindViewHolder fills those views from
 * the entry at the given position and starts an image load for the row. The list is kept by
 * reference, so the adapter reports whatever size that list has when it is asked.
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

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ContactViewHolder>
{
    private List<CartInfo> cartList;

    private Fragment mFragment;

    /**
     * Caches the row's views so that binding a recycled row needs no fresh lookups.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vCode;
        protected TextView vName;
        protected TextView vPromotion;
        protected TextView vDescription;
        protected ImageView vPhoto;
        protected TextView vPrice;

        public ContactViewHolder(View v)
        {
            super(v);

            vCode =  (TextView)v.findViewById(R.id.label_Code);
            vName = (TextView)v.findViewById(R.id.label_Name);
            vPromotion = (TextView)v.findViewById(R.id.label_Promotion);
            vDescription = (TextView)v.findViewById(R.id.label_Description);
            vPhoto = (ImageView)v.findViewById(R.id.image_Photo);
            vPrice = (TextView)v.findViewById(R.id.label_Price);
        }
    }

    /**
     * The fragment is what each Glide load is tied to, so the loads follow that fragment's
     * lifecycle.
     */
    public CartAdapter(List<CartInfo> contactList, Fragment frag)
    {
        this.cartList = contactList;
        mFragment = frag;

        // Built once and reused for every row; fitCenter scales the image to fit inside the view
        // without cropping it.
        glideOptions = new RequestOptions()
                .fitCenter();
    }

    @Override
    public int getItemCount()
    {
        return cartList.size();
    }

    private RequestOptions glideOptions;

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position)
    {
        CartInfo cl = cartList.get(position);
        holder.vCode.setText(cl.code);
        holder.vName.setText(cl.artv_name);
        // The date and promotion name are joined by " - ", so "A" and "B" show as "A - B".
        holder.vPromotion.setText(cl.date + " - " + cl.pro_name);
        holder.vDescription.setText(cl.description);
        holder.vPrice.setText(cl.pricenet);

        // The image address carries the row's art_id and artv_id; loading into the holder's view
        // replaces any load still running for that recycled view.
        Glide.with(mFragment)
                .load("https://api.vendor.example/RMGastroMobile_Image.php?art_id=" + cl.art_id + "&artv_id=" + cl.artv_id)
                .apply(glideOptions)
                .into(holder.vPhoto);
    }

    @Override
    public CartAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_cart, parent, false);

        return new ContactViewHolder(view);
    }
}
