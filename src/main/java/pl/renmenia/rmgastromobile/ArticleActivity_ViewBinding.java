/*
 * Connects an ArticleActivity's fields to views found by resource id under a root view, and
 * unbind() later nulls the same 39 fields. Each view's class is checked against the field's
 * declared type, so the layout and these fields must agree on both ids and widget types. Most
 * fields form price, parameters, attachments, links, description and availability groups, each
 * bound as a RelativeLayout, an ImageView and a LinearLayout. No listeners or contents are set
 * here.
 */
package pl.renmenia.rmgastromobile;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ArticleActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled. It is non-null from construction until unbind(), and null
   * afterwards marks the binding as cleared.
   */
  private ArticleActivity target;

  /**
   * Uses the window's decor view as the root, so it can succeed only once the activity's content
   * view has been set.
   */
  public ArticleActivity_ViewBinding(ArticleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an IllegalStateException naming the quoted field, e.g. field 'mLinksPanel'
   * if linksPanel is missing or not a ListView. The constructor then stops, with earlier fields
   * set and later ones untouched.
   */
  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    this.target = target;

    // Field names need not echo the id: mCoordinatorLayout comes from coordinator_layout, and the
    // next two come from collapsing_toolbar and nested_scroll_view. Only the R.id constant decides
    // which view is taken.
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    // mImageView is bound from the id header, the only ImageView outside the expand_ groups.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.header, "field 'mImageView'", ImageView.class);
    target.mlabel_itemcode = Utils.findRequiredViewAsType(source, R.id.label_itemcode, "field 'mlabel_itemcode'", TextView.class);
    target.mlabel_name = Utils.findRequiredViewAsType(source, R.id.label_name, "field 'mlabel_name'", TextView.class);
    target.mlabel_code = Utils.findRequiredViewAsType(source, R.id.label_code, "field 'mlabel_code'", TextView.class);
    // Although named like the TextView labels around it, mlabel_description is checked as a
    // WebView, so a TextView under label_description makes this lookup fail.
    target.mlabel_description = Utils.findRequiredViewAsType(source, R.id.label_description, "field 'mlabel_description'", WebView.class);
    target.mlabel_pricenet = Utils.findRequiredViewAsType(source, R.id.label_pricenet, "field 'mlabel_pricenet'", TextView.class);
    target.mlabel_pricegross = Utils.findRequiredViewAsType(source, R.id.label_pricegross, "field 'mlabel_pricegross'", TextView.class);
    target.mlabel_art_id = Utils.findRequiredViewAsType(source, R.id.label_art_id, "field 'mlabel_art_id'", TextView.class);
    target.mlabel_artv_id = Utils.findRequiredViewAsType(source, R.id.label_artv_id, "field 'mlabel_artv_id'", TextView.class);
    // Three ListView panels are bound in a row; this class sets no adapters on them.
    target.mAttachmentsPanel = Utils.findRequiredViewAsType(source, R.id.attachmentsPanel, "field 'mAttachmentsPanel'", ListView.class);
    target.mParametersPanel = Utils.findRequiredViewAsType(source, R.id.parametersPanel, "field 'mParametersPanel'", ListView.class);
    target.mLinksPanel = Utils.findRequiredViewAsType(source, R.id.linksPanel, "field 'mLinksPanel'", ListView.class);
    // A LinearLayout section followed by three TextViews. Each must be in the layout even if
    // hidden, since a hidden view is still found by id.
    target.mSectionDiscount = Utils.findRequiredViewAsType(source, R.id.section_discount, "field 'mSectionDiscount'", LinearLayout.class);
    target.mlabel_discount = Utils.findRequiredViewAsType(source, R.id.label_discount, "field 'mlabel_discount'", TextView.class);
    target.mlabel_pricedisnet = Utils.findRequiredViewAsType(source, R.id.label_pricedisnet, "field 'mlabel_pricedisnet'", TextView.class);
    target.mlabel_pricedisgross = Utils.findRequiredViewAsType(source, R.id.label_pricedisgross, "field 'mlabel_pricedisgross'", TextView.class);
    // CardView and NestedScrollView are support library classes, so the layout must use those same
    // classes for the type check to pass.
    target.mcard_view_price = Utils.findRequiredViewAsType(source, R.id.card_view_price, "field 'mcard_view_price'", CardView.class);
    target.mspinner_availability = Utils.findRequiredViewAsType(source, R.id.spinner_availability, "field 'mspinner_availability'", Spinner.class);
    // First of six triples bound as RelativeLayout, ImageView and LinearLayout. Order inside a
    // triple matters only for which fields are already set if a lookup throws.
    target.mexpand_price_button = Utils.findRequiredViewAsType(source, R.id.expand_price_button, "field 'mexpand_price_button'", RelativeLayout.class);
    target.mexpand_price_image = Utils.findRequiredViewAsType(source, R.id.expand_price_image, "field 'mexpand_price_image'", ImageView.class);
    target.mexpand_price_section = Utils.findRequiredViewAsType(source, R.id.expand_price_section, "field 'mexpand_price_section'", LinearLayout.class);
    target.mexpand_parameters_button = Utils.findRequiredViewAsType(source, R.id.expand_parameters_button, "field 'mexpand_parameters_button'", RelativeLayout.class);
    target.mexpand_parameters_image = Utils.findRequiredViewAsType(source, R.id.expand_parameters_image, "field 'mexpand_parameters_image'", ImageView.class);
    target.mexpand_parameters_section = Utils.findRequiredViewAsType(source, R.id.expand_parameters_section, "field 'mexpand_parameters_section'", LinearLayout.class);
    target.mexpand_attachments_button = Utils.findRequiredViewAsType(source, R.id.expand_attachments_button, "field 'mexpand_attachments_button'", RelativeLayout.class);
    target.mexpand_attachments_image = Utils.findRequiredViewAsType(source, R.id.expand_attachments_image, "field 'mexpand_attachments_image'", ImageView.class);
    target.mexpand_attachments_section = Utils.findRequiredViewAsType(source, R.id.expand_attachments_section, "field 'mexpand_attachments_section'", LinearLayout.class);
    target.mexpand_links_button = Utils.findRequiredViewAsType(source, R.id.expand_links_button, "field 'mexpand_links_button'", RelativeLayout.class);
    target.mexpand_links_image = Utils.findRequiredViewAsType(source, R.id.expand_links_image, "field 'mexpand_links_image'", ImageView.class);
    target.mexpand_links_section = Utils.findRequiredViewAsType(source, R.id.expand_links_section, "field 'mexpand_links_section'", LinearLayout.class);
    target.mexpand_description_button = Utils.findRequiredViewAsType(source, R.id.expand_description_button, "field 'mexpand_description_button'", RelativeLayout.class);
    target.mexpand_description_image = Utils.findRequiredViewAsType(source, R.id.expand_description_image, "field 'mexpand_description_image'", ImageView.class);
    target.mexpand_description_section = Utils.findRequiredViewAsType(source, R.id.expand_description_section, "field 'mexpand_description_section'", LinearLayout.class);
    // The availability triple closes the constructor; after it, all 39 fields hold views.
    target.mexpand_availability_button = Utils.findRequiredViewAsType(source, R.id.expand_availability_button, "field 'mexpand_availability_button'", RelativeLayout.class);
    target.mexpand_availability_image = Utils.findRequiredViewAsType(source, R.id.expand_availability_image, "field 'mexpand_availability_image'", ImageView.class);
    target.mexpand_availability_section = Utils.findRequiredViewAsType(source, R.id.expand_availability_section, "field 'mexpand_availability_section'", LinearLayout.class);
  }

  /**
   * Drops the binding's reference to the activity and nulls every field the constructor set. It is
   * allowed once per binding.
   */
  @Override
  public void unbind() {
    ArticleActivity target = this.target;
    // A repeated call sees target already null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Same 39 fields in the same order as the constructor; afterwards, activity code reading any
    // of them gets null.
    target.mCoordinatorLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mNestedScrollView = null;
    target.mImageView = null;
    target.mlabel_itemcode = null;
    target.mlabel_name = null;
    target.mlabel_code = null;
    target.mlabel_description = null;
    target.mlabel_pricenet = null;
    target.mlabel_pricegross = null;
    target.mlabel_art_id = null;
    target.mlabel_artv_id = null;
    target.mAttachmentsPanel = null;
    target.mParametersPanel = null;
    target.mLinksPanel = null;
    target.mSectionDiscount = null;
    target.mlabel_discount = null;
    target.mlabel_pricedisnet = null;
    target.mlabel_pricedisgross = null;
    target.mcard_view_price = null;
    target.mspinner_availability = null;
    target.mexpand_price_button = null;
    target.mexpand_price_image = null;
    target.mexpand_price_section = null;
    target.mexpand_parameters_button = null;
    target.mexpand_parameters_image = null;
    target.mexpand_parameters_section = null;
    target.mexpand_attachments_button = null;
    target.mexpand_attachments_image = null;
    target.mexpand_attachments_section = null;
    target.mexpand_links_button = null;
    target.mexpand_links_image = null;
    target.mexpand_links_section = null;
    target.mexpand_description_button = null;
    target.mexpand_description_image = null;
    target.mexpand_description_section = null;
    target.mexpand_availability_button = null;
    target.mexpand_availability_image = null;
    // A field added to the constructor needs its own null assignment here, or that view stays
    // referenced after unbind().
    target.mexpand_availability_section = null;
  }
}
