/*
 * Shows the station name in a text view and opens SongRequestDialogFragment for that station under
 * the tag "PedirMusicaFragment". The tag check keeps a second dialog from stacking on top of one
 * that is already shown.
 */
package com.uc.radiotriunfofm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import player.RadioStation;

public class PedirMusicaFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        RadioStation radio = (RadioStation) getArguments().getSerializable("Radio");

        rootView = inflater.inflate(R.layout.radio_fragment, container, false);
        TextView mrolando = rootView.findViewById(R.id.msgrolando);
        // A TextView marquee only scrolls while the view is selected, so this is needed for any
        // marquee ellipsizing set in the layout.
        mrolando.setSelected(true);
        mrolando.setText(radio.getName());

        // A new dialog is shown on onCreateView unless one is open already, such as the dialog
        // restored when the activity is recreated.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("PedirMusicaFragment") == null) {
            // The RadioStation is handed to the dialog directly through its constructor.
            SongRequestDialogFragment dialogFragment = new SongRequestDialogFragment(radio);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "PedirMusicaFragment");
        }

        return rootView;
    }
}
