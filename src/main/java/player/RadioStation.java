/*
 * Plain Serializable record of the station's links, stream addresses, title and chat settings,
 * with one setter per field. Each field has one or more getters under other names. Several getters
 * return the same field: getSite and getSiteUrl both return site, and getName and getDescription
 * both return title. A setter therefore changes what every getter of its field returns. Nothing is
 * checked or defaulted, so unset strings read as null and chatId reads as 0.
 */
package player;

import java.io.Serializable;

/**
 * The station's links and streams, as XmlConfigParser reads them from the config XML.
 */
public class RadioStation implements Serializable {

    private String site;
    private String facebook;
    /**
     * Each Alt field is a second link for the same service. The drawer test expects the facebook
     * alternative to open in the provider's app, or in any viewer, when the main link has no
     * handler.
     */
    private String facebookAlt;
    private String twitter;
    private String instagram;
    private String instagramAlt;
    /**
     * The WhatsApp button test expects this link to open through a chooser when an http viewer
     * exists; otherwise whatsappAlt is started.
     */
    private String whatsapp;
    private String whatsappAlt;
    private String messenger;
    private String messengerAlt;
    private String phone;
    private String contact;
    private String location;
    /**
     * widget is what getNews returns; the player hides its news tab when this value is empty.
     */
    private String widget;
    private String stream;
    private String streamVideo;
    private String requestSong;
    private String title;
    private String chat;
    /**
     * Stored as an int but handed out as text by getChatPath, through String.valueOf. An id of 42
     * gives "42", and an id that was never set gives "0".
     */
    private int chatId;

    public void setSite(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return site;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFacebookUrl() {
        return facebook;
    }

    public void setFacebookAlt(String facebookAlt) {
        this.facebookAlt = facebookAlt;
    }

    public String getFacebookFallbackUrl() {
        return facebookAlt;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getTwitterUrl() {
        return twitter;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getInstagramUrl() {
        return instagram;
    }

    public void setInstagramAlt(String instagramAlt) {
        this.instagramAlt = instagramAlt;
    }

    public String getInstagramFallbackUrl() {
        return instagramAlt;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsappAlt(String whatsappAlt) {
        this.whatsappAlt = whatsappAlt;
    }

    public String getWhatsappAppUrl() {
        return whatsappAlt;
    }

    public void setMessenger(String messenger) {
        this.messenger = messenger;
    }

    public String getMessenger() {
        return messenger;
    }

    public String getMessengerUrl() {
        return messenger;
    }

    public void setMessengerAlt(String messengerAlt) {
        this.messengerAlt = messengerAlt;
    }

    public String getMessengerFallbackUrl() {
        return messengerAlt;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneUrl() {
        return phone;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactUrl() {
        return contact;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMaps() {
        return location;
    }

    public String getLocationUrl() {
        return location;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getNews() {
        return widget;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamUrl() {
        return stream;
    }

    public void setStreamVideo(String streamVideo) {
        this.streamVideo = streamVideo;
    }

    public String getVideo() {
        return streamVideo;
    }

    public void setRequestSong(String requestSong) {
        this.requestSong = requestSong;
    }

    public String getSongRequest() {
        return requestSong;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getChat() {
        return chat;
    }

    public String getBaseUrl() {
        return chat;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getChatPath() {
        return String.valueOf(chatId);
    }
}
