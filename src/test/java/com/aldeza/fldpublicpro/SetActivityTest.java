/*
 * Opens the settings screen and checks its items, the stored control-mode choices, an in-place
 * language switch and the hidden panel for renaming the drone's network. Results are read from
 * preferences, views and the latest toast.
 */
package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import unnamed.LocaleUtils;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void itemsAndLanguageSwitch() {
        LocaleUtils.setLocale(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("Settings", screen.titleText.getText().toString());
        // With English saved, the English button shows, the Japanese one is hidden and the network
        // panel starts hidden.
        assertEquals(View.VISIBLE, screen.englishButton.getVisibility());
        assertEquals(View.GONE, screen.japaneseButton.getVisibility());
        assertEquals(View.GONE, screen.wifiView.getVisibility());

        // Each mode choice is written to preferences at once, so it is read back by key rather
        // than through the screen.
        screen.ctrlModeRight.performClick();
        assertEquals(true, PrefsHelper.getValue(screen, "UserDataRLHand", false));
        screen.udrlHiddenButton.mainView.performClick();
        assertTrue(screen.udrlHiddenButton.selected);
        assertEquals(true, PrefsHelper.getValue(screen, "UserDataUdrlMode", false));

        screen.chineseButton.performClick();
        assertEquals("zh", LocaleUtils.getLocale(screen).getLanguage());
        // The title of the same screen instance changes, so the switch updates the texts of the
        // screen already open.
        assertEquals("设置", screen.titleText.getText().toString());
        assertEquals(0xffff6d6b, screen.chineseButton.getCurrentTextColor());

        screen.upgradeButton.performClick();
        assertEquals(screen.getString(R.string.NoUpdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNamePanelOpensFromTheTitle() {
        SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Ten taps on the title followed by a long press reveal the network panel.
        for (int i = 0; i < 10; i++) screen.titleText.performClick();
        screen.titleText.performLongClick();
        assertEquals(View.VISIBLE, screen.wifiView.getVisibility());

        screen.wifiInput.editText.setText("FldPro-1");
        screen.wifiButton.performClick();
        // With no drone connected, pressing the button shows the plsConnect toast.
        assertEquals(screen.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
    }
}
