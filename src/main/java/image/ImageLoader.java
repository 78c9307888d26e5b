package image;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Loads images from URLs into views, through Glide: with(view).load(url).into(view). */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
