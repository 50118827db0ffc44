/*
 * Shows the station's description in a text view; the station comes from the Radio argument, which
 * PlayerActivity sets as a nav graph default.
 */
package com.uc.radiotriunfofm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import player.RadioStation;

public class RadioFragment extends Fragment {
    private RadioStation radio;
    private View rootView;
    private TextView messageView;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.arguments = this.getArguments();
        // getArguments must be non-null here; PlayerActivity's default argument supplies Radio.
        this.radio = (RadioStation)this.arguments.getSerializable("Radio");
        this.rootView = inflater.inflate(R.layout.radio_fragment, container, false);
        this.messageView = this.rootView.findViewById(R.id.msgrolando);
        // A marquee TextView scrolls only while selected.
        this.messageView.setSelected(true);
        this.messageView.setText(this.radio.getDescription());
        return this.rootView;
    }
}
