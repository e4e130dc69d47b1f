/*
 * Binds the views of the ItemActivity layout to fields of that activity, and clears them again
 * when asked. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor looks up each view id under that root and stores it, cast to the
 * field's type, in the target. Each lookup fails when the view is missing or has another type, and
 * the quoted field text names the field in that error. unbind nulls every field and works once per
 * binding object.
 */
package pl.renmenia.rmgastromobile;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields were filled; it is set to null by unbind, which is how a second
     * unbind call is detected.
     */
    private ItemActivity target;

    public ItemActivity_ViewBinding(ItemActivity target) {
        // The decor view is the root of the whole window, so every id set by setContentView can be
        // found under it.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Use this form when the views live under a root other than the window, and build it only
     * after that root holds the layout, since every lookup here is required.
     */
    public ItemActivity_ViewBinding(ItemActivity target, View source) {
        this.target = target;

        // The header image view; the quoted text only serves the error message if the lookup
        // fails.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.header, "field 'mImageView'", ImageView.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
        target.mlabel_name = Utils.findRequiredViewAsType(source, R.id.label_name, "field 'mlabel_name'", TextView.class);
        target.mlabel_itemcode = Utils.findRequiredViewAsType(source, R.id.label_itemcode, "field 'mlabel_itemcode'", TextView.class);
        target.mlabel_code = Utils.findRequiredViewAsType(source, R.id.label_code, "field 'mlabel_code'", TextView.class);
        target.mlabel_pricenet = Utils.findRequiredViewAsType(source, R.id.label_pricenet, "field 'mlabel_pricenet'", TextView.class);
        target.mlabel_pricegross = Utils.findRequiredViewAsType(source, R.id.label_pricegross, "field 'mlabel_pricegross'", TextView.class);
        target.mlabel_additional_id = Utils.findRequiredViewAsType(source, R.id.label_additional_id, "field 'mlabel_additional_id'", TextView.class);
        target.mexpand_price_button = Utils.findRequiredViewAsType(source, R.id.expand_price_button, "field 'mexpand_price_button'", RelativeLayout.class);
        target.mexpand_price_image = Utils.findRequiredViewAsType(source, R.id.expand_price_image, "field 'mexpand_price_image'", ImageView.class);
        target.mexpand_price_section = Utils.findRequiredViewAsType(source, R.id.expand_price_section, "field 'mexpand_price_section'", LinearLayout.class);
        target.mexpand_parameters_button = Utils.findRequiredViewAsType(source, R.id.expand_parameters_button, "field 'mexpand_parameters_button'", RelativeLayout.class);
        target.mexpand_parameters_image = Utils.findRequiredViewAsType(source, R.id.expand_parameters_image, "field 'mexpand_parameters_image'", ImageView.class);
        target.mexpand_parameters_section = Utils.findRequiredViewAsType(source, R.id.expand_parameters_section, "field 'mexpand_parameters_section'", LinearLayout.class);
        target.mexpand_attachments_button = Utils.findRequiredViewAsType(source, R.id.expand_attachments_button, "field 'mexpand_attachments_button'", RelativeLayout.class);
        target.mexpand_attachments_image = Utils.findRequiredViewAsType(source, R.id.expand_attachments_image, "field 'mexpand_attachments_image'", ImageView.class);
        target.mexpand_attachments_section = Utils.findRequiredViewAsType(source, R.id.expand_attachments_section, "field 'mexpand_attachments_section'", LinearLayout.class);
        // The two list views that hold item parameters and attachments.
        target.mParametersPanel = Utils.findRequiredViewAsType(source, R.id.parametersPanel, "field 'mParametersPanel'", ListView.class);
        target.mAttachmentsPanel = Utils.findRequiredViewAsType(source, R.id.attachmentsPanel, "field 'mAttachmentsPanel'", ListView.class);
    }

    @Override
    public void unbind() {
        ItemActivity target = this.target;
        // A second call finds target already null and throws, instead of silently nulling fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the binding no longer keeps
        // the activity reachable.
        this.target = null;

        target.mImageView = null;
        target.mCoordinatorLayout = null;
        target.mCollapsingToolbarLayout = null;
        target.mNestedScrollView = null;
        target.mlabel_name = null;
        target.mlabel_itemcode = null;
        target.mlabel_code = null;
        target.mlabel_pricenet = null;
        target.mlabel_pricegross = null;
        target.mlabel_additional_id = null;
        target.mexpand_price_button = null;
        target.mexpand_price_image = null;
        target.mexpand_price_section = null;
        target.mexpand_parameters_button = null;
        target.mexpand_parameters_image = null;
        target.mexpand_parameters_section = null;
        target.mexpand_attachments_button = null;
        target.mexpand_attachments_image = null;
        target.mexpand_attachments_section = null;
        target.mParametersPanel = null;
        target.mAttachmentsPanel = null;
    }
}
