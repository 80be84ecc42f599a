// Stand-in for the maker's pager adapter: a FragmentStatePagerAdapter.
package android.support.v4.app;

public abstract class AmateurFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public AmateurFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }// AmateurFragmentStatePagerAdapter()

}// AmateurFragmentStatePagerAdapter
