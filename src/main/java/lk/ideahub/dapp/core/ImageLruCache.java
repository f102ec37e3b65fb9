/*
 * Volley image cache backed by an LRU map from URL to bitmap, with sizes counted in kilobytes; by
 * default it takes one eighth of the heap limit.
 */
package lk.ideahub.dapp.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageLruCache extends LruCache<String, Bitmap> implements
        ImageLoader.ImageCache {

    public ImageLruCache() {
        this(getDefaultLruCacheSize());
    }

    public ImageLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap limit is 262144 KB, so the cache holds 32768 KB.
        final int cacheSize = maxMemory / 8;

        return cacheSize;
    }


    // entry size in kilobytes, matching the cache size unit
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }


    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss, which makes the image loader fetch the image from the network.
        return get(url);
    }


    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
