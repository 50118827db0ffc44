/*
 * Plain data for one news entry: a title, a date, two link strings and a photo, each set on its
 * own.
 */
package player;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One vernoticia item of the config XML. It travels as the "Noticia" extra; a Bitmap does not
 * serialize, so the photo stays behind.
 */
public class NewsItem implements Serializable {

    private String title;
    /**
     * transient keeps the Bitmap out of Java serialization, so a copy rebuilt from the extra has a
     * null photo and keeps only its texts.
     */
    private transient Bitmap photo;
    private String date;
    private String newsLink;
    private String link;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getImage() {
        return photo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setNewsLink(String newsLink) {
        this.newsLink = newsLink;
    }

    /**
     * getUrl returns the newsLink value, while getLink returns the separate link field.
     */
    public String getUrl() {
        return newsLink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
