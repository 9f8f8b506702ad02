/*
 * Holds the URL for one upload test; toString ignores url and returns fixed text.
 */
package app.speedtest.upload;

public class MeasurementDescription {
    public String url;

    public MeasurementDescription() {
    }

    public String toString() {
        return "<MeasurementDescription> null deadline:" + "null params:" + "null";
    }
}
