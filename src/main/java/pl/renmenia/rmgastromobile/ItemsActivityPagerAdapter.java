/*
 * Supplies the four fragment pages of the items pager and their tab titles. getItem builds each
 * page fragment with a one-based number. getPageTitle reads string resources, and for the first
 * tab it also reads the box list stored in the application, which ItemsActivity sets in onCreate
 * before it attaches this adapter.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ItemsActivityPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this, so the pager only asks for positions 0 to 3.
     */
    final int PAGE_COUNT = 4;
    private Context context;

    public ItemsActivityPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment number is one-based: position 0 makes page 1 and position 3 makes page 4.
        return ItemsPageFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle = "";
        switch (position) {
            case 0:
                // The box label is followed by the stored box list, for example "label text" + " "
                // + the box list string; positions with no case get an empty title.
                String BoxList = ((RMGM)context.getApplicationContext()).getItemsBoxList();
                tabTitle = context.getString(R.string.label_box) + " " + BoxList;
                break;
            case 1:
                tabTitle = context.getString(R.string.label_technician);
                break;
            case 2:
                tabTitle = context.getString(R.string.label_services);
                break;
            case 3:
                tabTitle = context.getString(R.string.label_other);
                break;
            case 4:
                tabTitle = context.getString(R.string.label_service_out_of_stock);
                break;
            case 5:
                tabTitle = context.getString(R.string.label_service_on_stock);
                break;
        }
        return tabTitle;
    }
}
