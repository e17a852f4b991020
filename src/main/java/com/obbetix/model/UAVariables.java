/*
 * Shared constants for templates, unit types, image names, a preference key and a static map image
 * URL template whose placeholders stand for coordinates and pixel size.
 */
package com.obbetix.model;

public abstract class UAVariables {
    
    // Template constants
    public static final int TEMPLATE_IMAGE_CNT = 6; 
    
    // Generic units
    public static final String HOME_UNIT_TYPE = "home";
    public static final String HOME_IMG_LAND  = "landscape";
    public static final String HOME_IMG_PORT  = "portrait";

    public static final String DEAL_IMG_NAME  = "deal";
    public static final String UNIT_IMAGES_AVAIL   = "ImgLoc";
    public static final String TIMESTAMP_DATE_TAG  = "timestamp";
    public static final String CORE = "UAData";
    
    // Shared preferences
    public static final String MENU_POSITION = "menu_position";
    
    // Google Maps static image
    public static final String GOOGLE_MAPS_COORD_LAT = "__LAT__";
    public static final String GOOGLE_MAPS_COORD_LNG = "__LNG__";
    public static final String GOOGLE_MAPS_DIMX      = "__DX__";
    public static final String GOOGLE_MAPS_DIMY      = "__DY__";
    /**
     * The latitude and longitude placeholders appear twice, for the centre and for the marker, so
     * every occurrence must be replaced. %7C is the URL-encoded pipe between the marker colour and
     * its location.
     */
    public static final String GOOGLE_MAPS_IMG_URL   =
            "https://maps.googleapis.com/maps/api/staticmap" + 
            "?sensor=false&zoom=18&format=png" + 
            "&center=" + GOOGLE_MAPS_COORD_LAT + "," + GOOGLE_MAPS_COORD_LNG + 
            "&size=" + GOOGLE_MAPS_DIMX + "x" + GOOGLE_MAPS_DIMY + 
            "&markers=color:red%7C" + GOOGLE_MAPS_COORD_LAT + "," + GOOGLE_MAPS_COORD_LNG;

}
