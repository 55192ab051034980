/*
 * Shows one fragment at a time in a container view the subclass supplies, creating fragments by
 * tag through createFragment and switching by detach and attach (transFragment) or by replacement
 * (replaceFragment). Both paths move the outgoing fragment into prevFragment and the incoming one
 * into currentFragment, hand over the action bar, choose slide animations from fragment indexes,
 * and commit synchronously. A back-stack listener rolls currentFragment back to prevFragment after
 * a pop.
 */
package evdenix.me.base.component;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.evdenix.medionled.R;

public abstract class BaseHostActivity extends BaseActivity {
	/**
	 * 0 is also what FragmentTransaction reads as no animation resource, which is how
	 * setTransAnimator uses it.
	 */
	public static final int ANIM_NONE = 0;
	public static final int ANIM_LEFT_IN = 1;
	public static final int ANIM_RIGHT_IN = 2;
	public static final int ANIM_BOTTOM_IN = 3;
	
	protected FragmentManager fragmentManager;
	protected BaseFragment currentFragment;
	protected BaseFragment prevFragment;
	/**
	 * Entry count at the last back-stack change; each new count is compared with it to tell a pop
	 * from a push.
	 */
	protected int backStackCount = 0;
	
	protected boolean useDefaultAnimation = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before any transFragment or replaceFragment call, since both use it.
		fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				int count = fragmentManager.getBackStackEntryCount();
				// A drop in the entry count means a pop happened. Only one step back is tracked,
				// so prevFragment becomes current and gets its action bar back; popping the first
				// fragment leaves none.
				if(count < backStackCount) {
					currentFragment.clearActionBar();
					if (prevFragment != null) {
						prevFragment.customizeActionBar();
					}
					currentFragment = prevFragment;
				}
				backStackCount = count;
			}
			
		});
	}
	
	public abstract int getContainerId();
	public abstract BaseFragment createFragment(String tag);
	
	public void setUseDefaultAnimation(boolean b) {
		useDefaultAnimation = b;
	}
	
	/**
	 * Try super's back operation first, current fragment's second, and fragment manager's last.
	 */
	@Override
	public boolean onBack() {
		return super.onBack() || (currentFragment != null && currentFragment.onBack())
				|| fragmentManager.popBackStackImmediate();
	}

	/**
	 * Attach fragment to activity with default animation--slide in horizontally.
	 */
	public void transFragment(String tag) {
		transFragment(tag, false);
	}

	/**
	 * Attach fragment to activity with default animation--slide in horizontally.
	 */
	public void transFragment(String tag, Bundle args) {
		transFragment(tag, false, args);
	}

	public void transFragment(String tag, boolean addToBackStack) {
		transFragment(tag, addToBackStack, null);
	}
	
	/**
	 * Attach fragment to activity with default animation--slide in horizontally.
	 */
	public void transFragment(String tag, boolean addToBackStack, Bundle args) {
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// A fragment already known under this tag is reattached instead of recreated, so its
		// instance survives; detaching below keeps it in the manager for this reuse.
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = createFragment(tag);
			setTransAnimator(ft, currentFragment, fragment);
			ft.add(getContainerId(), fragment, tag);
		} else {
			setTransAnimator(ft, currentFragment, fragment);
			ft.attach(fragment);
		}

		if (args != null) {
			fragment.setArguments(args);
		}

		// Passing the current tag again reattaches the same instance and leaves prevFragment
		// unchanged.
		if (currentFragment != null && currentFragment != fragment) {
			ft.detach(currentFragment);
			currentFragment.clearActionBar();
		}
		
		if(fragment != currentFragment) {
			prevFragment = currentFragment;
			currentFragment = fragment;
		}
		
		if(addToBackStack) {
			ft.addToBackStack(null);
		}

		// Executing at once makes sure the fragment is attached before customizeActionBar runs
		// below.
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		fragment.customizeActionBar();
	}

	public void replaceFragment(String tag) {
		replaceFragment(tag, false);
	}
	
	public void replaceFragment(String tag, Bundle args) {
		replaceFragment(tag, false, args);
	}
	
	public void replaceFragment(String tag, boolean addToBackStack) {
		replaceFragment(tag, addToBackStack, null);
	}

	public void replaceFragment(String tag, boolean addToBackStack, Bundle args) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Unlike transFragment this always builds a new instance and adds it without a tag, so
		// findFragmentByTag cannot return it later.
		BaseFragment fragment = createFragment(tag);
		if (args != null) {
			fragment.setArguments(args);
		}
		setReplaceAnimator(ft, currentFragment, fragment);
		if (currentFragment != null) {
			currentFragment.clearActionBar();
		}
		
		prevFragment = currentFragment;
		currentFragment = fragment;
		ft.replace(getContainerId(), fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		fragment.customizeActionBar();
	}

	private void setReplaceAnimator(FragmentTransaction ft, BaseFragment from, BaseFragment to) {
		if (!useDefaultAnimation) {
			return;
		}
		// Arguments are enter, exit, pop-enter and pop-exit. Moving to a higher index, e.g. 1 to
		// 2, or from no fragment, slides the new one up from the bottom; an equal or lower index
		// uses the reverse pair.
		if (currentFragment == null || from.fragmentIndex < to.getFragmentIndex()) {
			ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_top_out,
					R.anim.slide_top_in, R.anim.slide_bottom_out);
		} else {
			ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out,
					R.anim.slide_bottom_in, R.anim.slide_top_out);
		}
	}

	private void setTransAnimator(FragmentTransaction ft, BaseFragment from, BaseFragment to) {
		if (!useDefaultAnimation) {
			return;
		}
		// The first fragment appears unanimated. Going from index 3 to 1 slides in from the left;
		// an equal or higher index slides in from the right, and pops play the mirrored pair.
		if (from != null) {
			if (from.fragmentIndex > to.getFragmentIndex()) {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
						R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
						R.anim.slide_left_in, R.anim.slide_right_out);
			}
		} else {
			ft.setCustomAnimations(ANIM_NONE, ANIM_NONE);
		}
	}

	protected BaseFragment findFragmentInPager(int position) {
		return (BaseFragment) fragmentManager.findFragmentByTag(getTagInPager(position));
	}
	
	protected String getTagInPager(int position) {
		// Matches the tag FragmentPagerAdapter gives items with default ids when the pager's id is
		// the container id; position 2 yields "android:switcher:<id>:2".
		return "android:switcher:" + getContainerId() + ":" + position;
	}
}
