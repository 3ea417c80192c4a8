package com.zentetix.framework.core;

/**
 * Addresses built from the app's settings.
 */
public class UrlsFactory {

    /**
     * The CDN address of an image sized for width x height: the "app_cdn_url" setting followed
     * by the image and the size, e.g. http://cdn/images/ + a.png + ?width=1080&height=1920.
     */
    public static String getCdnUrl(String image, int width, int height) {
        return IPConstants.getKeySafely("app_cdn_url") + image + "?width=" + width + "&height=" + height;
    }
}
