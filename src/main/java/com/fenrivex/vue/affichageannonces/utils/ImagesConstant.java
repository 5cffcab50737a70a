package com.fenrivex.vue.affichageannonces.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Holds constants only. FILE_EXTN comes from Arrays.asList, so it is fixed-size and calling add or
 * remove on it throws.
 */
public class ImagesConstant {
    /**
     * Camera folder /DCIM/Camera on the device.
     */
    public static final String PHOTO_ALBUM = "DCIM/Camera";
    
    /**
     * File extensions accepted as images.
     */
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
