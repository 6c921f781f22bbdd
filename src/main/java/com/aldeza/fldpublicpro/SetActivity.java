/*
 * Shows a settings screen whose panels switch the left/right-hand control mode, the udrl show/hide
 * mode and the app language, open the help screen, start an upgrade through the shared StreamKind
 * instance and, once unlocked, send a Wi-Fi SSID to it. onCreate fixes the order of work: the
 * stored locale is applied, the layout is inflated, bindViews and bindWifiViews fill the view
 * fields, layoutViews sizes them from the screen dimensions, and only then are saved preferences
 * applied. Choices are kept through PrefsHelper under UserDataRLHand, UserDataUdrlMode and
 * UserDataSetWiFi and read back on the next creation. Upgrade progress arrives through the
 * UpgradeListener callback and is drawn on the upgradeProgress overlay.
 */
package com.aldeza.fldpublicpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.fldpublicpro.myview.lgInputView;
import com.aldeza.fldpublicpro.myview.lxUpgradeView;
import com.aldeza.fldpublicpro.myview.lxVTextBtn;
import com.briviLio.lxPro;

import java.io.File;
import java.util.Locale;
import java.util.Timer;

import unnamed.BaseController;
import unnamed.HexLogger;
import unnamed.LocaleUtils;
import unnamed.PrefsHelper;
import unnamed.StreamKind;
import unnamed.LayoutUtils;

/**
 * The activity is its own listener for plain clicks, the title long press, the udrl text buttons
 * and upgrade callbacks, so every handler below tells its source apart by comparing view
 * references.
 */
public class SetActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, lxVTextBtn.OnTextBtnClickListener, StreamKind.UpgradeListener
{

    public FrameLayout titleView = null;
    public ImageView returnButton = null;
    public TextView titleText = null;
    /**
     * Counts taps on the title since the last long press on it; onLongClick compares it with 10 to
     * toggle the Wi-Fi panel and then resets it.
     */
    public int titleTapCount = 0;
    public lxUpgradeView upgradeProgress = null;
    /**
     * The shared StreamKind instance; this activity sets and clears its upgradeListener field, so
     * it must be detached before the activity goes away.
     */
    public StreamKind updater = StreamKind.getInstance();
    public Timer timer = new Timer();
    public int reCount = 0;
    public long ts = 0x01;
    public long lastTs = 0;

    public ScrollView scrollView = null;
    public FrameLayout ctrlView = null;
    public TextView ctrlModeText = null;
    public TextView ctrlModeLeft = null;
    public TextView ctrlModeRight = null;

    public FrameLayout wifiView = null;
    public TextView wifiText = null;
    public TextView wifiButton = null;
    public lgInputView wifiInput = null;

    public FrameLayout udrlView = null;
    public TextView udrlText = null;
    public lxVTextBtn udrlShowButton = null;
    public lxVTextBtn udrlHiddenButton = null;

    public FrameLayout languageView = null;
    public TextView languageText = null;
    public TextView chineseButton = null;
    public TextView englishButton = null;
    public TextView japaneseButton = null;

    public TextView germanButton = null;
    public TextView frenchButton = null;
    public TextView italianButton = null;
    public TextView spanishButton = null;
    public TextView koreanButton = null;
    public TextView turkishButton = null;
    public TextView russianButton = null;


    public FrameLayout helpView = null;
    public TextView helpText = null;
    public TextView helpButton = null;
    public FrameLayout upgradeContainer = null;
    public TextView upgradeText = null;
    public TextView upgradeButton = null;

