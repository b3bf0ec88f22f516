/*
 * Loads a bitmap for a URL through two static caches shared by every instance: an SD-card cache
 * that is always created and used, and an optional in-memory cache placed in front of it.
 * getBitmap picks the path from AppSetting.WEB_IMAGE_CACHE_MEMORY and cover_offset_y. On the
 * memory path, a miss or an OutOfMemoryError goes to getBitmapAgain, which counts the attempt and
 * calls getBitmap again until AppSetting.WEB_IMAGE_RETRY_NUMBER is passed. getBitmapOLD instead
 * downloads directly through getBitmapFromUrl into the memory cache, and removeFromCache evicts
 * from the memory cache only.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebImage implements SmartImage {
    /**
     * Static, so every WebImage reads and fills the same caches; each is created lazily on first
     * use.
     */
    private static WebImageCache webImageCache;
    private static WebImageCacheSD webImageCacheSD;
    private String url;
    private boolean cache_image;
    private int default_image;
    /**
     * The default -1 means no offset; any value of zero or more sends getBitmap straight to the SD
     * cache.
     */
    private int cover_offset_y=-1;
    private int reqWidth=0;
    private int reqHeight=0;
    /**
     * Counts retries for this instance; getBitmap never resets it, so the limit covers all calls
     * made on the same object.
     */
    private int total_retry=0;

    public WebImage(String url, boolean is_cache, int default_image,int reqWidth,int reqHeight) {
        this.url = url;
        this.cache_image = is_cache;
        this.default_image = default_image;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        total_retry = 0;
    }

    public WebImage(String url, boolean is_cache, int default_image,int reqWidth,int reqHeight,int cover_offset_y) {
        this.url = url;
        this.cache_image = is_cache;
        this.default_image = default_image;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.cover_offset_y = cover_offset_y;
        total_retry = 0;
    }

    @Override
    public Bitmap getBitmap(final Context context) {
        Bitmap bit = null;

        // A null or empty URL returns null without creating or touching either cache.
        if (url != null && !url.equals("")) {

            // Lazy initialize the SD card cache
            if (webImageCacheSD == null) {
                webImageCacheSD = new WebImageCacheSD();
            }

            // This path returns whatever the SD cache yields, with no memory caching and no retry.
            if (AppSetting.WEB_IMAGE_CACHE_MEMORY == 0 || cover_offset_y >= 0) {
                return webImageCacheSD.get(url, default_image, reqWidth, reqHeight,cover_offset_y);

            } else {
                if(webImageCache == null) {
                    // Passes false here, whereas getBitmapOLD passes cache_image.
                    webImageCache = new WebImageCache(context, false);
                }

                Bitmap cached = null;

                try {

                    if (url != null) {
                        // First try the in-memory cache
                        cached = webImageCache.get(url);

                        if (cached == null) {
                            // Fall back to the SD card cache
                            cached = webImageCacheSD.get(url, default_image, reqWidth, reqHeight,cover_offset_y);
                            // An SD hit is copied into the memory cache so the next call for this
                            // URL is served from memory.
                            if (cached != null) {
                                webImageCache.put(url, cached);
                            }

                        } else {
                            Log.i("aisprivilege.WebImage", "Get from CACHE_MEMORY{" + url + "}");
                        }

                    }

                    if (cached != null) {
                        bit = cached;
                    } else {
                        // If not found in cache, retry
                        bit = getBitmapAgain(context);
                    }

                } catch (OutOfMemoryError e1) {
                    Log.i("aisprivilege.WebImage", "WebImage|getBitmap|Error in OutOfMemoryError|" + e1.toString());
                    // An OutOfMemoryError is also treated as a retryable miss rather than
                    // propagated.
                    bit = getBitmapAgain(context);

                } finally {
                    if (cached != null && cached.isRecycled())
                        cached.recycle();
                }
            }

        }

        return bit;
    }

    public Bitmap getBitmapAgain(final Context context) {

        Bitmap bit = null;
        total_retry++;

        // With a retry number of 2, the first two misses call getBitmap again, and the third miss
        // logs FAIL and returns null.
        if (total_retry <= AppSetting.WEB_IMAGE_RETRY_NUMBER) {
            Log.i("aisprivilege.WebImage", "RETRY(" + total_retry + "){" + url + "}");
            bit = getBitmap(context);
            return bit;
        } else {
            Log.i("aisprivilege.WebImage", "FAIL(" + total_retry + "){" + url + "}");
            return null;
        }
    }

    public Bitmap getBitmapOLD(final Context context) {
            if(webImageCache == null) {
                webImageCache = new WebImageCache(context, cache_image);
            }

            Bitmap bit = null;

            try {

                if (url != null) {
                    // First try the in-memory cache
                    bit = webImageCache.get(url);

                    // If not found in cache, download from url
                    if (bit == null) {
                        // Only this method downloads directly; getBitmap relies on the SD cache to
                        // fetch.
                        bit = getBitmapFromUrl(url);

                        if (bit != null) {
                            webImageCache.put(url, bit);
                        }
                    }

                }

            } catch (OutOfMemoryError e1) {
                Log.i("aisprivilege.WebImage", "WebImage|getBitmap|Error in OutOfMemoryError|" + e1.toString());
            } finally {
                if (bit != null && bit.isRecycled())
                    bit.recycle();
            }

        return bit;
    }

    private Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;

        try {
            URL aURL = new URL(url);

            URLConnection conn = aURL.openConnection();
            // Both timeouts come from AppSetting, so a slow host ends in an exception that is
            // logged and turned into null.
            conn.setConnectTimeout(AppSetting.WEB_IMAGE_CONNECT_TIMEOUT);
            conn.setReadTimeout(AppSetting.WEB_IMAGE_READ_TIMEOUT);

            //Get Bitmap
            InputStream i = (InputStream) conn.getContent();
            // decodeStream returns null when the data cannot be decoded, and that null is returned
            // as-is.
            try {
                bitmap = BitmapFactory.decodeStream(i);
            } finally {
                try {
                    i.close();
                } catch (java.io.IOException ignored) {
                }
            }

            return bitmap;

        } catch (java.lang.Exception e) {
            Log.i("aisprivilege.WebImage", "WebImage|getBitmapFromUrl|Error in Exception|" + e.getMessage());
            return null;

        } catch (OutOfMemoryError e1) {
            Log.i("aisprivilege.WebImage", "WebImage|getBitmapFromUrl|Error in OutOfMemoryError|" + e1.toString());
            return null;

        } finally {
            if (bitmap != null && bitmap.isRecycled())
                bitmap.recycle();
        }

    }


    /**
     * Affects only the in-memory cache; a copy held by the SD cache can still be loaded into
     * memory on a later getBitmap call.
     */
    public static void removeFromCache(String url) {
        if (webImageCache != null) {
            webImageCache.remove(url);
        }
    }

    @Override
    protected void finalize() {
    }
}
