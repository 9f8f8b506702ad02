/*
 * Collects upload samples in order; each sample turns a byte count and a duration into bytes per
 * second and bits per second when built.
 */
package app.speedtest.upload;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * contain a list of MeasurementData
 */
public class MeasurementResult {
    /**
     * Returns null for an index at or past the end, so callers must handle a missing sample.
     */
    public MeasurementData getMeasurementByIndex(int index) {
        if (index >= measurements.size())
            return null;
        Log.d("NetworkSpeed", "[getMeasurementDataByIndex] index=" + index);
        Log.d("NetworkSpeed", "[getMeasurementDataByIndex]" + measurements.get(index).toString());
        return measurements.get(index);
    }

    /**
     * Public and mutable: samples are appended in measurement order, and callers may clear or sort
     * the list in place.
     */
    public List<MeasurementData> measurements = new ArrayList<>();

    /**
     * add subsequent measurement record
     *
     * @param bytes  number of bytes
     * @param millis duration of the measurement, in milliseconds
     */
    public void addMeasurement(int bytes, int millis) {
        MeasurementData data = new MeasurementData(bytes, millis);
        measurements.add(data);
    }

    public class MeasurementData {
        public long loadTotalByte;
        public long loadTime;
        public long loadSpeed;
        public long loadBand;

        public MeasurementData(int totalByte, int time) {
            loadTotalByte = totalByte;
            loadTime = time;
            // Both rates use long arithmetic scaled to per-second values: 262144 bytes over 2000
            // ms give 131072 bytes/s and 1048576 bits/s, with integer division truncating.
            loadSpeed = loadTotalByte * 1000 / loadTime;
            loadBand = loadTotalByte * 8 * 1000 / loadTime;
            Log.d("NetworkSpeed", "[MeasurementData] mLoadTotalByte=" + loadTotalByte + ", mLoadTime=" + loadTime);
            Log.d("NetworkSpeed", "[MeasurementData] mLoadSpeed=" + loadSpeed + ", mLoadBand=" + loadBand);
        }

        public String toString() {
            return "[MeasurementData-toString] " + "mLoadTotalByte=" + loadTotalByte + ", " +
                    "mLoadTime=" + loadTime + ", mLoadSpeed=" + loadSpeed + ", mLoadBand=" + loadBand;
        }
    }
}
