package app.speedtest.core;

/**
 * The upload task's name for SpeedComparator.
 */
public class SpeedComparator2 extends SpeedComparator {
    public SpeedComparator2(SpeedDisplay display) {
        super(display);
    }
}
