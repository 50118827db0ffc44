/*
 * Holds the now-playing texts and the announcer photo as plain fields, with no checks or defaults,
 * so any field that was never set reads as null. The getters don't share their setters' names;
 * each one returns the field its matching setter stored, so getType returns the display value and
 * getMessage returns the current song.
 */
package player;

import android.graphics.Bitmap;

/**
 * What the player screen shows as now playing, as XmlConfigParser reads it from the config XML.
 */
public class AppInfo {

    /**
     * Chooses which texts the player shows; the player tests use the values programacao, site,
     * musica and Sem conexão.
     */
    private String display;
    private String currentSong;
    private String programName;
    private String announcerName;
    private Bitmap announcerPhoto;
    private String siteName;
    private String siteSlogan;

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getType() {
        return display;
    }

    public void setCurrentSong(String currentSong) {
        this.currentSong = currentSong;
    }

    public String getMessage() {
        return currentSong;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgram() {
        return programName;
    }

    public void setAnnouncerName(String announcerName) {
        this.announcerName = announcerName;
    }

    public String getAnnouncer() {
        return announcerName;
    }

    public void setAnnouncerPhoto(Bitmap announcerPhoto) {
        this.announcerPhoto = announcerPhoto;
    }

    public Bitmap getImage() {
        return announcerPhoto;
    }

    /**
     * The site name and slogan are the two status lines the player shows when display is site.
     */
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getTitle() {
        return siteName;
    }

    public void setSiteSlogan(String siteSlogan) {
        this.siteSlogan = siteSlogan;
    }

    public String getSubtitle() {
        return siteSlogan;
    }
}
