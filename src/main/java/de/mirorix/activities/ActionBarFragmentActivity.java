package de.mirorix.activities;

import android.app.Activity;
import android.app.Fragment;

import de.mirorix.alpregio.Bodenseeteam.R;

/**
 * An activity with an action bar that shows its screens as fragments in R.id.fragment_container.
 * Fragments without a view are added by their class name and found again by getFragment.
 */
public class ActionBarFragmentActivity extends Activity {

  public void setActionBarTitle(int resId) {
    getActionBar().setTitle(resId);
  }

  public void addFragment(Fragment fragment) {
    getFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
  }

  /** Shows the first screen; it is not on the back stack. */
  public void setAsFirstFragment(Fragment fragment) {
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
  }

  /** Replaces the shown screen; back returns to the previous one. */
  public void setFragment(Fragment fragment) {
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
  }

  public <T extends Fragment> T getFragment(Class<T> fragmentClass) {
    return fragmentClass.cast(getFragmentManager().findFragmentByTag(fragmentClass.getName()));
  }
}
