/*
 * Reads the app's configuration, news list, developer details and stream settings from one XML
 * file in the app cache. Every parse method rebuilds a DOM from that file, which is named after
 * the last path segment of R.string.url, so the file must already be in the cache before any of
 * them is called. Image tags hold URLs, and the bitmap is read from a cache file named after the
 * URL's last segment. On a parse failure the error is printed and an empty or partly filled object
 * is returned.
 */
package com.uc.radiotriunfofm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import player.AppInfo;
import player.DeveloperInfo;
import player.NewsItem;
import player.RadioStation;

public class XmlConfigParser {

   Context context;


    public XmlConfigParser(Context context) {

        this.context = context;

    }

    // cached images are stored under the last path segment of their URL
    private Bitmap loadBitmap(String image_name) {

        String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(image_name).getLastPathSegment();
        return BitmapFactory.decodeFile(path);

    }

    /**
     * Builds one NewsItem per <vernoticia> element. If the file cannot be read or parsed, the
     * exception is raised before the loop starts, so the result is an empty list.
     */
    protected List<NewsItem> parseNews() {

        List<NewsItem> news = new ArrayList<>();

        try {

            // With a url string ending in "/config.xml", for example, the file read is
            // <cacheDir>/config.xml; the other parse methods build the same path.
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            File xmlFile = new File(path);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            Document doc;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(xmlFile);

            // getElementsByTagName returns matching elements at any depth, in document order.
            NodeList nList = doc.getElementsByTagName("vernoticia");

            for (int i = 0; i < nList.getLength(); i++) {
                NewsItem newsItem = new NewsItem();
                Node nNode = nList.item(i);
                NodeList childNodes = nNode.getChildNodes();

                // Only direct children are checked; whitespace text nodes and unknown tags match
                // no name and are skipped.
                for (int y = 0; y < childNodes.getLength(); y++) {
                    Node noticia = childNodes.item(y);

                    if (noticia.getNodeName().equals("titulo")) {
                        newsItem.setTitle(noticia.getTextContent());
                    }

                    if (noticia.getNodeName().equals("foto")) {

                        // The photo stays null unless the image was already written to the cache.
                        newsItem.setPhoto(loadBitmap(noticia.getTextContent()));
                    }

                    if (noticia.getNodeName().equals("data")) {
                        newsItem.setDate(noticia.getTextContent());
                    }


                    if (noticia.getNodeName().equals("link")) {
                        newsItem.setLink(noticia.getTextContent());
                    }

                    if (noticia.getNodeName().equals("linknoticia")) {
                        newsItem.setNewsLink(noticia.getTextContent());
                    }
                }

                // An item is added even if none of its children matched, leaving all of its fields
                // unset.
                news.add(newsItem);
            }

        } catch (IOException | ParserConfigurationException e) {

            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return news;
    }

    /**
     * Reads the first occurrence of each tag in turn. A missing tag makes item(0) null, and the
     * NullPointerException from getTextContent is not among the caught types, so it reaches the
     * caller.
     */
    protected AppInfo parseAppInfo() {

        AppInfo appInfo = new AppInfo();

        try {
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            File xmlFile = new File(path);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            Document doc;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(xmlFile);

            // The setters run in the order written, so a caught parse failure leaves every field
            // unset.
            Node nNode = doc.getElementsByTagName("display").item(0);
            appInfo.setDisplay(nNode.getTextContent());
            nNode = doc.getElementsByTagName("musicaatual").item(0);
            appInfo.setCurrentSong(nNode.getTextContent());
            nNode = doc.getElementsByTagName("nomeprograma").item(0);
            appInfo.setProgramName(nNode.getTextContent());
            nNode = doc.getElementsByTagName("nomelocutor").item(0);
            appInfo.setAnnouncerName(nNode.getTextContent());
            nNode = doc.getElementsByTagName("fotolocutor").item(0);
            appInfo.setAnnouncerPhoto(loadBitmap(nNode.getTextContent()));
            nNode = doc.getElementsByTagName("nomedosite").item(0);
            appInfo.setSiteName(nNode.getTextContent());
            nNode = doc.getElementsByTagName("slogandosite").item(0);
            appInfo.setSiteSlogan(nNode.getTextContent());

        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }

        return appInfo;

    }

    /**
     * Reads the developer's email, site and logo, the logo coming from the image cache; like
     * parseAppInfo, it catches parse and I/O errors but not a missing tag.
     */
    protected DeveloperInfo parseDeveloperInfo() {
        DeveloperInfo developerInfo = new DeveloperInfo();
        try {
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            File xmlFile = new File(path);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            Document doc;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(xmlFile);
            Node nNode = doc.getElementsByTagName("emaildev").item(0);
            developerInfo.setEmail(nNode.getTextContent());
            nNode = doc.getElementsByTagName("sitedev").item(0);
            developerInfo.setSite(nNode.getTextContent());
            nNode = doc.getElementsByTagName("logodev").item(0);
            developerInfo.setLogo(loadBitmap(nNode.getTextContent()));
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }

        return developerInfo;
    }

    /**
     * Replaced on every parseSiteConfig call; the returned object and this field are the same
     * instance.
     */
    private RadioStation siteConfig;

    /**
     * Unlike the other parsers, this one also catches NullPointerException from a missing tag and
     * NumberFormatException from idchat. Fields set before the failing tag keep their values and
     * the later ones stay unset.
     */
    protected RadioStation parseSiteConfig() {

        siteConfig = new RadioStation();

        try {
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(path));
            Node nNode = doc.getElementsByTagName("site").item(0);
            siteConfig.setSite(nNode.getTextContent());
            nNode = doc.getElementsByTagName("facebook").item(0);
            siteConfig.setFacebook(nNode.getTextContent());
            nNode = doc.getElementsByTagName("facebookalt").item(0);
            siteConfig.setFacebookAlt(nNode.getTextContent());
            nNode = doc.getElementsByTagName("twitter").item(0);
            siteConfig.setTwitter(nNode.getTextContent());

            nNode = doc.getElementsByTagName("instagram").item(0);
            siteConfig.setInstagram(nNode.getTextContent());
            nNode = doc.getElementsByTagName("instagramalt").item(0);
            siteConfig.setInstagramAlt(nNode.getTextContent());

            nNode = doc.getElementsByTagName("whatsapp").item(0);
            siteConfig.setWhatsapp(nNode.getTextContent());
            nNode = doc.getElementsByTagName("whatsappalt").item(0);
            siteConfig.setWhatsappAlt(nNode.getTextContent());

            nNode = doc.getElementsByTagName("messenger").item(0);
            siteConfig.setMessenger(nNode.getTextContent());
            nNode = doc.getElementsByTagName("messengeralt").item(0);
            siteConfig.setMessengerAlt(nNode.getTextContent());

            nNode = doc.getElementsByTagName("telefone").item(0);
            siteConfig.setPhone(nNode.getTextContent());

            nNode = doc.getElementsByTagName("contato").item(0);
            siteConfig.setContact(nNode.getTextContent());
            nNode = doc.getElementsByTagName("location").item(0);
            siteConfig.setLocation(nNode.getTextContent());

            nNode = doc.getElementsByTagName("widget").item(0);
            siteConfig.setWidget(nNode.getTextContent());

            nNode = doc.getElementsByTagName("stream").item(0);
            siteConfig.setStream(nNode.getTextContent());

            nNode = doc.getElementsByTagName("streamvideo").item(0);
            siteConfig.setStreamVideo(nNode.getTextContent());

            nNode = doc.getElementsByTagName("pedirmusica").item(0);
            siteConfig.setRequestSong(nNode.getTextContent());

            // This takes the first <titulo> anywhere in the document, the same tag name that
            // parseNews reads inside each <vernoticia>.
            nNode = doc.getElementsByTagName("titulo").item(0);
            siteConfig.setTitle(nNode.getTextContent());

            nNode = doc.getElementsByTagName("chat").item(0);
            siteConfig.setChat(nNode.getTextContent());

            nNode = doc.getElementsByTagName("idchat").item(0);
            // Integer.parseInt accepts only a plain decimal integer; text such as "12a" or
            // surrounding whitespace throws NumberFormatException, which is caught below and
            // leaves the chat id unset.
            siteConfig.setChatId(Integer.parseInt(nNode.getTextContent()));


        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
            Log.i("LogDev",e.getMessage());
        } catch (NullPointerException | NumberFormatException e) {
            // A missing tag ends the chain here, so e.g. a missing <twitter> leaves twitter and
            // every later field unset.
            Log.i("LogDev",e.getMessage());
        }

        return siteConfig;

    }

    /**
     * Returns the text of the first <urlpedir>, or null when the file cannot be parsed or the tag
     * is missing, since NullPointerException is caught here too.
     */
    public String getUrlPedir() {
        String urlPedir = null;
        try {
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(path));
            Node nNode = doc.getElementsByTagName("urlpedir").item(0);
            urlPedir = nNode.getTextContent();


        } catch (ParserConfigurationException | IOException | SAXException | NullPointerException e) {

            e.printStackTrace();
        }
        return urlPedir;
    }
}
