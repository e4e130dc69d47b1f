/*
 * Supplies the status pages to the opportunities pager, taking both the tab count and the titles
 * from the step-name string in the application object, split on "|". getItem creates page
 * fragments numbered from 1, so position 0 shows status 1.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OpportunitiesFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    final int PAGE_COUNT = 3;
    String Statuses = "";

    public OpportunitiesFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    @Override
    public int getCount() {

        Statuses = ((RMGM) ((Activity) this.context).getApplication()).getSelectedStepName();

        // The string is read again on each call so a changed step-name value is picked up. For
        // example, "A|B|C" gives 3 tabs titled A, B and C; split drops trailing empty pieces.
        String[] separated = Statuses.split("\\|");

        return separated.length;
    }

    @Override
    public Fragment getItem(int page) {
        return OpportunitiesPageFragment.newInstance(page + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Statuses = ((RMGM) ((Activity) this.context).getApplication()).getSelectedStepName();

        String[] separated = Statuses.split("\\|");

        return separated[position];
    }
}
