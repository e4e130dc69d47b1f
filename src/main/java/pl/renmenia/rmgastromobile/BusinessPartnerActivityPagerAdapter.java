/*
 * Supplies the two tabs of the business partner list. Each page fragment gets a 1-based number, so
 * position 0 becomes page 1, and the tabs are titled with the customer and vendor labels.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BusinessPartnerActivityPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private Context context;

    public BusinessPartnerActivityPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return BusinessPartnerPageFragment.newInstance(position+1);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions other than 0 and 1 get an empty title, and getCount of 2 keeps the pager from
        // asking for them.
        switch (position) {
            case 0:
                return context.getString(R.string.label_customer);
            case 1:
                return context.getString(R.string.label_vendor);
            default:
                return "";
        }
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
