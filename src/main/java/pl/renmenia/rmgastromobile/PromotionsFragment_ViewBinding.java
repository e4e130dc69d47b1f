/*
 * Connects PromotionsFragment to its layout. The constructor finds the banner image, swipe layout,
 * recycler view and notice card by id in the inflated view and stores them in the fragment's
 * fields. unbind sets all four back to null and drops the fragment reference.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PromotionsFragment_ViewBinding implements Unbinder {

    private PromotionsFragment target;

    public PromotionsFragment_ViewBinding(PromotionsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when a view with that id is missing or of another type; the
        // string names the field in that error.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", CardView.class);
    }

    @Override
    public void unbind() {
        PromotionsFragment target = this.target;
        // A second unbind call throws, since target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mCardView = null;
    }

}
