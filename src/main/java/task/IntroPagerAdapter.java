/*
 * Feeds a ViewPager with pages inflated from intro_page, taking each position's title and text
 * from two string arrays loaded once in the constructor.
 */
package task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bellarel.app.R;

/**
 * The four pages of the intro (Bienvenida): a title and a text each.
 */
public class IntroPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] titles;
    private final String[] texts;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.intro_titulos);
        this.texts = context.getResources().getStringArray(R.array.intro_textos);
    }

    @Override
    public int getCount() {
        // The page count follows titles; texts needs at least as many entries, or instantiateItem
        // fails at texts[position].
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own View, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand, so the view itself can be returned
        // as the page key that destroyItem later removes.
        View page = LayoutInflater.from(context).inflate(R.layout.intro_page, container, false);
        ((TextView) page.findViewById(R.id.intro_titulo)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.intro_texto)).setText(texts[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
