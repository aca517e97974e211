/*
 * ViewPager2 calls createFragment for each position as pages are needed and getItemCount to learn
 * how many exist. FragmentStateAdapter tags the fragment at position p as "f" followed by p, which
 * is the tag StartApp looks up as "f0".
 */
package app.rebar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The main screen's three calculator pages, in tab order: brand one, brand two, brand three.
 */
public class PagerAdapter extends FragmentStateAdapter {

    public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new BrandTwoFragment();
            case 2:
                return new BrandThreeFragment();
            // Position 0, and any position outside 0 to 2, gives the brand one calculator.
            default:
                return new RebarCalcFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
