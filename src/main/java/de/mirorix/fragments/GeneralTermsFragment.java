/*
 * Shows the general terms screen from its layout.
 */
package de.mirorix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Bodenseeteam.R;

/**
 * Shows the general terms.
 */
public class GeneralTermsFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    return inflater.inflate(R.layout.fragment_general_terms, container, false);
  }
}
