/*
 * Turns navigation menu selections into actions. The social, phone, site, map and Twitter entries
 * go through openUrlOrApp using URLs taken from the RadioStation. The contact entry opens a
 * fullscreen WebView dialog, and share, about and exit are handled in place. openUrlOrApp first
 * asks the PackageManager whether any activity can open the primary URL. If none can, it tries to
 * send the fallback URL to one of two known apps picked by the provider label, and finally to any
 * handler. The activity, also kept as a Context, and the station are fixed at construction and
 * shared by every method.
 */
package com.uc.radiotriunfofm;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.List;

import player.RadioStation;

/**
 * Aqui ficam os metodos que lidam com os itens do menu de navegacao
 */
public class NavigationMenuHandler {

    /**
     * Used as the dialog owner and for its layout inflater; context below refers to the same
     * object.
     */
    private PlayerActivity activity;
    private RadioStation radio;
    private Context context;


    public NavigationMenuHandler(PlayerActivity activity, RadioStation radio) {
        this.activity = activity;
        this.context = activity;
        this.radio = radio;
    }

    /**
     * Aqui é feito a verificação se o aplicativo está instalado
     */
    private boolean isAppInstalled(String appName){
        try{
            // Only whether the lookup succeeds matters; the returned info is discarded, and flags
            // 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(appName, 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        return false;
    }


    /**
     * Overwritten by each showContactDialog call, so these refer only to the most recent contact
     * dialog.
     */
    private Dialog contatoDialog;
    private WebView contatoWebView;
    private View contatoView;

    /**
     * Aqui é feito a abertura de uma Dialog para entrar em contato, com a url vinda
     * de getContactUrl()
     */
    private void showContactDialog(){
        contatoDialog = new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        contatoView = activity.getLayoutInflater().inflate(R.layout.contato, null);
        contatoWebView = contatoView.findViewById(R.id.webViewContato);
        // The initial scale is in percent, so 1 starts the page zoomed out as far as the WebView
        // allows.
        contatoWebView.setInitialScale(1);
        contatoWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app. The WebChromeClient lets the page's JavaScript show dialogs.
        contatoWebView.setWebViewClient(new WebViewClient());
        contatoWebView.setWebChromeClient(new WebChromeClient());
        contatoWebView.loadUrl(radio.getContactUrl());

        // MATCH_PARENT in both directions makes the inflated layout fill the fullscreen dialog.
        contatoDialog.addContentView(contatoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contatoDialog.show();

    }

    /**
     * Tries url first and uses fallbackUrl only when nothing resolves url. refFornecedor is both
     * the chooser title and the key that picks app packages. For example, "Twitter" with an
     * unresolvable url tries com.twitter.android, then com.twitter.android.lite, then any handler
     * of fallbackUrl.
     */
    protected void openUrlOrApp(String url, String fallbackUrl, String refFornecedor){
                // Shown before anything is resolved, so it appears even when nothing ends up
                // opening.
                Toast.makeText(context, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();
                Uri newUri = Uri.parse(url);

                Uri newUri2 = Uri.parse(fallbackUrl);

                Intent intent = new Intent(Intent.ACTION_VIEW, newUri);

                Intent intent2 = new Intent(Intent.ACTION_VIEW, newUri2);

                PackageManager packageManager = context.getPackageManager();

            // Flags 0 list every activity that declares it can view the primary URI.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

            if (list.size() > 0) {
                // The chooser replaces intent2, so the fallback is dropped and the final
                // startActivity offers the primary URL.
                intent2 = Intent.createChooser(intent, refFornecedor);
            } else {

                // Both stay null for any label other than the three checked below; each matching
                // branch overwrites them.
                String appName2 = null;
                String appName3 = null;

                if("Facebook".equals(refFornecedor)){
                    appName2 = "com.facebook.katana";
                    appName3 = "com.facebook.lite";
                }

                if("Twitter".equals(refFornecedor)){
                    appName2 = "com.twitter.android";
                    appName3 = "com.twitter.android.lite";
                }
                if("Whatsapp".equals(refFornecedor)){
                    appName2 = "com.whatsapp";
                    appName3 = "com.whatsapp.w4b";
                }
                // The full app is preferred over its lite or business variant. setPackage makes
                // the fallback URL open only in that app.
                if (isAppInstalled(appName2)){
                    intent2.setPackage(appName2);
                }else{
                    if(isAppInstalled(appName3)){
                        intent2.setPackage(appName3);
                    }else{
                        // No package is set, so any app that handles the fallback URI may open it;
                        // when none does, as for the empty phone and maps fallback, nothing opens.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, newUri2));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

            }
                // Reached with either the chooser for url or the fallback intent pinned to an
                // installed package.
                context.startActivity(intent2);
        }

    /**
     * Trata o item pressionado no menu de navegacao
     */
    public void onMenuItemSelected(MenuItem item, PlayerActivity playerActivity) {
        int id = item.getItemId();

        switch (id){
            case R.id.nav_item_sair:
                // Exit goes to the activity passed with the event, not the one stored at
                // construction.
                playerActivity.confirmExit();
            break;

            case R.id.nav_item_face:
                openUrlOrApp(radio.getFacebookUrl(),radio.getFacebookFallbackUrl(), context.getString(R.string.face));
            break;

            case R.id.nav_item_messenger:
                openUrlOrApp(radio.getMessengerUrl(), radio.getMessengerFallbackUrl(), context.getString(R.string.messenger));
            break;

            case R.id.nav_item_tel:
                openUrlOrApp(radio.getPhoneUrl(), "", context.getString(R.string.phone));
           break;

            case R.id.nav_item_insta:
                openUrlOrApp(radio.getInstagramUrl(), radio.getInstagramFallbackUrl(), context.getString(R.string.insta));
            break;

           case R.id.nav_item_mail:
               showContactDialog();
           break;

           case R.id.nav_item_site:
               //Abrir web url para site
               openUrlOrApp(radio.getSiteUrl(), radio.getSiteUrl(), context.getString(R.string.app_name));
            break;

           case R.id.nav_item_share:
               //Aqui é Share do App
               Intent shareit = new Intent(Intent.ACTION_SEND);
               shareit.setType("text/plain");
               shareit.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
               // Builds "part1 - AppName - part2" with the package name appended directly after
               // part2, with no separator.
               shareit.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.compartilhar_part1) + " - " + context.getString(R.string.app_name) + " - " + context.getString(R.string.compartilhar_part2) + context.getPackageName());

               context.startActivity(Intent.createChooser(shareit, context.getString(R.string.compartilhar)));
            break;

           case R.id.nav_item_maps:
               //Links Maps
               openUrlOrApp(radio.getLocationUrl(), "",  context.getString(R.string.location));
           break;

           case R.id.nav_item_twitter:
               // As with the site, the same URL is passed twice, so the fallback retries it after
               // the Twitter package checks.
               openUrlOrApp(radio.getTwitterUrl(), radio.getTwitterUrl(), context.getString(R.string.twitter));
            break;

           case R.id.nav_item_sobre_app:
              // The station travels under the key "Radio", the same key VideoFragment reads from
              // its arguments.
              context.startActivity(new Intent(context, SobreActivity.class).putExtra("Radio", radio));
           break;
       }
    }
}
