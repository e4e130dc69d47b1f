/*
 * Supplies the service tabs. The tab count and titles come from the "|"-separated selected status
 * names on the RMGM application, and tab position p gets ServicesPageFragment.newInstance(p + 1).
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ServicesFragmentPagerAdapter extends FragmentPagerAdapter {
    /** CONSTANTS **/
    final int PAGE_COUNT = 3;
    /** Context **/
    private Context context;

    public ServicesFragmentPagerAdapter(FragmentManager fm, Context context) {

        super(fm);

        this.context = context;
    }

    String Statuses = "";

    @Override
    public int getCount() {

        // Fill only selected statuses
        Statuses = ((RMGM) ((Activity) context).getApplication()).getSelectedStatusName();
        // split takes a regex, hence the escaped bar; trailing empty parts are dropped, so
        // "Open|Closed|" gives 2 tabs, while "" gives 1.
        return Statuses.split("\\|").length;
    }

    @Override
    public Fragment getItem(int position) {

        // Pages are numbered from 1
        return ServicesPageFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Statuses = ((RMGM) ((Activity) context).getApplication()).getSelectedStatusName();

        return Statuses.split("\\|")[position];
    }
}
