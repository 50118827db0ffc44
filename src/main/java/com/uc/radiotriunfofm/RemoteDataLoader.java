/*
 * Does the app's blocking HTTP work on the calling thread. downloadConfig saves the XML config
 * named by R.string.url into the cache directory. downloadXmlMedia then parses that cached copy
 * and saves each image it lists under the URL's last path segment. fetchCurrentSong reads a
 * stream's current song as text, and postSongRequest sends a form-encoded song request and returns
 * the reply. Errors are caught inside each method; the two string methods then return null.
 */
package com.uc.radiotriunfofm;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class RemoteDataLoader {

    /**
     * Used only for its cache directory and string resources.
     */
    private Context context;

    protected RemoteDataLoader(Context context) {
        this.context = context;
    }


    /**
     * Parses the file that downloadConfig saves, so downloadConfig must run first; both derive the
     * cache name from the last path segment of R.string.url.
     */
    protected void downloadXmlMedia() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(context.getCacheDir().getAbsolutePath()+File.separator+Uri.parse(context.getString(R.string.url)).getLastPathSegment()));

            // Each foto element is expected to hold one image URL as its text.
            NodeList imagesList = doc.getElementsByTagName("foto");
            Node foto_locutor = doc.getElementsByTagName("fotolocutor").item(0);

            // With no fotolocutor element, item(0) is null and no announcer photo is fetched.
            if (foto_locutor != null && !foto_locutor.getTextContent().isEmpty()){

                HttpURLConnection conn = (HttpURLConnection) new URL(foto_locutor.getTextContent()).openConnection();

                // Named by the URL's last path segment, so two URLs ending in the same segment
                // write to the same cache file.
                File file = new File(context.getCacheDir(), Uri.parse(foto_locutor.getTextContent()).getLastPathSegment());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                IOUtils.copy(conn.getInputStream(), fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            for(int i = 0; i < imagesList.getLength(); i++){
                // Only the first child node of each foto element is used as its URL; an empty
                // foto element has none and is skipped.
                Node foto = imagesList.item(i).getChildNodes().item(0);
                if (foto == null) {
                    continue;
                }

                HttpURLConnection conn = (HttpURLConnection) new URL(foto.getTextContent()).openConnection();

                File file = new File(context.getCacheDir(), Uri.parse(foto.getTextContent()).getLastPathSegment());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                IOUtils.copy(conn.getInputStream(), fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                // Looked up and downloaded inside the loop, so the logo is fetched once per foto
                // element that has content, and never when there are none. With no logodev
                // element, logo is null and the NullPointerException caught below ends the method.
                Node logo = doc.getElementsByTagName("logodev").item(0);

                HttpURLConnection conn2 = (HttpURLConnection) new URL(logo.getTextContent()).openConnection();
                File file2 = new File(context.getCacheDir(), Uri.parse(logo.getTextContent()).getLastPathSegment());
                FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
                IOUtils.copy(conn2.getInputStream(), fileOutputStream2);
                fileOutputStream2.flush();
                fileOutputStream2.close();
            }


    } catch (NullPointerException | ParserConfigurationException | IOException | SAXException e) {
        e.printStackTrace();

    }
}

    /**
     * Writes to the same cache file name that downloadXmlMedia reads. An IOException is ignored,
     * so the caller cannot tell whether the cache was refreshed.
     */
    protected void downloadConfig() {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(context.getString(R.string.url)).openConnection();

            File file = new File(context.getCacheDir(), Uri.parse(context.getString(R.string.url)).getLastPathSegment());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            IOUtils.copy(conn.getInputStream(), fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {

        }
    }

    protected String fetchCurrentSong(String streamUrl ){
        HttpURLConnection conn;
        String content = null;
        try {
            conn = (HttpURLConnection) new URL(streamUrl + "/currentsong?sid=1").openConnection();

            // Fifteen seconds for reads only; the connect timeout is left at its default.
            conn.setReadTimeout(15 * 1000);
            // The whole body is returned as UTF-8 text, or null when any IOException occurs.
            content = IOUtils.toString(conn.getInputStream(), "UTF-8");
        } catch (IOException e) {

        }
        return content;
    }

    protected String postSongRequest(String url, String nome, String email, String cidade, String musica){
        HttpURLConnection conn;
        String data = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);

            OutputStream outputStream = conn.getOutputStream();
            // Uri.Builder is used only to percent-encode the four fields. getEncodedQuery returns
            // them without a leading "?"; for example, nome "Ana Maria" gives
            // "nome1=Ana%20Maria&email1=…".
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("nome1", nome)
                    .appendQueryParameter("email1", email)
                    .appendQueryParameter("cidade1", cidade)
                    .appendQueryParameter("musica1", musica);

            String query = builder.build().getEncodedQuery();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));
            // The body must be fully written and its stream closed before getInputStream, which
            // completes the request and reads the response.
            writer.write(query);
            writer.flush();
            writer.close();
            outputStream.close();

            // HttpURLConnection throws here for error status codes such as 404 or 500, so those
            // also end in a null result.
            InputStream inputStream = conn.getInputStream();
            // Decoded as it is read, so a character split between two reads stays whole.
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

            StringBuilder stringBuilder = new StringBuilder();
            char[] buffer = new char[2048];
            int len;
            while ((len = reader.read(buffer)) != -1){
                stringBuilder.append(buffer, 0, len);
            }
            inputStream.close();
            data = stringBuilder.toString();

        } catch (IOException e) {
        }
        // Null when any step above failed, otherwise the full response body.
        return data;
    }


}
