package unnamed;

import android.content.Context;

import com.aldeza.fldpublicpro.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored flight records. They are read from the app's file FlyRecord.csv, one record a line:
 * time (ms since 1970), distance (m), height (m), latitude, longitude, separated by commas. Lines
 * that do not read as numbers are skipped.
 */
public class TelemetryData {
    public static final String FILE_NAME = "FlyRecord.csv";

    public final List<TelemetryRecord> records = new ArrayList<>();

    public static TelemetryData create() {
        TelemetryData data = new TelemetryData();
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return data;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return data;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields.length < 5) {
                    continue;
                }
                try {
                    TelemetryRecord rec = new TelemetryRecord(Long.parseLong(fields[0].trim()));
                    rec.distance = Float.parseFloat(fields[1].trim());
                    rec.height = Float.parseFloat(fields[2].trim());
                    rec.setLocation(Double.parseDouble(fields[3].trim()), Double.parseDouble(fields[4].trim()));
                    data.records.add(rec);
                } catch (NumberFormatException e) {
                    Log.warn("TelemetryData", "skipped line: %s", line);
                }
            }
        } catch (IOException e) {
            Log.warn("TelemetryData", "read %s: %s", file, e);
        }
        return data;
    }

    public List<TelemetryRecord> getRecords() {
        return records;
    }

    /** One flight record: when, how far and how high, and where (WGS-84). */
    public static class TelemetryRecord {
        public final long time;
        public float height;
        public float distance;
        public final CoordinateUtils.LatLng2 location = new CoordinateUtils.LatLng2();

        public TelemetryRecord(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public void setLocation(double lat, double lng) {
            location.set(lat, lng);
        }
    }
}
