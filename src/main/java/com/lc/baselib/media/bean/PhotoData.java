/*
 * Holds one picked photo in a serializable form: its id, file and thumbnail paths, rotation, size
 * and selection state, plus fields for upload state and related strings. Each constructor fills a
 * different subset of fields. Fields a constructor does not set keep Java defaults, except
 * article_id, which starts as an empty string.
 */
package com.lc.baselib.media.bean;

import java.io.Serializable;

public class PhotoData implements Serializable {
    /**
     * A fixed id keeps stored or passed instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8682674788506891598L;
    public int photoID;
    /**
     * The grid adapter reads this flag to draw the check mark and the selected background.
     */
    public boolean select;
    public String path;
    public String thumbnailPath;
    /**
     * The browser adapter passes this to ImageUtils.rotateBitmap before showing the photo.
     */
    public int orientation;
    /**
     * Starts as an empty string, so it is never null unless assigned null.
     */
    public String article_id = "";
    public boolean uploadFailed;
    public long size;
    public String pic_str;
    public int totalPosition;
    public int hdAndOriginal;

    public PhotoData(int photoID) {
        this.photoID = photoID;
        this.select = false;
    }

    public PhotoData(int photoID, String path) {
        this.photoID = photoID;
        this.path = path;
    }
    public PhotoData(int photoID, String path, int orientation) {
        this.photoID = photoID;
        this.path = path;
        this.orientation = orientation;
    }

    public PhotoData(int photoID, String path, long size) {
        this.photoID = photoID;
        this.path = path;
        this.size = size;
    }
    public PhotoData(int photoID, String path, String thumbnailPath, int orientation) {
        this.photoID = photoID;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.orientation = orientation;
    }

    public PhotoData(int photoID, String path, String thumbnailPath, int orientation, long size) {
        this.photoID = photoID;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.orientation = orientation;
        this.size = size;
    }

    public PhotoData(int photoID, boolean select) {
        this.photoID = photoID;
        this.select = select;
    }

    @Override
    public String toString() {
        // totalPosition and hdAndOriginal are left out of this text.
        return "PhotoData{" +
                "photoID=" + photoID +
                ", select=" + select +
                ", path='" + path + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", orientation=" + orientation +
                ", article_id='" + article_id + '\'' +
                ", uploadFailed=" + uploadFailed +
                ", size=" + size +
                ", pic_str='" + pic_str + '\'' +
                '}';
    }
}
