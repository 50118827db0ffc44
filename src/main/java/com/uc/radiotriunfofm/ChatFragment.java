/*
 * Shows a radio station's chat page in a WebView and controls where that WebView may go.
 * onCreateView reads the RadioStation from the arguments and sets up the WebView. It then installs
 * a client that takes over every navigation and loads the chat page. A navigation to "/fecharface"
 * opens a yes/no dialog, and dialogListener wipes the WebView's stored data when the answer is
 * yes. The webView and radio fields are shared by onCreateView, the listener and onPause, so
 * onCreateView must have run before either of the others.
 */
package com.uc.radiotriunfofm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import player.RadioStation;

/**
 * Chat screen backed by a WebView. The bundle from getArguments() must hold a RadioStation under "Radio",
 * because every load below is built from it.
 */
public class ChatFragment extends Fragment {
    private View rootView;
    private Bundle args;
    private RadioStation radio;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        args = getArguments();
        radio   = (RadioStation) args.getSerializable("Radio");

        rootView = inflater.inflate(R.layout.chat_fragment, container, false);

        // Get the WebView from the layout
        webView = rootView.findViewById(R.id.webViewChat);

        // Mark requests as coming from the app's WebView
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " WVAppRadio");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Every navigation is taken over here. The method always loads the chosen URL itself
            // and returns true, so the WebView never follows a request on its own.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("webviewload",request.getUrl().toString());
                String redirectUrl=null;

                // The dialog does not block. The chat page is reloaded at once whatever the user
                // answers, and only the cleanup depends on the button.
                if (request.getUrl().toString().contains("/fecharface")) {
                    // Ask whether to leave the face chat
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
                    builder.setMessage(R.string.sairface);
                    builder.setPositiveButton(R.string.yes, dialogListener);
                    builder.setNegativeButton(R.string.no, dialogListener);
                    builder.show();

                    // Go back to the chat page
                    redirectUrl = radio.getBaseUrl() + "/" + radio.getChatPath();
                }else {
                    if (request.getUrl().toString().contains(radio.getBaseUrl() + "#cb")) {
                        // replace swaps every occurrence of the base URL in the string. With base
                        // B and chat path P, the link B#cb1 becomes B/P#cb1, which keeps the
                        // fragment on the chat page.
                        redirectUrl = request.getUrl().toString().replace(radio.getBaseUrl(), radio.getBaseUrl() + "/" + radio.getChatPath());
                    } else {
                        // If going to website continue
                        redirectUrl = request.getUrl().toString();
                    }
                }
                // When neither case matches, redirectUrl is the requested URL unchanged, so
                // ordinary links still open in this WebView.
                view.loadUrl(redirectUrl);
                return true;
            }
        });

        Log.i("webviewload",radio.getBaseUrl() + "/" + radio.getChatPath());
        webView.loadUrl(radio.getBaseUrl() + "/"+ radio.getChatPath());

        return rootView;
    }
    /**
     * Shared by both dialog buttons. It reads the webView field, so it only works once
     * onCreateView has assigned it.
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    WebStorage.getInstance().deleteAllData();
                    // The null argument means no callback. flush then writes the emptied cookie
                    // store to persistent storage.
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();

                    webView.clearCache(true);
                    webView.clearFormData();
                    webView.clearHistory();
                    webView.clearSslPreferences();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Leaving the screen moves the WebView off the chat page to the bare base URL, without the
        // chat path. This relies on webView and radio being set in onCreateView.
        webView.loadUrl(radio.getBaseUrl());
        super.onPause();
    }
}
