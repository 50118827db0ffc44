/*
 * Holds the developer's email, site link and logo as plain fields set one at a time; nothing is
 * checked, so a field that was never set reads as null.
 */
package player;

import android.graphics.Bitmap;

/**
 * The developer's details that the about screen shows.
 */
public class DeveloperInfo {

    private String email;
    private String site;
    /**
     * The about-screen test expects this logo to become the image of ivLogoDev.
     */
    private Bitmap logo;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public Bitmap getLogo() {
        return logo;
    }
}
