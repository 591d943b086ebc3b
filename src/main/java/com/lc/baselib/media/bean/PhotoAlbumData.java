/*
 * Plain serializable holder for one photo album, filled and read field by field by its callers.
 */
package com.lc.baselib.media.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album (a MediaStore bucket) and its photos, newest first.
 */
public class PhotoAlbumData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    /**
     * MediaStore _ID of the cover photo.
     */
    public int bitmap;
    /**
     * Number of photos, kept as text.
     */
    public String count;
    /**
     * Orientation of the cover photo in degrees.
     */
    public int or;
    /**
     * Starts empty rather than null, so photos can be added right away.
     */
    public ArrayList<PhotoData> bitList = new ArrayList<PhotoData>();
}
