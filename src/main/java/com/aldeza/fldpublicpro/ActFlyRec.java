/*
 * Flight record screen with two panels: a horizontally scrollable table of TelemetryData records
 * under a five-column header, and a map panel that replaces the table when a row is tapped.
 * ActBasic.onCreate calls initViews and onLayoutChanged before this class's onCreate continues, so
 * mapFrame and mapView already exist when they are handed to MapManager. Each lifecycle callback
 * overridden here is forwarded to the shared MapManager instance. Panel switching, centring and
 * the help overlay are driven by onClick and the row listener through setPanelVisible and
 * setMapMode.
 */
package com.aldeza.fldpublicpro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapView;
import com.aldeza.fldpublicpro.myview.lxBtn;
import com.aldeza.fldpublicpro.myview.lxImg;

import unnamed.HexLogger;
import unnamed.MapManager;
import unnamed.RecordAdapter;
import unnamed.TelemetryData;
import unnamed.ViewFactory;
import unnamed.LayoutUtils;

public class ActFlyRec extends ActBasic implements View.OnClickListener {

    /**
     * Supplies the rows; initViews hands its record list to the adapter.
     */
    public TelemetryData recordStore = TelemetryData.create();
    public ViewGroup rootView = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public lxImg helpButton = null;
    public FrameLayout scrollContainer = null, headerContainer = null;
    public TextView dateLabel, heightLabel, distanceLabel;
    public TextView latitudeLabel, longitudeLabel;
    public ListView listView;
    public RecordAdapter adapter;

