/*
 * Holds an option index, two points on row newY that span minPos to maxPos, and a score array
 * stored as given. Equality and hash use only option, so two results with the same option match
 * however their points differ.
 */
package app.scan;

import core.Point;

public final class ScanResult {
    public final int option;
    public final Point[] points;
    public final int[] scores;

    public ScanResult(int newIndex, int minPos, int maxPos, int newY, int[] newOffsets) {
        this.option = newIndex;
        this.scores = newOffsets;
        float fy = newY;
        points = new Point[]{new Point(minPos, fy), new Point(maxPos, fy)};
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ScanResult)) {
            return false;
        }
        return option == ((ScanResult) obj).option;
    }

    public final int hashCode() {
        return option;
    }
}
