package cn.brilelix.goa.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

/**
 * Html.ImageGetter for the &lt;img src&gt; of a TextView's HTML: each image is loaded through
 * Universal Image Loader and drawn in place once it arrives. urlHash keeps the height of each
 * loaded url, so a later rendering of the same url takes its room at once.
 */
public class UILImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;
    private final HashMap<String, Integer> urlHash;

    public UILImageGetter(TextView textView, Context context, HashMap<String, Integer> urlHash) {
        this.textView = textView;
        this.context = context;
        this.urlHash = urlHash;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        Integer height = urlHash.get(source);
        urlDrawable.setBounds(0, 0, 0, height == null ? 0 : height);
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(drawable.getBounds());
                urlHash.put(imageUri, loadedImage.getHeight());
                // Setting the same text again lays it out with the image's size.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /** Stands in the text until its image is loaded. */
    static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
