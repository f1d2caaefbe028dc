/*
 * Stand-in for the support library's v13 FragmentPagerAdapter, which no registry serves: a
 * PagerAdapter whose pages are android.app.Fragments. Each page is added once under a tag and
 * found again by it, detached when it leaves the pager, and only the current page is marked
 * visible to the user (and shows its menu).
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private Fragment mCurrentFragment;

	public FragmentPagerAdapter(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	/** The fragment for a page that has none yet. */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are tagged by position alone. The support library has no getItemId here and builds
		// its tag from the view id and item id. A container without an id is not refused here, as
		// the support library's startUpdate does.
		String tag = "page:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = getItem(position);
			transaction().add(container.getId(), fragment, tag);
		}
		if (fragment != mCurrentFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentFragment) {
			if (mCurrentFragment != null) {
				mCurrentFragment.setMenuVisibility(false);
				mCurrentFragment.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			mCurrentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	private FragmentTransaction transaction() {
		if (mTransaction == null) {
			mTransaction = mFragmentManager.beginTransaction();
		}
		return mTransaction;
	}
}
