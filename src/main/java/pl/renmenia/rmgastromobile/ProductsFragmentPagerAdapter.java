/*
 * Builds one product page for each entry in the application's selected-box string, split on "|".
 * For "A|B|" split drops the trailing empty part, giving two tabs titled A and B whose pages get
 * the numbers 1 and 2. An empty string still gives one tab with an empty title. The context must
 * be an Activity.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ProductsFragmentPagerAdapter extends FragmentPagerAdapter {
  private Context context;

  String Statuses = "";

  public ProductsFragmentPagerAdapter(FragmentManager manager, Context context) {
    super(manager);
    this.context = context;
  }

  @Override
  public int getCount() {
    Statuses = ((RMGM) ((Activity)context).getApplication()).getSelectedBox();
    String[] StatusesArray = Statuses.split("\\|");
    return StatusesArray.length;
  }

  @Override
  public Fragment getItem(int position) {
    return ProductsPageFragment.newInstance(position + 1);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    Statuses = ((RMGM) ((Activity)context).getApplication()).getSelectedBox();
    String[] StatusesArray = Statuses.split("\\|");
    return StatusesArray[position];
  }
}
