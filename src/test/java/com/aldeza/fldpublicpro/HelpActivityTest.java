/*
 * Builds the help screen under two saved locales and checks that each build takes its page images
 * and title from the locale saved beforehand, and that the page indicators follow the pager's
 * current page.
 */
package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import unnamed.LocaleUtils;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void pagesFollowTheSavedLanguage() {
        Application app = RuntimeEnvironment.getApplication();

        // The locale is saved before the activity is built because the screen reads it during
        // setup; the second build after switching to English shows that a new activity picks up
        // the change.
        LocaleUtils.setLocale(app, Locale.CHINA);
        HelpActivity zh = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(Arrays.asList(R.drawable.help_play_zh, R.drawable.help_map_zh), zh.imageIds);
        assertEquals("帮助", ((TextView) zh.findViewById(R.id.helptitle)).getText().toString());

        LocaleUtils.setLocale(app, Locale.ENGLISH);
        HelpActivity en = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(2, en.viewPager.getAdapter().getCount());
        ImageView second = (ImageView) en.pages.get(1).findViewById(R.id.helpImg);
        // The shadow records which resource the drawable was made from, so the page image is
        // checked by resource id rather than by pixels.
        assertEquals(R.drawable.help_map_en, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertEquals("Help", ((TextView) en.findViewById(R.id.helptitle)).getText().toString());

        // Moving to page 1 turns indicator 1 red while indicator 0 goes back to grey.
        en.viewPager.setCurrentItem(1);
        assertEquals(Color.RED, ((ColorDrawable) en.indicators.get(1).getBackground()).getColor());
        assertEquals(Color.parseColor("#999999"), ((ColorDrawable) en.indicators.get(0).getBackground()).getColor());
    }
}