    public FrameLayout mapFrame, mapPanel;
    public lxBtn centerButton;
    /**
     * Obtained from MapManager.getInstance and driven only through the forwarded lifecycle calls
     * and the mode methods below.
     */
    public MapManager mapController = MapManager.getInstance();
    public FrameLayout helpOverlay = null;
    public TextView helpText = null;
    public HorizontalScrollView scrollView;
    public MapView mapView;
    /**
     * onRecord selects the center button, turns auto centring off and centres on the record's
     * marker; otherwise the map centres on the own position.
     */
    public final void setMapMode(boolean onRecord){
        centerButton.setSel(onRecord);
        mapController.setAutoCenter(!onRecord);
        if (onRecord)
            mapController.focusOnAircraft();
        else mapController.focusOnOwnPosition();
    }
    /**
     * The map panel and the table get the same rectangle, so exactly one of them shows. The help
     * button hides while the map is up, and the title names the active panel.
     */
    public final void setPanelVisible(boolean isMap){
        mapPanel.setVisibility(isMap?View.VISIBLE:View.GONE);
        scrollView.setVisibility(isMap?View.GONE:View.VISIBLE);
        helpButton.setVisibility(isMap?View.GONE:View.VISIBLE);
        titleView.setText(getString(isMap?R.string.lxFlySetView_SearchTx:R.string.lxFlySetView_Title3));
    }
    @Override
    public void onClick(View view) {
        // The on-screen back button first closes the map panel; only a tap while the table shows
        // finishes the activity.
        if (view == backButton){
            if (mapPanel.getVisibility() == View.VISIBLE){
                setPanelVisible(false);
                return;
            }
            finish();
        }else if (view == helpButton){
            helpOverlay.setVisibility(View.VISIBLE);
        }
        else if (view == helpOverlay)
            helpOverlay.setVisibility(View.GONE);
        else if (view == centerButton){
            // Toggles between centring on the selected record and centring on the own position.
            setMapMode(!centerButton.getSel());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // super.onCreate has already built mapFrame and mapView through initViews by the time this
        // line runs.
        mapController.onCreate(this, savedInstanceState,mapFrame,mapView,getScreenHeight());

        // Every callback is empty, so this screen reacts to none of the map events.
        mapController.setOnMapListener(new MapManager.MapListener() {
            @Override
            public void onMapClick(double lat, double lng) {}

            @Override
            public void onMapTypeChanged(MapManager.MapType mapType) {}

            @Override
            public void onCameraChanged(double latitude, double longitude, float zoom, float bearing) {}

            @Override
            public void onLocated(double lng, double lat, boolean hasGPS,String addr) {
            }

            @Override
            public void onWaypointCountChanged(int count) {
            }
        });
        // Auto centring starts off; setMapMode turns it on again only when leaving record mode.
        mapController.setAutoCenter(false);


    }

    @Override
    public void onDestroy() {
        mapController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapController.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // The map pauses before the page-end log and before the base class pauses.
        mapController.onPause();
        HexLogger.logPageEnd(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume runs refreshData first, and only then does the map resume.
        super.onResume();
        mapController.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapController.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        super.onStart();
        mapController.onStart();
    }

    @Override
    public void onStop() {
        mapController.onStop();
        super.onStop();
    }
    @Override
    public void initViews(){
        // Container 0 from ActBasic hosts the whole screen; if it is missing, no views are built.
        rootView = getViewGroup(0);
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        titleView = ViewFactory.createTextView(this, rootView,null, 0xff333333,0,null);
        backButton = ViewFactory.createImageView(this,rootView,false,R.drawable.return_btn,R.drawable.return_btn_sel,this);
        helpButton = ViewFactory.createImageView(this,rootView,false,R.drawable.helpbtn_nor,R.drawable.helpbtn_sel,this);
        // The header row and the list share one container inside a horizontal scroll view, so they
        // scroll sideways together.
        scrollView = new HorizontalScrollView(this);
        rootView.addView(scrollView);
        scrollContainer = ViewFactory.createLayout(this,scrollView,Color.TRANSPARENT);
        headerContainer = ViewFactory.createLayout(this,scrollContainer,0xff3d414d);
        dateLabel = ViewFactory.createTextView(this, headerContainer, getString(R.string.lxFlySetView_DateTx), Color.WHITE, 0, null);
        distanceLabel= ViewFactory.createTextView(this, headerContainer, getString(R.string.lxFlySetView_DistTx), Color.WHITE, 0, null);
        heightLabel = ViewFactory.createTextView(this, headerContainer, getString(R.string.lxFlySetView_HeighTx), Color.WHITE, 0, null);
        latitudeLabel = ViewFactory.createTextView(this, headerContainer, getString(R.string.lxFlySetView_LatTx), Color.WHITE, 0, null);
        longitudeLabel = ViewFactory.createTextView(this, headerContainer, getString(R.string.lxFlySetView_LongTx), Color.WHITE, 0, null);

        listView = new ListView(this);
        scrollContainer.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Rows are TelemetryRecord items. A failing cast or map call ends the handler
                    // silently.
                    TelemetryData.TelemetryRecord rec = (TelemetryData.TelemetryRecord) parent.getAdapter().getItem(position);
                    // Shows the record on the map, switches to the map panel, then selects the
                    // centre button so the camera centres on that record.
                    getMapController(ActFlyRec.this).showRecord(rec);
                    applyPanelVisible(ActFlyRec.this, true);
                    applyMapMode(ActFlyRec.this, true);
                }catch (Exception e){}
            }
        });
        adapter = new RecordAdapter(this, recordStore.getRecords());
        // The unit flag is read from preferences only once, when the adapter is built.
        adapter.setUnitEnabled(isEUnitEnabled(this));
        listView.setAdapter(adapter);

        listView.setDividerHeight(0);

        mapPanel = ViewFactory.createLayout(this,rootView,Color.TRANSPARENT);
        mapFrame = ViewFactory.createLayout(this,mapPanel,Color.TRANSPARENT);
        mapView = new MapView(this);
        mapFrame.addView(mapView);

        // The long click is consumed, so a long press does not also fire onClick.
        centerButton = ViewFactory.createToggleButton(this, mapPanel,false, R.drawable.map_center_nor,R.drawable.map_center_sel,this);
        centerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Added last to rootView, so the semi-transparent overlay covers the other panels; tapping
        // it hides it again.
        helpOverlay = ViewFactory.createLayout(this, rootView, 0x80000000);
        helpOverlay.setVisibility(View.GONE);
        helpText = ViewFactory.createTextView(this, helpOverlay, null, 0xff1a1a1a, 0, null);
        helpText.setSingleLine(false);
        helpOverlay.setOnClickListener(this);
        setPanelVisible(false);
    }
    @Override
    public void onLayoutChanged(float width, float height) {
        // Every size is a fraction of the screen. For 2340x1080 the top bar is 118.8, a row is
        // 97.2 and the date column is 561.6. Each of the four value columns is (2340-561.6)/4 =
        // 444.6, leaving 961.2 below the bar.
        float topBarHeight = height * 0.11f;
        float rowHeight = height * 0.09f;
        float dateWidth = width * 0.24f;
        float valueWidth = (width - dateWidth) / 4;
        float rootHeight = height - topBarHeight;
        float panelHeight = height * 0.5f;
        float panelWidth = width * 0.5f;
        float margin = rowHeight / 2;
        float iconSize = topBarHeight;

        float y = 0;
        float x = 0;

        LayoutUtils.placeView(0,0, topBarHeight, topBarHeight, backButton);
        LayoutUtils.placeView(0,0, width, topBarHeight, titleView);
        float BtnSz = iconSize * 1.2f;
        // The button is 1.2 icons in from the right edge, leaving a gap of one fifth of an icon.
        LayoutUtils.placeView(x + width - BtnSz, y, iconSize, iconSize, helpButton);

        y += topBarHeight;

        // The map panel and the table get the same rectangle below the top bar, and
        // setPanelVisible picks which one shows.
        LayoutUtils.placeView(0, y, width, rootHeight, mapPanel);
        LayoutUtils.placeView(0, 0, width, rootHeight, mapFrame);
        float centerMargin = rowHeight * 2;
        // The centre button is one row square and sits two rows in from the panel's right and
        // bottom edges.
        LayoutUtils.placeView(width - centerMargin, rootHeight - centerMargin, rowHeight, rowHeight, centerButton);

        LayoutUtils.placeView(0,y, width, rootHeight, scrollView);
        LayoutUtils.placeView(0, 0, width, rowHeight, headerContainer);
        x = 0;
        LayoutUtils.placeView(x, 0, dateWidth, rowHeight, dateLabel);
        x += dateWidth;
        LayoutUtils.placeView(x, 0, valueWidth, rowHeight, distanceLabel);
        x += valueWidth;
        LayoutUtils.placeView(x, 0, valueWidth, rowHeight, heightLabel);
        x += valueWidth;
        LayoutUtils.placeView(x, 0, valueWidth, rowHeight, latitudeLabel);
        x += valueWidth;
        LayoutUtils.placeView(x, 0, valueWidth, rowHeight, longitudeLabel);
        x += valueWidth;

        // After the five columns, x equals the full width, because dateWidth plus four valueWidths
        // is width. The list goes directly under the header row.
        LayoutUtils.placeView(0,rowHeight,x,rootHeight - rowHeight,listView);
        float listWidth = x;
        adapter.setItemSize(rowHeight, 0);
        // Column widths reach the adapter as fractions of the list width: 0.24 for the date and
        // 0.19 for each value column.
        adapter.setItemLayout(0 / listWidth, dateWidth / listWidth, valueWidth / listWidth, valueWidth / listWidth, valueWidth / listWidth, valueWidth / listWidth);

        // Text sizes are in pixels scaled from the row height; for a 97.2 row the header labels
        // get about 32 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.46f);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);
        distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);
        heightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);

        latitudeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);
        longitudeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.33f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.4f);

        LayoutUtils.placeView(0,0,width,height, helpOverlay);
        // The help box is half the screen in each direction and centred, with half a row of
        // padding and corners rounded at 8% of its height.
        LayoutUtils.placeView((width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight,helpText);
        helpText.setPadding((int)margin,(int)margin,(int)margin,(int)margin);

        HexLogger.setRoundBackground(Color.WHITE, 0, 0, panelHeight * 0.08f, helpText);
        setHelpText(helpText, rowHeight);
    }

    public final void setHelpText(TextView helpText, float rowHeight) {
        // The two help strings are joined with a blank line between them.
        helpText.setText(getString(R.string.lxFlySetView_flylog_help) + '\n' + '\n' + getString(R.string.lxFlySetView_flylog_help2));
    }

    /**
     * These static helpers let the anonymous row listener reach this activity's members through
     * ActFlyRec.this.
     */
    public static MapManager getMapController(ActFlyRec act) {
        return act.mapController;
    }

    public static void applyMapMode(ActFlyRec act, boolean onRecord) {
        act.setMapMode(onRecord);
    }

    public static void applyPanelVisible(ActFlyRec act, boolean visible) {
        act.setPanelVisible(visible);
    }

    public static boolean isEUnitEnabled(Context context) {
        // Reads eUnitKey from the private preference file ActFlyRec and returns true when the key
        // was never stored.
        return context.getSharedPreferences("ActFlyRec", Context.MODE_PRIVATE).getBoolean("eUnitKey", true);
    }
}