    /**
     * Places every view in absolute pixels derived from the screen's long and short sides and must
     * run after bindViews and bindWifiViews, because it dereferences all the view fields. The
     * scroll area holds a two-column grid: control mode beside udrl, help beside upgrade, then the
     * language and Wi-Fi panels spanning both columns.
     */
    public final void layoutViews()
    {
        float screenW = MyApplication.screenLongSide;
        float screenH = MyApplication.screenShortSide;
        // Example with a 1920 x 1080 screen: titleH = 118.8 and viewMargin = 27.
        float titleH = screenH * 0.110f;
        float viewMargin = screenH * 0.025f;
        //开始布局.
        LayoutUtils.placeView(0, 0, screenW, titleH, titleView);
        LayoutUtils.placeView(0, 0, titleH, titleH, returnButton);
        LayoutUtils.placeView(0, 0, screenW, titleH, titleText);
        LayoutUtils.placeView(0, 0, screenW, screenH, upgradeProgress);

        LayoutUtils.placeView(0, titleH, screenW, screenH - titleH, scrollView);

        // Header height and button height are both 10.5% of the short side, 113.4 px on a 1080 px
        // screen, so btnW = 283.5.
        float textH = screenH * 0.150f * 0.70f;
        float btnH = textH;
        float btnW = btnH * 2.5f;
        // Two columns with a margin on the left, between them and on the right: (1920 - 3 * 27) /
        // 2 = 919.5 px each; doubleViewWidth = 1866 spans both columns plus the gap.
        float singleViewWidth = (screenW - viewMargin * 3) / 2.f;
        float singleViewHeight = btnH * 2.8f;
        float doubleViewWidth = singleViewWidth * 2 + viewMargin;
        float doubleViewHeight = btnH * 3 + viewMargin * 2;
        LayoutUtils.placeView(viewMargin, viewMargin, singleViewWidth, singleViewHeight, ctrlView);
        LayoutUtils.placeView(viewMargin + singleViewWidth + viewMargin, viewMargin, singleViewWidth, singleViewHeight, udrlView);
        LayoutUtils.placeView(viewMargin, viewMargin + singleViewHeight + viewMargin, singleViewWidth, singleViewHeight, helpView);
        LayoutUtils.placeView(viewMargin + singleViewWidth + viewMargin, viewMargin + singleViewHeight + viewMargin, singleViewWidth, singleViewHeight, upgradeContainer);
        // Each panel's y adds the heights and margins of the rows above it, so resizing one row
        // means changing every later y expression too.
        LayoutUtils.placeView(viewMargin, viewMargin + singleViewHeight + viewMargin + singleViewHeight + viewMargin, doubleViewWidth, doubleViewHeight, languageView);
        LayoutUtils.placeView(viewMargin, viewMargin + singleViewHeight + viewMargin + singleViewHeight + viewMargin + doubleViewHeight + viewMargin, doubleViewWidth, singleViewHeight, wifiView);


        // The header labels all start at (0, 0) with height textH, forming a header strip above
        // each panel's buttons.
        LayoutUtils.placeView(0, 0, singleViewWidth, textH, ctrlModeText);

        // The two hand-mode buttons sit on either side of the panel's centre with a 2 * viewMargin
        // gap; their y centres a two-button-high band below the header: 113.4 + (317.52 - 226.8) /
        // 2 = 158.76.
        float kRHBtnPosX = singleViewWidth / 2.0f;
        float keyRHBtnPosY = textH + (singleViewHeight - btnH * 2) / 2.0f;
        LayoutUtils.placeView(kRHBtnPosX - btnW - viewMargin, keyRHBtnPosY, btnW, btnH, ctrlModeLeft);
        LayoutUtils.placeView(kRHBtnPosX + viewMargin, keyRHBtnPosY, btnW, btnH, ctrlModeRight);

        LayoutUtils.placeView(0, 0, singleViewWidth, textH, udrlText);
        float kUDRLViewPosX = 0;
        float kUDRLViewPrePosY = textH;
        // The show and hide buttons split the panel width in half and fill the height left under
        // the header.
        float kUDRLViewW = singleViewWidth / 2.0f;
        float kUDRLViewH = singleViewHeight - textH * 1.05f;
        LayoutUtils.placeView(kUDRLViewPosX, kUDRLViewPrePosY, kUDRLViewW, kUDRLViewH, udrlShowButton);
        LayoutUtils.placeView(kUDRLViewPosX + kUDRLViewW, kUDRLViewPrePosY, kUDRLViewW, kUDRLViewH, udrlHiddenButton);

        LayoutUtils.placeView(0, 0, singleViewWidth, textH, helpText);
        // The help and upgrade buttons share this centred position, each within its own panel.
        float helpBtnPosX = (singleViewWidth - btnW) / 2.0f;
        float helpBtnPosY = textH + (singleViewHeight - btnH * 2) / 2.0f;;
        LayoutUtils.placeView(helpBtnPosX, helpBtnPosY, btnW, btnH, helpButton);
        LayoutUtils.placeView(0, 0, singleViewWidth, textH, upgradeText);
        LayoutUtils.placeView(helpBtnPosX, helpBtnPosY, btnW, btnH, upgradeButton);

        LayoutUtils.placeView(0, 0, doubleViewWidth, textH, languageText);
        float languagePosY = (doubleViewHeight - btnH) / 2.0f;
        // Chinese ends at the first column's right edge and English starts one margin later, so
        // the pair straddles the column gap; the other language buttons get no position here since
        // bindViews hides them.
        LayoutUtils.placeView(singleViewWidth - btnW, languagePosY, btnW, btnH, chineseButton);
        LayoutUtils.placeView(viewMargin + singleViewWidth, languagePosY, btnW, btnH, englishButton);


        LayoutUtils.placeView(0, 0, singleViewWidth / 2.0f, singleViewHeight, wifiText);


        // The SSID input starts just past the half-width label and is three buttons wide; the send
        // button follows one margin to its right.
        float wifiBtnW = btnW * 3;
        float wifiBtnH = textH;
        float wifiBtnPosX = singleViewWidth / 2.0f + viewMargin;
        float wifiBtnPosY = (singleViewHeight - wifiBtnH) / 2;


        LayoutUtils.placeView(wifiBtnPosX, wifiBtnPosY, wifiBtnW, wifiBtnH, wifiInput);
        LayoutUtils.placeView(wifiBtnPosX + wifiBtnW + viewMargin, wifiBtnPosY, 2.5f * textH, wifiBtnH, wifiButton);

        
        
        ctrlModeText.setPadding((int)viewMargin, 0, 0, 0);

        // Headers use 55% of their row height for text and buttons 35%, keeping text proportional
        // to the computed layout on any screen size.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.55f);
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);

        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.55f);
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);

        ctrlModeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        ctrlModeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);

        chineseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        englishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);


        //筛选的语言
        japaneseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        germanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        frenchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        italianButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        spanishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        koreanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        turkishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);
        russianButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.35f);


        // One radius-like value, a quarter of textH (28.35 px for textH 113.4), is passed to every
        // rounded background so panels and buttons match.
        float borderW = textH / 4.0f;

        HexLogger.setRoundBackground(Color.DKGRAY, 0, 0, borderW, ctrlView);
        HexLogger.setRoundBackground(Color.DKGRAY, 0, 0, borderW, udrlView);
        HexLogger.setRoundBackground(Color.DKGRAY, 0, 0, borderW, languageView);
        HexLogger.setRoundBackground(Color.DKGRAY, 0, 0, borderW, helpView);
        HexLogger.setRoundBackground(Color.DKGRAY, 0, 0, borderW, upgradeContainer);

        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, ctrlModeLeft);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, ctrlModeRight);

        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, helpButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, wifiButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, upgradeButton);

        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, chineseButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, englishButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, japaneseButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, germanButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, frenchButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, italianButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, spanishButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, koreanButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, turkishButton);
        HexLogger.setRoundBackground(0xff2b2b2b, 0, 0, borderW, russianButton);

    }

    /**
     * Looks up the views and wires listeners; must run before layoutViews and before any
     * preference is applied, since those touch the fields it fills.
     */
    public final void bindViews()
    {
        titleView = findViewById(R.id.act_set_title_view);
        returnButton = findViewById(R.id.act_set_return_btn);
        returnButton.setOnClickListener(this);
        titleText = findViewById(R.id.act_set_title);
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(this);
        scrollView = findViewById(R.id.act_set_scrollview);
        ctrlView = findViewById(R.id.act_set_ctrlView);
        ctrlModeText = findViewById(R.id.act_set_ctrlModeText);
        ctrlModeLeft = findViewById(R.id.act_set_ctrlMode_l);
        ctrlModeLeft.setOnClickListener(this);
        ctrlModeRight = findViewById(R.id.act_set_ctrlMode_r);
        ctrlModeRight.setOnClickListener(this);
        helpView = findViewById(R.id.act_set_htlp_view);
        helpText = findViewById(R.id.act_set_help_text);
        helpButton = findViewById(R.id.act_set_help);
        helpButton.setOnClickListener(this);

        upgradeContainer = findViewById(R.id.act_set_upgrade_view);
        upgradeText = findViewById(R.id.act_set_upgrade_text);
        upgradeButton = findViewById(R.id.act_set_upgrade);
        upgradeButton.setOnClickListener(this);



        languageView = findViewById(R.id.act_set_language_view);
        languageText = findViewById(R.id.act_set_language);
        chineseButton = findViewById(R.id.act_set_language_zh);
        chineseButton.setOnClickListener(this);
        englishButton = findViewById(R.id.act_set_language_en);
        englishButton.setOnClickListener(this);

        //筛选的语言
        japaneseButton = findViewById(R.id.act_set_language_ja);
        japaneseButton.setOnClickListener(this);
        // The extra language buttons keep their click listeners and colour updates but start
        // hidden, leaving only Chinese and English visible.
        japaneseButton.setVisibility(View.GONE);

        germanButton = findViewById(R.id.act_set_language_de);
        germanButton.setOnClickListener(this);
        germanButton.setVisibility(View.GONE);

        frenchButton = findViewById(R.id.act_set_language_fr);
        frenchButton.setOnClickListener(this);
        frenchButton.setVisibility(View.GONE);

        italianButton = findViewById(R.id.act_set_language_it);
        italianButton.setOnClickListener(this);
        italianButton.setVisibility(View.GONE);

        spanishButton = findViewById(R.id.act_set_language_es);
        spanishButton.setOnClickListener(this);
        spanishButton.setVisibility(View.GONE);

        koreanButton = findViewById(R.id.act_set_language_ko);
        koreanButton.setOnClickListener(this);
        koreanButton.setVisibility(View.GONE);

        turkishButton = findViewById(R.id.act_set_language_tr);
        turkishButton.setOnClickListener(this);
        turkishButton.setVisibility(View.GONE);

        russianButton = findViewById(R.id.act_set_language_ru);
        russianButton.setOnClickListener(this);
        russianButton.setVisibility(View.GONE);


        udrlView = findViewById(R.id.act_set_UdrlView);
        udrlText = findViewById(R.id.act_set_UdrlText);
        udrlShowButton = findViewById(R.id.act_set_UdrlShow);
        // The udrl buttons report through their listener field to onTextBtnClick rather than
        // through setOnClickListener.
        udrlShowButton.listener = this;
        udrlHiddenButton = findViewById(R.id.act_set_UdrlHidn);
        udrlHiddenButton.listener = this;

        upgradeProgress = findViewById(R.id.upgradeView);

        // White is the normal text colour and 0xffff6d6b the highlight, the same pair used for the
        // hand-mode and language buttons.
        udrlShowButton.setStyle(R.drawable.udrl_mode_show, R.drawable.udrl_mode_show, getString(R.string.ctrl_mode_udrl_show), 0xffffffff, 0xffff6d6b);
        udrlHiddenButton.setStyle(R.drawable.udrl_mode_hidn, R.drawable.udrl_mode_hidn, getString(R.string.ctrl_mode_udrl_hidn), 0xffffffff, 0xffff6d6b);

        udrlShowButton.setImgSel(0.67f);
        udrlHiddenButton.setImgSel(0.67f);
    }

    /**
     * The Wi-Fi panel is hidden unless UserDataSetWiFi was saved as true, which only the title
     * long-press toggle in onLongClick writes.
     */
    public final void bindWifiViews() {
        wifiView = findViewById(R.id.act_set_wifi_view);
        wifiText = findViewById(R.id.act_set_wifi_text);
        wifiButton = findViewById(R.id.act_set_wifi_btn);
        wifiButton.setOnClickListener(this);
        wifiInput = findViewById(R.id.act_set_wifi_ipt);
        wifiInput.setup(lgInputView.InputType.TEXT,"", "WiFi SSID");
        Boolean wifiDisp = (Boolean)PrefsHelper.getValue(this, "UserDataSetWiFi", false);
        setWifiVisible(wifiDisp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The stored locale is applied before setContentView so the inflated layout picks up
        // strings in that language.
        LocaleUtils.applyLocale(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);
        bindViews();
        bindWifiViews();
        layoutViews();


        //先设置右手模式
        boolean kDefValue = (Boolean) PrefsHelper.getValue(this, "UserDataRLHand", false);
        applyRlHandMode(kDefValue);
        //切换语言
        Locale currentLocale = LocaleUtils.getLocale(this);
        // switchLanguage with the locale already stored highlights its button; setLocale then
        // returns early and leaves the inflated texts as they are.
        switchLanguage(currentLocale);

        //设置udlr显示模式
        Boolean kDefUdrlValue = (Boolean) PrefsHelper.getValue(this, "UserDataUdrlMode", false);
        applyUdrlMode(kDefUdrlValue);
    }

    /**
     * Exactly one of the two buttons is selected: true selects the hide button, false the show
     * button.
     */
    public final void applyUdrlMode(boolean kDefUdrlValue)
    {
        udrlShowButton.setSelectedState(!kDefUdrlValue);
        udrlHiddenButton.setSelectedState(kDefUdrlValue);
    }

    /**
     * true highlights the right-hand button and whitens the left one; false does the reverse.
     */
    public final void applyRlHandMode(boolean isRightHandMode)
    {
        //设置遥控器按键模式
        ctrlModeLeft.setTextColor(isRightHandMode ? 0xffffffff : 0xffff6d6b);
        ctrlModeRight.setTextColor(isRightHandMode ? 0xffff6d6b : 0xffffffff);
    }

    /**
     * 切换语言
     */
    public final void switchLanguage(Locale locale)
    {
        //设置语言
        updateLanguageColors(locale);
        setLocale(locale);
    }


    public final void setWifiVisible(boolean visible)
    {
        wifiView.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Rewrites labels from resources after the locale changes, so visible text switches without
     * recreating the activity.
     */
    public final void refreshTexts()
    {
        titleText.setText(getString(R.string.act_setting_title));
        ctrlModeText.setText(getString(R.string.ctrl_mode_text));
        ctrlModeLeft.setText(getString(R.string.ctrl_mode_l));
        ctrlModeRight.setText(getString(R.string.ctrl_mode_r));
        helpText.setText(getString(R.string.set_help_text));
        helpButton.setText(getString(R.string.set_help_btn));

        udrlText.setText(getString(R.string.ctrl_mode_udrl_text));
        upgradeText.setText(getString(R.string.set_upgrade_text));
        upgradeButton.setText(getString(R.string.set_upgrade_btn));
        languageText.setText(getString(R.string.set_language_text));
        udrlShowButton.setText(getString(R.string.ctrl_mode_udrl_show));
        udrlHiddenButton.setText(getString(R.string.ctrl_mode_udrl_hidn));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view)
    {
        if (view == returnButton)
        {
            this.finish();
        }
        else if (view == chineseButton)
        {
            switchLanguage(Locale.CHINA);
        }
        else if (view == englishButton)
        {
            switchLanguage(Locale.ENGLISH);
        }
        else if (view == japaneseButton)
        {
            switchLanguage(Locale.JAPANESE);
        }
        else if (view == germanButton)
        {
            switchLanguage(Locale.GERMAN);
        }
        else if (view == frenchButton)
        {
            switchLanguage(Locale.FRENCH);
        }
        else if (view == italianButton)
        {
            switchLanguage(Locale.ITALIAN);
        }
        else if (view == spanishButton)
        {
            switchLanguage(new Locale(LocaleUtils.LANG_SPANISH));
        }
        else if (view == koreanButton)
        {
            switchLanguage(Locale.KOREAN);
        }
        else if (view == russianButton)
        {
            switchLanguage(new Locale(LocaleUtils.LANG_RUSSIAN));
        }
        else if (view == turkishButton)
        {
            switchLanguage(new Locale(LocaleUtils.LANG_TURKISH));
        }
        else if (view == helpButton)
        {
            Intent i = new Intent(SetActivity.this, HelpActivity.class);
            startActivity(i);
        }
        else if (view == upgradeButton)
        {
            // Upgrades are refused with a toast while MainActivity.copyEnabled is false; a missing
            // external files directory ends the click with no message.
            if (MainActivity.copyEnabled == false) {
                HexLogger.showToast(this, getString(R.string.NoUpdate));
                return;
            }

            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return;
            }

            if (updater.isConnected() && updater.isUpgradeReady()) {
                // The upgrade package is expected at a fixed file name inside the app's external
                // files directory.
                String strFilePath = externalFilesDir.getAbsolutePath() + "/JL_ACSFC_pk.bfu";

                int eid = updater.startUpgrade(strFilePath);
                updater.upgradeListener = this;
                // The overlay is reset to 0 and shown only on a non-negative result; on failure
                // the upgrade is stopped and the code printed as 32-bit hex, so eid = -5 shows as
                // error:0xfffffffb.
                upgradeProgress.setProgess(0);
                upgradeProgress.setVisibility(eid >= 0 ? View.VISIBLE : View.GONE);
                if (eid < 0) {
                    updater.stopUpgrade();
                    HexLogger.showToast(this, String.format(Locale.ENGLISH, "error:0x%08x", eid));
                }
                lxPro.GetEidInFo(eid);
            } else {
                // 未连接，提示
                HexLogger.showToast(this, getString(R.string.plsConnect));
            }
        }
        else if (view == wifiButton) {
            // An empty SSID or no connection ends with a toast; otherwise a negative result is
            // turned into text by getErrorText and any other result reports success.
            String ssid = wifiInput.getText();
            if (TextUtils.isEmpty(ssid)) {
                HexLogger.showToast(this, "请输入WiFi SSID.");
                return;
            }

            if (!updater.isConnected()) {
                HexLogger.showToast(this, getString(R.string.plsConnect));
                return;
            }

            int eid = updater.setWifiSsid(ssid);
            HexLogger.showToast(this, "设置:" + (eid < 0 ? updater.getErrorText(eid) : "成功"));
            return;
        }
        else if (view == ctrlModeLeft)
        {
            applyRlHandMode(false);
            // The saved value is the one onCreate passes to applyRlHandMode next time.
            PrefsHelper.putValue(this, "UserDataRLHand", false);
        }
        else if (view == ctrlModeRight)
        {
            applyRlHandMode(true);
            PrefsHelper.putValue(this, "UserDataRLHand", true);
        }
        else if (view == titleText)
        {
            // Only counts here; the Wi-Fi toggle happens in onLongClick when the count is exactly
            // 10.
            titleTapCount++;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 设置 应用语言
     */
    public void setLocale(Locale l)
    {
        // A null locale or one with an empty language is ignored, as is the locale already stored,
        // so texts reload only on a real change.
        if (l != null && !TextUtils.isEmpty(l.getLanguage()))
        {
            Locale locale = LocaleUtils.getLocale(this);
            if (l.equals(locale))
            {
                return;
            }
            //保存切换的语言
            LocaleUtils.setLocale(this, l);
            //设置应用语言
            LocaleUtils.applyLocale(this);
            //重新加载文字
            refreshTexts();
        }
    }

    /**
     * 更新语言后的颜色
     *
     * @param newLocale 新语言
     */
    public final void updateLanguageColors(Locale newLocale)
    {
        // Each flag asks whether a known language code starts with the new locale's language, so
        // Locale.CHINA ("zh") matches Chinese.
        boolean isChinese = Locale.CHINESE.getLanguage().startsWith(newLocale.getLanguage());
        boolean isEnglish = Locale.ENGLISH.getLanguage().startsWith(newLocale.getLanguage());
        boolean isJapenese = Locale.JAPANESE.getLanguage().startsWith(newLocale.getLanguage());
        boolean isGerman = Locale.GERMAN.getLanguage().startsWith(newLocale.getLanguage());
        boolean isFrench = Locale.FRENCH.getLanguage().startsWith(newLocale.getLanguage());
        boolean isItalian = Locale.ITALIAN.getLanguage().startsWith(newLocale.getLanguage());
        boolean isSpanish = LocaleUtils.LANG_SPANISH.startsWith(newLocale.getLanguage());
        boolean isKorean  = Locale.KOREAN.getLanguage().startsWith(newLocale.getLanguage());
        boolean isTurkish = LocaleUtils.LANG_TURKISH.startsWith(newLocale.getLanguage());
        boolean isRussian = LocaleUtils.LANG_RUSSIAN.startsWith(newLocale.getLanguage());

        // isOther leaves English out because English is highlighted either way; a locale such as
        // "pt" matches nothing and falls back to highlighting English.
        boolean isOther = !isChinese && !isJapenese && !isGerman && !isFrench && !isItalian && !isSpanish && !isKorean && !isTurkish && !isRussian;

        int selColor = 0xffff6d6b;
        int defColor = 0xffffffff;

        chineseButton.setTextColor(isChinese ? selColor : defColor);
        englishButton.setTextColor(isEnglish || isOther ? selColor : defColor);
        japaneseButton.setTextColor(isJapenese ? selColor : defColor);

        // 新语言
        germanButton.setTextColor(isGerman ? selColor : defColor);
        frenchButton.setTextColor(isFrench ? selColor : defColor);
        italianButton.setTextColor(isItalian ? selColor : defColor);
        spanishButton.setTextColor(isSpanish ? selColor : defColor);
        koreanButton.setTextColor(isKorean ? selColor : defColor);
        turkishButton.setTextColor(isTurkish ? selColor : defColor);
        russianButton.setTextColor(isRussian ? selColor : defColor);
    }

    /**
     * 长按
     */
    @Override
    public boolean onLongClick(View v)
    {
        // Ten taps followed by a long press toggle the Wi-Fi panel and save the new state; 9 or 11
        // taps toggle nothing. The counter resets on every long press of the title, and returning
        // true consumes the press so onClick does not also count it.
        if (v.getId() == R.id.act_set_title)
        {
            if (titleTapCount == 10)
            {
                Boolean vBand = (Boolean)PrefsHelper.getValue(this, "UserDataSetWiFi", false);
                setWifiVisible(!vBand);
                PrefsHelper.putValue(this, "UserDataSetWiFi", !vBand);
            }
            titleTapCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onTextBtnClick(lxVTextBtn btn)
    {
        // Mirrors the hand-mode handlers: update the selection, then save it under the key
        // onCreate reads.
        if (btn == udrlShowButton) {
            applyUdrlMode(false);
            PrefsHelper.putValue(this, "UserDataUdrlMode", false);
        } else if (btn == udrlHiddenButton) {
            applyUdrlMode(true);
            PrefsHelper.putValue(this, "UserDataUdrlMode", true);
        }
    }


    @Override
    public void onDestroy()
    {
        timer.cancel();
        // The listener is cleared only if it still points here, leaving another registration in
        // place.
        if (updater.upgradeListener == this) updater.upgradeListener = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // While the upgrade overlay is visible, back cancels the upgrade instead of leaving: the
        // listener is detached first so no further progress reaches this screen, then the upgrade
        // is stopped and the overlay hidden.
        if(upgradeProgress.getVisibility() == View.VISIBLE)
        {
            updater.upgradeListener = null;
            updater.stopUpgrade();
            upgradeProgress.setVisibility(View.GONE);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onUpgradeProgress(BaseController baseController, int eid, float progress) {
        // The callback may arrive off the main thread, so every view change is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(eid >= 0)
                {
                    // progress is treated as a fraction, e.g. 0.42 becomes 42; eid 2 additionally
                    // shows the completion toast and hides the overlay.
                    getUpgradeView().setProgess((int)(progress * 100));
                    if(eid == 2)
                    {
                        HexLogger.showToast(SetActivity.this, getString(R.string.Update_UpEd));
                        SetActivity.this.getUpgradeView().setVisibility(View.GONE);
                    }
                }
                else 
                {
                    // A negative eid only shows the hex error code; the overlay stays visible
                    // until back is pressed.
                    HexLogger.showToast(SetActivity.this, String.format(Locale.ENGLISH, "error:0x%08x", eid));
                }
            }
        });
    }


    
    public lxUpgradeView getUpgradeView()
    {
        return upgradeProgress;
    }
}
