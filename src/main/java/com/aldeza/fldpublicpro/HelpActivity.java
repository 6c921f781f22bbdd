/*
 * Shows help as a horizontally swiped series of full-screen images, under a title bar with a back
 * button and a version label. loadHelpImages fills imageIds from the current locale's language,
 * and onCreate inflates one page view per id. The inner adapter hands out those same prebuilt
 * views. When there is more than one page, onCreate adds one small indicator view per page,
 * centred along the bottom, and onPageSelected recolours them through selectIndicator.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.HexLogger;
import unnamed.LayoutUtils;
import unnamed.LocaleUtils;

public class HelpActivity extends Activity  implements ViewPager.OnPageChangeListener {

    /**
     * pages, imageIds and indicators share the same order, so a pager position is also the index
     * of its page view and its indicator.
     */
    public List<View> pages = null;
    public ViewPager viewPager;
    public List<View> indicators = null;
    public FrameLayout fl = null;
    public ImageView back;
    public final List<Integer> imageIds = new ArrayList<>();

    public boolean isCompact = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocaleUtils.applyLocale(this);

        setContentView(R.layout.activity_help);

        pages = new ArrayList<>();
        indicators = new ArrayList<>();

        fl = findViewById(R.id.act_help_main_view);
        viewPager = findViewById(R.id.viewPager);

        TextView version = findViewById(R.id.versionText);
        TextView helptitle = findViewById(R.id.helptitle);

        isCompact = !HexLogger.isTabletDevice(this);

        loadHelpImages(imageIds, LocaleUtils.getLocale(this).getLanguage());

        for (Integer resourceId : imageIds) {

            // Each page is inflated once here; the adapter reuses these views and never inflates
            // new ones.
            View help = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ImageView helpImg = help.findViewById(R.id.helpImg);

            helpImg.setImageResource(resourceId);
            pages.add(help);

            // Indicator dots are only created when there is more than one page. Each path through
            // loadHelpImages adds two ids, so two dots are created here.
            if (imageIds.size() > 1) {

                View indicator = new View(this);
                // The dots are plain views added to the root frame; they get their size and
                // position further down.
                fl.addView(indicator);
                indicators.add(indicator);
            }
        }

        viewPager.setAdapter(new MyPageAdatpter(pages));
        viewPager.addOnPageChangeListener(this);

        // The title bar is 78 design units converted to pixels. It scales with the ratio of the
        // real short side to designHeight, so it is 78 px when the two are equal.
        int titleBar = (int) (MyApplication.screenShortSide * (78.0 / MyApplication.designHeight));

        back = findViewById(R.id.helpback);

        LayoutUtils.placeView(titleBar * 0.01, 0, titleBar, titleBar, back);
        LayoutUtils.placeView(0, 0, -1, titleBar, helptitle);
        LayoutUtils.placeView(0, 0, -1, titleBar, version);
        // The pager fills the area below the title bar, down to the short side of the screen.
        LayoutUtils.placeView(0, titleBar, -1, MyApplication.screenShortSide - titleBar, viewPager);

        // The version label is a fixed string, not read from package information.
        version.setText("v1.0.9(33)  ");

        version.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBar * 0.25f);
        helptitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBar * 0.4f);

        if (indicators.size() > 0) {

            float indicatorWidth = 8;
            float indicatorHeight = 8;
            float indicatorLadder = 10;

            // The dot row is centred horizontally: n dots 8 px wide with 10 px gaps. For example,
            // with n = 2 on a 1920 px side, the row is 26 px wide and the dots sit at 947 and 965,
            // 15 px above the bottom edge.
            float indicatorLeft = (MyApplication.screenLongSide - indicatorWidth * indicators.size() - indicatorLadder * (indicators.size() - 1)) / 2.0f;
            float indicatorTop = MyApplication.screenShortSide - indicatorHeight - 15;

            for (View indicator : indicators) {

                LayoutUtils.placeView(indicatorLeft, indicatorTop, indicatorWidth, indicatorHeight, indicator);

                indicatorLeft = indicatorLeft + indicatorWidth + indicatorLadder;
            }

            // The pager starts on page 0, so the first dot is highlighted to match.
            selectIndicator(0);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadHelpImages(List<Integer> imageIds, String language) {

        int imgA = R.drawable.help_play_en;
        int imgB = R.drawable.help_map_en;
        int imgZh1 = R.drawable.help_play_zh;
        int imgZh2 = R.drawable.help_map_zh;

        // A null list is left alone, and no ids are produced for it.
        if (imageIds == null) return;

        // The list is cleared first, so calling this again replaces the ids rather than appending
        // a second pair.
        imageIds.clear();

        // The test asks whether the constant's language code begins with the given language, so
        // "zh" selects the Chinese pair. Every later branch, and the fallback, adds the same
        // English pair, so Chinese is the only language with its own images.
        if (Locale.CHINESE.getLanguage().startsWith(language)) {

            imageIds.add(imgZh1);
            imageIds.add(imgZh2);

            return;
        }

        if (Locale.ENGLISH.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (Locale.JAPANESE.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (Locale.GERMAN.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (Locale.FRENCH.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (Locale.ITALIAN.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (LocaleUtils.LANG_SPANISH.startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (Locale.KOREAN.getLanguage().startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (LocaleUtils.LANG_TURKISH.startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        if (LocaleUtils.LANG_RUSSIAN.startsWith(language)) {

            imageIds.add(imgA);
            imageIds.add(imgB);
            return;
        }

        imageIds.add(imgA);
        imageIds.add(imgB);
    }

    public final void selectIndicator(int position) {

        for (int i = 0; i < indicators.size(); i++) {

            // The selected dot turns red and all others turn grey. A position outside the list
            // leaves every dot grey.
            indicators.get(i).setBackgroundColor(position == i ? Color.RED : Color.parseColor("#999999"));
        }
    }

    public class MyPageAdatpter extends PagerAdapter {

        public List<View> pageViews;

        public MyPageAdatpter(List<View> pageViews) {

            this.pageViews = pageViews;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view from the container. The view stays in pageViews, so
            // instantiateItem can attach it again.
            container.removeView(pageViews.get(position));
        }

        public int getCount() {

            return pageViews.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {

            // The prebuilt view itself is returned as the page key, which isViewFromObject then
            // matches by identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the highlighted dot in step with the page the user has swiped to.
        selectIndicator(position);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
