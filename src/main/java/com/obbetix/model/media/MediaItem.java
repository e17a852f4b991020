/*
 * Mutable media record with a name, description, uid, source and thumbnail URLs and a view count,
 * read through the MediaRoot getters and changed through setters. The id field has no constructor
 * argument or accessor here, so it stays 0 unless code with protected access sets it.
 */
package com.obbetix.model.media;

public class MediaItem implements MediaRoot {
    protected int id;
    protected String name;
    protected String description;
    protected String uid;
    protected String sourceUrl;
    protected String thumbUrl;
    protected int viewCount;

    /**
     * Leaves every field at its Java default, null strings and zero counts, for the setters to
     * fill.
     */
    public MediaItem() { }

    public MediaItem(String name, String desc, String uid, String srcUrl, String thmbUrl, int viewCnt) {
        this.name = name;
        this.description = desc;
        this.uid = uid;
        this.sourceUrl = srcUrl;
        this.thumbUrl = thmbUrl;
        this.viewCount = viewCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setSourceUrl(String url) {
        sourceUrl = url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setThumbUrl(String url) {
        thumbUrl = url;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setViewCount(int count) {
        viewCount = count;
    }

    public int getViewCount() {
        return viewCount;
    }
}
