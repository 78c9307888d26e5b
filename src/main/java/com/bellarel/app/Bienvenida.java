/*
 * Runs a four-page introduction tour in a ViewPager, then sends the user to PreLogin. A chevron
 * moves forward one page. Each page selection updates four indicator dots and, on the last page,
 * swaps the chevron for the enter button. The enter and skip buttons both start PreLogin and
 * finish this activity, so going back from PreLogin does not return to the tour.
 */
package com.bellarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.app.login.PreLogin;

import task.IntroPagerAdapter;

/**
 * Pantalla de bienvenida
 */
public class Bienvenida extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private RelativeLayout chevronLayout;
    private Button enterButton, skipButton;
    private Context context;
    /**
     * Indicator dots for pages 0 to 3. After any of those pages is selected, exactly one dot shows
     * circulo_tour_on.
     */
    private ImageView dot1,dot2,dot3,dot4;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the support action bar before the layout is set, so the tour fills the screen with
        // no title bar.
        getSupportActionBar().hide();
        setContentView(R.layout.bienvenida_activity);

        context = this;
        // Hands this activity to AppBellarel.getInstance() before any page is built.
        AppBellarel.getInstance().setActivity(this);

        // If IntroPagerAdapter throws, pagerAdapter stays null and the pager below gets no
        // adapter, so no pages appear.
        try {
            this.pagerAdapter = new IntroPagerAdapter(context);

        } catch (Exception e) {}

        viewPager = findViewById(R.id.viewPagerId);
        viewPager.setAdapter(this.pagerAdapter);

        dot1 = (ImageView) findViewById(R.id.imagen_2);
        dot2 = (ImageView) findViewById(R.id.imagen_3);
        dot3 = (ImageView) findViewById(R.id.imagen_4);
        dot4 = (ImageView) findViewById(R.id.imagen_5);

        chevronLayout = findViewById(R.id.chevron);
        chevronLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Moves one page forward, and onPageSelected then updates the dots and buttons.
                // The chevron is hidden on the last page, so this is not reached there.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        enterButton = findViewById(R.id.entrar);
        skipButton = findViewById(R.id.omitir);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, PreLogin.class);
                startActivity(intent);
                // finish removes the tour from the back stack once PreLogin has started.
                finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, PreLogin.class);
                startActivity(intent);
                finish();
            }
        });

        // Dots and buttons change only inside onPageSelected. How they look before the first
        // selection comes from the layout file.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // For example, selecting page 2 lights dot3, keeps enter hidden and leaves the
                // chevron visible. Positions outside 0 to 3 change nothing.
                if (i==0){
                    dot1.setImageResource(R.drawable.circulo_tour_on);
                    dot2.setImageResource(R.drawable.circulo_tour_off);
                    dot3.setImageResource(R.drawable.circulo_tour_off);
                    dot4.setImageResource(R.drawable.circulo_tour_off);
                    enterButton.setVisibility(View.GONE);
                    chevronLayout.setVisibility(View.VISIBLE);

                } else if (i==1){
                    dot1.setImageResource(R.drawable.circulo_tour_off);
                    dot2.setImageResource(R.drawable.circulo_tour_on);
                    dot3.setImageResource(R.drawable.circulo_tour_off);
                    dot4.setImageResource(R.drawable.circulo_tour_off);
                    enterButton.setVisibility(View.GONE);
                    chevronLayout.setVisibility(View.VISIBLE);

                } else if (i==2){
                    dot1.setImageResource(R.drawable.circulo_tour_off);
                    dot2.setImageResource(R.drawable.circulo_tour_off);
                    dot3.setImageResource(R.drawable.circulo_tour_on);
                    dot4.setImageResource(R.drawable.circulo_tour_off);
                    enterButton.setVisibility(View.GONE);
                    chevronLayout.setVisibility(View.VISIBLE);

                } else if (i==3){
                    dot1.setImageResource(R.drawable.circulo_tour_off);
                    dot2.setImageResource(R.drawable.circulo_tour_off);
                    dot3.setImageResource(R.drawable.circulo_tour_off);
                    dot4.setImageResource(R.drawable.circulo_tour_on);
                    // On the last page there is nothing to advance to, so the chevron is replaced
                    // by the enter button.
                    chevronLayout.setVisibility(View.GONE);
                    enterButton.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
