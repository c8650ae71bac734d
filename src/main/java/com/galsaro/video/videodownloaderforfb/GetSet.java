/*
 * A plain mutable holder for one list row: its id, texts, picture URL, download link and creation
 * time. It is filled through setters and read back through getters, and has no defaults, so any
 * field that is never set stays null.
 */
package com.galsaro.video.videodownloaderforfb;

/**
 * One row of a list: a page, a group or a video, as read from a Graph API answer.
 */
public class GetSet {
    /**
     * The fields are package-private, so classes in this package can also read them directly
     * without the getters.
     */
    String id, title, pageName, Discription, picture, downloadLink, Created_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getDiscription() {
        return Discription;
    }

    public void setDiscription(String discription) {
        Discription = discription;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getCreated_time() {
        return Created_time;
    }

    public void setCreated_time(String created_time) {
        Created_time = created_time;
    }
}
