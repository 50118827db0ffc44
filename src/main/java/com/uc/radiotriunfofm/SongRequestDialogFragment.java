/*
 * Shows the song request form as an AlertDialog; each press of the send button runs an AsyncTask.
 * The task copies the four fields on the main thread and posts them in the background, through
 * RemoteDataLoader, to the URL from XmlConfigParser. It then shows the returned HTML in a WebView.
 * One Dialog serves first as the progress indicator and then, with its content swapped, as the
 * result window. The response passes from the background step to the UI step through the fragment
 * field responseHtml.
 */
package com.uc.radiotriunfofm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import player.RadioStation;

/*
 * Aqui ficam os metodos referente a abertura da DialogFragment do Pedir Musica.
 */

public class SongRequestDialogFragment extends DialogFragment {

    private View dialogView;
    private String responseHtml;
    private Button sendButton;
    private String requestName, requestEmail, requestCity, requestSong;
    private EditText nameField, emailField, cityField, songField;

    public SongRequestDialogFragment(RadioStation radio) {
    }

    // The fragment manager builds a restored dialog through this constructor.
    public SongRequestDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null root is fine here because the AlertDialog supplies the parent for the view.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.pedir_musica_fragment, null);
        builder.setView(dialogView);

        nameField = dialogView.findViewById(R.id.etNome);
        emailField = dialogView.findViewById(R.id.etEmail);
        cityField = dialogView.findViewById(R.id.etCidade);
        songField = dialogView.findViewById(R.id.etMusica);

        //captura o clique do botao btnEnviar
            sendButton = dialogView.findViewById(R.id.btnEnviar);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new task, so repeated clicks send repeated requests,
                    // each with its own dialog.
                    new SendRequestTask().execute();
                }
            });


            return builder.create();
        }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker, in that order.
     */
    private class SendRequestTask extends AsyncTask<Void, Void, Void> {
        private Dialog progressDialog;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread and reads only the strings copied in onPreExecute, and
                // the dialog's context, as the form may have been closed and this fragment detached.
                RemoteDataLoader loader = new RemoteDataLoader(progressDialog.getContext());

                responseHtml = loader.postSongRequest(new XmlConfigParser(progressDialog.getContext()).getUrlPedir(), requestName, requestEmail, requestCity, requestSong);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog's inflater, for the same reason.
                View resultView = progressDialog.getLayoutInflater().inflate(R.layout.alert_view, null);
                progressDialog.setContentView(resultView);
                progressDialog.setTitle("Pedir Musica");

                WebView resultWeb = resultView.findViewById(R.id.webViewAlert);
                // The reply is rendered as HTML in the WebView rather than shown as plain text.
                resultWeb.loadData(responseHtml, "text/html", "UTF-8");

                progressDialog.show();

                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                // Created on the main thread before doInBackground runs, because the background
                // step takes its context from this dialog.
                progressDialog = new Dialog(getContext(), R.style.DialogStyle);
                View resultView = getLayoutInflater().inflate(R.layout.layout_dialog_progress, null);

                progressDialog.setContentView(resultView);
                progressDialog.setTitle("Pedir Musica");
                progressDialog.show();

                // String.valueOf snapshots each Editable as a String, so later edits to the form
                // do not change what is sent.
                requestName = String.valueOf(nameField.getText());
                requestEmail = String.valueOf(emailField.getText());
                requestCity = String.valueOf(cityField.getText());
                requestSong = String.valueOf(songField.getText());

                super.onPreExecute();
            }
        }

    }
