/*
 * Binds ItemsActivity's viewPager view to mViewPager, using the decor view as root unless a root
 * view is passed in. unbind sets the field back to null and throws if it is called a second time.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemsActivity_ViewBinding implements Unbinder {
    private ItemsActivity target;

    public ItemsActivity_ViewBinding(ItemsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ItemsActivity_ViewBinding(ItemsActivity target, View source) {
        this.target = target;

        // Fails at bind time if the layout has no viewPager view or the view is not a ViewPager.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ItemsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
