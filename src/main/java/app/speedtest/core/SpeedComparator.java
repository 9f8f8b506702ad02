/*
 * Sorts samples ascending by loadBand using Long.compare, which cannot overflow as subtracting two
 * large longs could; equal loadBand values compare as 0.
 */
package app.speedtest.core;

import app.speedtest.upload.MeasurementResult;

import java.util.Comparator;

/**
 * Orders samples by loadBand, lowest first.
 */
public class SpeedComparator implements Comparator<MeasurementResult.MeasurementData> {
    public Object owner;

    public SpeedComparator(Object owner) {
        this.owner = owner;
    }

    @Override
    public int compare(MeasurementResult.MeasurementData a, MeasurementResult.MeasurementData b) {
        return Long.compare(a.loadBand, b.loadBand);
    }
}
