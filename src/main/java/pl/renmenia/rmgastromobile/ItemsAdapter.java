/*
 * RecyclerView adapter that shows a list of ItemsInfo rows in the item_items layout.
 * onCreateViewHolder inflates a row, and ContactViewHolder looks up its child views once.
 * onBindViewHolder fills those views from the list entry at the given position. The list is kept
 * by reference, so a caller that changes it must notify the adapter.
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

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ContactViewHolder> {

    Context mContext;
    private List<ItemsInfo> itemsList;

    public ItemsAdapter(Context context, List<ItemsInfo> itemsList) {
        this.mContext = context;
        this.itemsList = itemsList;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindViewHolder(ItemsAdapter.ContactViewHolder holder, final int position) {
        // Every string field read below must be non-null, since equals and parseDouble are called
        // on them directly.
        ItemsInfo item = itemsList.get(position);
        holder.vItemCode.setText(item.ItemCode);
        holder.vItemName.setText(item.ItemName);
        holder.vSuppCatNum.setText(item.SuppCatNum);
        // Price and currency are joined with a space, for example "12.50" and "PLN" give "12.50
        // PLN".
        holder.vPrice.setText(item.Price + " " + item.Currency);
        holder.vSWW.setText(item.SWW);
        if (item.SWW.equals("")) holder.vSWW.setVisibility(View.GONE);
        else holder.vSWW.setVisibility(View.VISIBLE);
        // Both stock values must be numeric text, or parseDouble throws NumberFormatException.
        double OnHand = Double.parseDouble(item.OnHand);
        double OnStock = Double.parseDouble(item.OnStock);
        // The icon color comes from the first test that holds. OnHand above 0 gives primaryColor,
        // otherwise OnStock above 0 gives primaryWarning, otherwise primaryAllert. Example: OnHand
        // "0.00" with OnStock "3" picks primaryWarning.
        if (OnHand > 0) holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
        else
        if (OnStock > 0) holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryWarning), PorterDuff.Mode.SRC_ATOP);
        else holder.vImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryAllert), PorterDuff.Mode.SRC_ATOP);
        // With an SL1Code such as "A1" and OnHand "5.00" the text is "A1: 5.00". Without one,
        // OnHand is shown as it is, except the exact text "1000.00", which shows nothing.
        if (!item.SL1Code.equals("")) holder.vQuantity.setText(item.SL1Code + ": " + item.OnHand);
        else if (!item.OnHand.equals("1000.00")) holder.vQuantity.setText(item.OnHand);
        else holder.vQuantity.setText("");
        // Each document icon is shown only when its flag is exactly "1"; any other value hides it.
        holder.vInstruction.setVisibility(item.instruction.equals("1") ? View.VISIBLE : View.GONE);
        holder.vSpareParts.setVisibility(item.spare_parts.equals("1") ? View.VISIBLE : View.GONE);
        holder.vDeclarationOfConformity.setVisibility(item.declaration_of_conformity.equals("1") ? View.VISIBLE : View.GONE);
        holder.vTechnicalDataSheet.setVisibility(item.technical_data_sheet.equals("1") ? View.VISIBLE : View.GONE);
        // Each bind replaces the holder's listener; the one given here has an empty body.
        holder.setClickListener(new ContactViewHolder.ClickListener() {
            @Override
            public void onClick(View vw, int pos, boolean isLongClick) {
            }
        });
    }

    @Override
    public ItemsAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_items, parent, false);
        return new ContactViewHolder(view);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView vItemCode;
        protected TextView vItemName;
        protected TextView vSuppCatNum;
        protected ImageView vImageView;
        protected TextView vPrice;
        protected TextView vSWW;
        protected TextView vQuantity;

        protected ImageView vInstruction;
        protected ImageView vSpareParts;
        protected ImageView vDeclarationOfConformity;
        protected ImageView vTechnicalDataSheet;

        /**
         * Set by onBindViewHolder on every bind; it is null until the first bind.
         */
        private ClickListener clickListener;

        public ContactViewHolder(View v) {
            super(v);
            vItemCode =  (TextView) v.findViewById(R.id.lab_itemcode);
            vItemName = (TextView) v.findViewById(R.id.lab_itemname);
            vSuppCatNum = (TextView) v.findViewById(R.id.lab_suppcatnum);
            vImageView = (ImageView) v.findViewById(R.id.imageView);
            vPrice = (TextView) v.findViewById(R.id.lab_price);
            vSWW = (TextView) v.findViewById(R.id.lab_sww);
            vQuantity = (TextView) v.findViewById(R.id.lab_quantity);
            vInstruction = (ImageView) v.findViewById(R.id.iv_instruction);
            vSpareParts = (ImageView) v.findViewById(R.id.iv_spare_parts);
            vDeclarationOfConformity = (ImageView) v.findViewById(R.id.iv_declaration_of_conformity);
            vTechnicalDataSheet = (ImageView) v.findViewById(R.id.iv_technical_data_sheet);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public interface ClickListener {
            void onClick(View view, int position, boolean isLongClick);
        }
    }
}
