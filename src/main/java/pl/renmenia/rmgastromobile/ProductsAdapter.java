/*
 * Shows a list of ProductsInfo records in a RecyclerView, one item_items row per record.
 * onCreateViewHolder inflates a row, and ContactViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the record at the given position, picks a stock
 * colour for the icon and shows or hides the four document icons. The adapter keeps the list it
 * was given, so changes to that list appear once the adapter is notified.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ContactViewHolder> {

    Context    mContext;
    private List<ProductsInfo> itemsList;

    public ProductsAdapter(Context context, List<ProductsInfo> contactList) {
        this.mContext = context;
        this.itemsList = contactList;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // Source, SWW, OnHand, OnStock and the four document flags must be non-null, because each
        // one is compared or parsed below.
        final ProductsInfo ci = itemsList.get(position);
        holder.vItemCode.setText(ci.ItemCode);
        holder.vItemName.setText(ci.ItemName);
        holder.vSuppCatNum.setText(ci.SuppCatNum);
        holder.vPrice.setText(ci.Price + " " + ci.Currency);
        holder.vSWW.setText(ci.SWW);
        // An empty SWW hides its label, and a recycled row shows it again for a product that has
        // one. SWW must not be null, since equals is called on it.
        if (ci.SWW.equals("")) {
            holder.vSWW.setVisibility(View.GONE);
        } else {
            holder.vSWW.setVisibility(View.VISIBLE);
        }

        // Source "B" shows the level against its maximum: CurLevel "2" and MaxLevel "5" give
        // "2/5". Any other source shows CurLevel alone.
        if (ci.Source.equals("B")) {
            holder.vQuantity.setText(ci.CurLevel + "/" + ci.MaxLevel);
        } else {
            holder.vQuantity.setText(ci.CurLevel);
        }

        // parseDouble throws NumberFormatException on text that is not a number, so OnHand and
        // OnStock must hold numeric strings.
        double onHand = Double.parseDouble(ci.OnHand);
        double onStock = Double.parseDouble(ci.OnStock);

        // Stock on hand takes priority over stock elsewhere. OnHand "0" with OnStock "3" picks
        // primaryWarning, and when both are zero or below the icon gets primaryAllert.
        if (onHand > 0) {
            holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
        } else if (onStock > 0) {
            holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryWarning), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryAllert), PorterDuff.Mode.SRC_ATOP);
        }

        // Each document icon shows only for the exact flag "1"; any other value hides it, which
        // also resets a recycled row.
        holder.vInstruction.setVisibility(ci.instruction.equals("1") ? View.VISIBLE : View.GONE);
        holder.vSpareParts.setVisibility(ci.spare_parts.equals("1") ? View.VISIBLE : View.GONE);
        holder.vDeclarationOfConformity.setVisibility(ci.declaration_of_conformity.equals("1") ? View.VISIBLE : View.GONE);
        holder.vTechnicalDataSheet.setVisibility(ci.technical_data_sheet.equals("1") ? View.VISIBLE : View.GONE);

        //Handling clicks
        holder.setClickListener(new ContactViewHolder.ClickListener() {
            // The listener set on each bind has an empty body, so clicks passed through the holder
            // have no effect.
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_items, parent, false);
        return new ContactViewHolder(itemView);
    }





    /**
     * Keeps one row's views, so binding does not search the row again each time the row is reused.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected TextView vItemCode, vItemName, vSuppCatNum, vPrice, vSWW, vQuantity;
        protected ImageView vImageView, vInstruction, vSpareParts, vDeclarationOfConformity, vTechnicalDataSheet;

        public ContactViewHolder(View v) {
            super(v);
            vItemCode               = (TextView)     v.findViewById(R.id.lab_itemcode);
            vItemName               = (TextView)     v.findViewById(R.id.lab_itemname);
            vSuppCatNum             = (TextView)     v.findViewById(R.id.lab_suppcatnum);
            vImageView              = (ImageView)    v.findViewById(R.id.imageView);
            vPrice                  = (TextView)     v.findViewById(R.id.lab_price);
            vSWW                    = (TextView)     v.findViewById(R.id.lab_sww);
            vQuantity                = (TextView)     v.findViewById(R.id.lab_quantity);
            vInstruction                = (ImageView)     v.findViewById(R.id.iv_instruction);
            vSpareParts                = (ImageView)     v.findViewById(R.id.iv_spare_parts);
            vDeclarationOfConformity                = (ImageView)     v.findViewById(R.id.iv_declaration_of_conformity);
            vTechnicalDataSheet                = (ImageView)     v.findViewById(R.id.iv_technical_data_sheet);
        }

        /**
         * Forwards to clickListener, which must already be set; the boolean tells a short click
         * from a long one.
         */
        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true marks the long click as consumed.
            return true;
        }

        private ClickListener clickListener;

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface ClickListener {
            //Call when user performs a click
            void onClick(View view, int position, boolean isLongClick);
        }
    }
}
