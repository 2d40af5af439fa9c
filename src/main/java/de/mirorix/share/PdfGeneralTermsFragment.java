package de.mirorix.share;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Bodenseeteam.R;

/**
 * Asks the user to accept the general terms before the download; they can also be read or the
 * download cancelled. The answer goes to the activity.
 */
public class PdfGeneralTermsFragment extends Fragment implements View.OnClickListener {

  public interface IPdfGeneralTermsListener {
    void onReadGeneralTerms();

    void onGeneralTermsAccepted();

    void onCancelGeneralTerms();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pdf_general_terms, container, false);
    view.findViewById(R.id.general_terms_read).setOnClickListener(this);
    view.findViewById(R.id.general_terms_accept).setOnClickListener(this);
    view.findViewById(R.id.general_terms_cancel).setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View v) {
    IPdfGeneralTermsListener listener = (IPdfGeneralTermsListener) getActivity();
    if (v.getId() == R.id.general_terms_read) {
      listener.onReadGeneralTerms();
    } else if (v.getId() == R.id.general_terms_accept) {
      listener.onGeneralTermsAccepted();
    } else {
      listener.onCancelGeneralTerms();
    }
  }
}
