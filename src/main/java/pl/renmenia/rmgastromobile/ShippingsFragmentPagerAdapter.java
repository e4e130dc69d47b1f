/*
 * Supplies the three shipment tabs. Positions 0, 1 and 2 become ShippingsPageFragment instances
 * numbered one higher (position 2 gives 3), titled in-delivery, received and all from string
 * resources. The context is kept only to resolve those titles, and any other position gets an
 * empty title.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ShippingsFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private Context context;

    public ShippingsFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int num) {
        return ShippingsPageFragment.newInstance(num + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.label_in_delivery);
            case 1:
                return context.getString(R.string.label_received);
            case 2:
                return context.getString(R.string.label_all);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
