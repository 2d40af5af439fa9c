/*
 * Shows the PDF layout form and, when the next button is tapped, reads the layout radio group and
 * the pictures check box into a new PdfLayoutOptions. It then hands those options to the hosting
 * activity through IPdfLayoutSelectionListener.
 */
package de.mirorix.share;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import de.mirorix.alpregio.Bodenseeteam.R;

/**
 * Lets the user choose the PDF layout and whether it includes pictures, then hands the options to
 * the activity.
 */
public class PdfLayoutSelectionFragment extends Fragment {

  public interface IPdfLayoutSelectionListener {
    void onLayoutSelected(PdfLayoutOptions layoutOptions);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_pdf_layout_selection, container, false);
    // The form is read only at tap time, through the final view captured here. The activity must
    // implement IPdfLayoutSelectionListener, or the cast throws ClassCastException.
    view.findViewById(R.id.pdf_layout_next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any checked id other than the short radio button selects the complete tour, including -1
        // when nothing is checked.
        boolean shortVersion = ((RadioGroup) view.findViewById(R.id.pdf_layout_type)).getCheckedRadioButtonId() == R.id.pdf_layout_short;
        PdfLayoutOptions options = new PdfLayoutOptions(shortVersion ? PdfLayoutOptions.LayoutType.SHORT_VERSION : PdfLayoutOptions.LayoutType.COMPLETE_TOUR);
        options.includePictures(((CheckBox) view.findViewById(R.id.pdf_include_pictures)).isChecked());
        ((IPdfLayoutSelectionListener) getActivity()).onLayoutSelected(options);
      }
    });
    return view;
  }
}
