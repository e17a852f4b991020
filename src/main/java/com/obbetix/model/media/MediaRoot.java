/*
 * Read-only view of a media entry: name, description, uid and thumbnail URL.
 */
package com.obbetix.model.media;

public interface MediaRoot {
    public String getName();

    public String getDescription();

    public String getUid();

    public String getThumbUrl();
}
