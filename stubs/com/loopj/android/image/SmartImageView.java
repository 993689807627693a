/*
 * Stand-in for android-smart-image-view's SmartImageView (not served by any registry here).
 * Written from the app's calls only: an ImageView whose setImageUrl loads the image at that URL
 * on a background thread and shows it.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private volatile String currentUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled row may have been given another URL meanwhile.
                            if (bitmap != null && url.equals(currentUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ignored) {
                    // No image is shown when it cannot be loaded.
                }
            }
        });
    }
}
