/*
 * Provides UI helpers: measuring drawable resources without loading their pixels, cross-fading two
 * views, checking API levels, and turning base64 watchface and stream images into bitmaps through
 * an LruCache that the caller supplies. The cache-key builders and the decode methods work in
 * pairs. Each decode method builds its key with the matching builder and looks the bitmap up. On a
 * miss it decodes the element's base64 string and stores the result under that key. If anything on
 * that path throws, the decode is retried without the cache, so the bitmap is returned but not
 * stored.
 */
package com.jalveza.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;

import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIUtils {

    private static Logger log = LoggerFactory.getLogger( UIUtils.class );

    public enum WatchfaceImageType { WATCHMAKER_IMAGE, WATCHMAKER_EDIT_IMAGE }

    /**
     * Reads only the header of the resource as decoded for the context's resources, so no bitmap
     * memory is allocated. The result array holds width first, then height.
     */
    public static int[] getImageSize(Context c, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(c.getResources(), resourceId, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        return new int[]{imageWidth, imageHeight};
    }

    /**
     * Cross-fade two panels: the panel to show fades in while the panel to hide fades out
     * and is made invisible once its animation ends.
     *
     * @param panelToShow The panel to bring into view.
     * @param panelToHide The panel to hide.
     */
    public static void crossFadePanels(final View panelToShow, final View panelToHide, int mShortAnimationDuration) {
        // Fade the panel to show into view, and fade out the currently visible panel at the same time.
        panelToShow.setAlpha(0f);
        // Alpha is set to zero before the view becomes visible, so it does not show at full
        // opacity for a frame before the fade starts.
        panelToShow.setVisibility(View.VISIBLE);
        // The listener is cleared because a view's animator keeps its listener between animations.
        // If this view was the hidden panel in an earlier cross-fade, its old
        // HiddenAnimatorListener would otherwise fire again at the end and make it invisible.
        panelToShow.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
        // Both animations use the same duration in milliseconds. The hidden panel ends INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        panelToHide.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new HiddenAnimatorListener(panelToHide));
    }

    /**
     * True on API level 18 and above.
     */
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Changes visibility only when the fade-out ends, so the panel stays visible at falling alpha
     * while the animation runs.
     */
    private static class HiddenAnimatorListener extends AnimatorListenerAdapter {
        private final View mPanelToHide;
        public HiddenAnimatorListener(View panelToHide) {
            mPanelToHide = panelToHide;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mPanelToHide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Key format is "<Class.toString()>#<id>#<imageType>", e.g. "class
     * com.jalveza.android.models.CloudElementSummary#42#WATCHMAKER_IMAGE". Each image type is
     * cached separately.
     */
    public static String getCloudAppFaceCacheKey(CloudElementSummary app, UIUtils.WatchfaceImageType imageType) {
        return String.valueOf(CloudElementSummary.class) + "#" + Integer.toString(app.getId()) +
                "#" + imageType.toString();
    }

    /**
     * Uses the same format and the same CloudElementSummary class prefix as the overload above. A
     * StoreElement and a CloudElementSummary with equal id and image type therefore share one
     * cache entry.
     */
    public static String getCloudAppFaceCacheKey(StoreElement app, UIUtils.WatchfaceImageType imageType) {
        return String.valueOf(CloudElementSummary.class) + "#" + Integer.toString(app.getId()) +
                "#" + imageType.toString();
    }

    /**
     * Keys on id plus uuid instead of an image type, because a stream has a single image. Two
     * streams with the same id but different uuids get separate entries.
     */
    public static String getCloudStreamFaceCacheKey(Stream stream) {
        return String.valueOf(Stream.class) + "#" + Integer.toString(stream.getId()) +
                "#" + stream.getUuid();
    }

    /**
     * Cache first: the bitmap is decoded only when the key is absent, and a successful decode is
     * stored for later calls with the same element id and image type.
     */
    public static Bitmap getImageFromBitmapOrDecode(LruCache<String, Bitmap> pCache, CloudElementSummary pCloudElement, UIUtils.WatchfaceImageType imageType) {
        Bitmap displayImage = null;
        String mImageB64;
        try {
            String key = UIUtils.getCloudAppFaceCacheKey(pCloudElement, imageType);
            displayImage = pCache.get(key);

            if (displayImage == null) {
                // WATCHMAKER_IMAGE always uses the main image. The edit type prefers the edit
                // image and falls back to the main image when the edit image is null.
                if (imageType == WatchfaceImageType.WATCHMAKER_IMAGE) {
                    mImageB64 = pCloudElement.getImage();
                } else {
                    if (pCloudElement.getEditImg() == null) {
                        mImageB64 = pCloudElement.getImage();
                    } else {
                        mImageB64 = pCloudElement.getEditImg();
                    }
                }
                byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot turn into a bitmap.
                displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);

                // LruCache rejects null values with a NullPointerException, so an undecodable
                // image ends up in the catch below instead of being cached.
                pCache.put(key, displayImage);
            }
        } catch (Exception e) {
            // The fallback repeats the same image choice and decode without the cache. It returns
            // null when the string is null or the decode fails again. A bitmap it does produce is
            // never cached, so later calls decode it again.
            if (imageType == WatchfaceImageType.WATCHMAKER_IMAGE) {
                mImageB64 = pCloudElement.getImage();
            } else {
                if (pCloudElement.getEditImg() == null) {
                    mImageB64 = pCloudElement.getImage();
                } else {
                    mImageB64 = pCloudElement.getEditImg();
                }
            }

            if (mImageB64 != null) {
                try {
                    byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                    displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);
                } catch (Exception x) {
                    displayImage = null;
                }
            } else {
                log.debug("Display image is null");
            }
        }

        return displayImage;
    }

    /**
     * Follows the same flow as the CloudElementSummary overload but reads getEditImage. Its key
     * matches that overload's key for the same id.
     */
    public static Bitmap getImageFromBitmapOrDecode(LruCache<String, Bitmap> pCache, StoreElement pCloudElement, UIUtils.WatchfaceImageType imageType) {
        Bitmap displayImage = null;
        String mImageB64;
        try {
            String key = UIUtils.getCloudAppFaceCacheKey(pCloudElement, imageType);
            displayImage = pCache.get(key);

            if (displayImage == null) {
                if (imageType == WatchfaceImageType.WATCHMAKER_IMAGE) {
                    mImageB64 = pCloudElement.getImage();
                } else {
                    if (pCloudElement.getEditImage() == null) {
                        mImageB64 = pCloudElement.getImage();
                    } else {
                        mImageB64 = pCloudElement.getEditImage();
                    }
                }
                byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);

                pCache.put(key, displayImage);
            }
        } catch (Exception e) {
            if (imageType == WatchfaceImageType.WATCHMAKER_IMAGE) {
                mImageB64 = pCloudElement.getImage();
            } else {
                if (pCloudElement.getEditImage() == null) {
                    mImageB64 = pCloudElement.getImage();
                } else {
                    mImageB64 = pCloudElement.getEditImage();
                }
            }

            if (mImageB64 != null) {
                // As in the CloudElementSummary overload, a decode failure on this path is
                // swallowed and null is returned.
                try {
                    byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                    displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);
                } catch (Exception x) {
                    displayImage = null;
                }
            } else {
                log.debug("Display image is null");
            }
        }

        return displayImage;
    }

    /**
     * Streams have one image, so no type is chosen. The method looks up the
     * getCloudStreamFaceCacheKey entry, and on a miss decodes getImg and caches the result. Any
     * failure falls back to an uncached decode, which gives null when the string is null or cannot
     * be decoded.
     */
    public static Bitmap getImageFromBitmapOrDecodeStream(LruCache<String, Bitmap> pCache, Stream stream) {
        Bitmap displayImage = null;
        String mImageB64;
        try {
            String key = UIUtils.getCloudStreamFaceCacheKey(stream);
            displayImage = pCache.get(key);

            if (displayImage == null) {
                mImageB64 = stream.getImg();

                byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);

                pCache.put(key, displayImage);
            }
        } catch (Exception e) {
            mImageB64 = stream.getImg();

            if (mImageB64 != null) {
                try {
                    byte[] preview = Base64.decode(mImageB64, Base64.DEFAULT);
                    displayImage = BitmapFactory.decodeByteArray(preview, 0, preview.length);
                } catch (Exception x) {
                    displayImage = null;
                }
            } else {
                log.debug("Display image is null");
            }
        }

        return displayImage;
    }

    /**
     * True on API level 21 and above.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
