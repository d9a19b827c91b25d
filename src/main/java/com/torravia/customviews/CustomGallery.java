package com.torravia.customviews;

/**
 * Created by ActivityGallery.addImage and not used further, so it holds nothing.
 */
public class CustomGallery {
}
