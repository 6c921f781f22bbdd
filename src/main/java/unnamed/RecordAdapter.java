/*
 * Feeds a list with one row per flight record, building each row in code as a horizontal
 * LinearLayout of a leading spacer and five text cells. getView reuses rows through convertView
 * and each time refreshes their size, colour, column weights and texts from the adapter's fields.
 * Each setter stores its value and calls notifyDataSetChanged, so the visible rows are redrawn
 * with it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the flight-record table: date, distance, height, latitude, longitude. Distance and
 * height are shown in metres, or in feet when the metric unit is off.
 */
public class RecordAdapter extends BaseAdapter {
    /**
     * Used as a multiplier on metre values, so 10.0 m is shown as "32.8ft".
     */
    public static final float FEET_PER_METRE = 3.28084f;

    public final Context context;
    public final List<TelemetryData.TelemetryRecord> records;
    /**
     * Defaults to metres; the scale factor and suffix in getView follow this flag.
     */
    public boolean unitEnabled = true;
    public float itemHeight = 0;
    public float itemWidth = 0;
    /** Left offset, then the widths of the five columns, as fractions of the row width. */
    public float[] itemLayout = {0f, 0.24f, 0.19f, 0.19f, 0.19f, 0.19f};

    public RecordAdapter(Context context, List<TelemetryData.TelemetryRecord> records) {
        this.context = context;
        this.records = records;
    }

    /** metric: true for metres, false for feet. */
    public void setUnitEnabled(boolean metric) {
        unitEnabled = metric;
        notifyDataSetChanged();
    }

    /** Row height in px; a width of 0 fills the list. */
    public void setItemSize(float height, float width) {
        itemHeight = height;
        itemWidth = width;
        notifyDataSetChanged();
    }

    public void setItemLayout(float offset, float date, float distance, float height, float lat, float lng) {
        itemLayout = new float[]{offset, date, distance, height, lat, lng};
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public TelemetryData.TelemetryRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be one this adapter built: child 0 the Space, children 1 to 5
        // the TextViews.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(new Space(context));
            for (int i = 0; i < 5; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setSingleLine(true);
                cell.setTextColor(0xff333333);
                row.addView(cell);
            }
        }
        // A size of 0 or less falls back to MATCH_PARENT for the width or WRAP_CONTENT for the
        // height.
        row.setLayoutParams(new AbsListView.LayoutParams(itemWidth > 0 ? (int) itemWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight > 0 ? (int) itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        // Even positions are white and odd ones light grey, giving striped rows.
        row.setBackgroundColor(position % 2 == 0 ? Color.WHITE : 0xfff2f2f2);
        for (int i = 0; i < 6; i++) {
            // Width 0 with weight itemLayout[i] splits the row in proportion to the weights. With
            // the defaults, which sum to 1.0, the spacer gets nothing, the date 24% and each other
            // column 19%.
            row.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, itemLayout[i]));
        }

        TelemetryData.TelemetryRecord rec = getItem(position);
        // Latitude and longitude are never scaled; only distance and height take the factor and
        // unit.
        float factor = unitEnabled ? 1f : FEET_PER_METRE;
        String unit = unitEnabled ? "m" : "ft";
        String[] texts = {
                HexLogger.formatTime("yyyy-MM-dd HH:mm:ss", rec.getTime()),
                String.format(Locale.ENGLISH, "%.1f%s", rec.distance * factor, unit),
                String.format(Locale.ENGLISH, "%.1f%s", rec.height * factor, unit),
                String.format(Locale.ENGLISH, "%.6f", rec.location.lat),
                String.format(Locale.ENGLISH, "%.6f", rec.location.lng)};
        for (int i = 0; i < 5; i++) {
            TextView cell = (TextView) row.getChildAt(i + 1);
            cell.setText(texts[i]);
            if (itemHeight > 0) {
                // The text is a third of the row height, so a 60 px row gets 19.8 px text. With no
                // fixed height the TextView keeps its default size.
                cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
            }
        }
        return row;
    }
}
