/*
 * Pages through a list of image URLs, with one zoomable full-screen image per page.
 * instantiateItem inflates the page, shows a loading view and asks Glide for the image. The
 * listener then swaps in the image when it arrives, or hides both views if loading fails.
 * destroyItem and isViewFromObject both cast the page object to RelativeLayout, so the inflated
 * layout's root has to be one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.app.R;
import com.bellarel.app.componentes.TouchImageView;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imageUrls;
    /**
     * Fetched again on every instantiateItem call.
     */
    private LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity,
                                 ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    /**
     * Removes the page view that instantiateItem added and returned for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the ViewPager explicitly further
        // down.
        final View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                view, false);

        final TouchImageView imageView = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        final LinearLayout loadingView = (LinearLayout) viewLayout.findViewById(R.id.cargando);
        // Mostrar cargando
        imageView.setVisibility(View.GONE);
        // Only one of the two views is visible at a time; the image stays hidden until Glide
        // delivers it.
        loadingView.setVisibility(View.VISIBLE);
        // Cargar imagen
        Glide.with(imageView).load(imageUrls.get(position))
                .listener(new RequestListener<Drawable>() {
                    // submit() loads without a view target, so the drawable is set by hand here;
                    // returning true tells Glide the resource was handled.
                    @Override
                    public boolean onResourceReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Posting to the image view runs these view changes on its UI thread,
                        // whatever thread the listener is called on.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Mostrar imagen
                                loadingView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageDrawable(drawable);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure both views are hidden, which leaves the page blank; returning
                        // false lets Glide carry on with its normal failure handling.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                imageView.setVisibility(View.GONE);
                            }
                        });
                        return false;
                    }
                }).submit();
        ((ViewPager) view).addView(viewLayout);
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == ((RelativeLayout) object);
    }

}
