/*
 * Extends RowReader with scratch arrays for four counts and scores, an eight-entry state buffer,
 * and static helpers that adjust and test count arrays. The two adjust helpers nudge a count array
 * by decrementing the entry with the lowest score or incrementing the entry with the highest.
 * isFinderPatternRatio accepts four counts only when the first two make up the expected share of
 * the total and no count is ten or more times another.
 */
package app.scan;

import reader.RowReader;

public abstract class PatternScanner extends RowReader {
    public final float[] scores;
    public final float[] scoreBuffer;
    public final int[] stateCounts;
    public final int[] stateBuffer;
    public final int[] lastPositions;
    public final int[] lastWidths;

    public PatternScanner() {
        stateCounts = new int[4];
        stateBuffer = new int[8];
        scores = new float[4];
        scoreBuffer = new float[4];
        // Half the length of stateBuffer, so four entries each.
        lastPositions = new int[stateBuffer.length / 2];
        lastWidths = new int[stateBuffer.length / 2];
    }

    public static void decrementMinCount(final int[] counts, final float[] scores) {
        int minIndex = 0;
        float minScore = scores[0];

        // The loop bound is counts.length, so scores must be at least as long; on ties the
        // earliest index is kept.
        for (int i = 1; i < counts.length; i++) {
            final float currentScore = scores[i];
            if (currentScore < minScore) {
                minIndex = i;
                minScore = currentScore;
            }
        }

        counts[minIndex]--;
    }

    public static void incrementMaxCount(final int[] counts, final float[] scores) {
        int maxIndex = 0;
        float maxScore = scores[0];

        for (int i = 1; i < counts.length; i++) {
            final float currentScore = scores[i];
            if (currentScore > maxScore) {
                maxIndex = i;
                maxScore = currentScore;
            }
        }

        counts[maxIndex]++;
    }

    public static boolean isFinderPatternRatio(final int[] stateCount) {
        final int total = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3];
        // Worked example: counts 5,6,1,1 give total 13 and w1 = 11/13 ≈ 0.846, inside the range;
        // counts 3,3,1,1 give 6/8 = 0.75 and are rejected.
        final float w1 = (float) (stateCount[0] + stateCount[1]) / total;
        // written so that a NaN ratio (all counts zero) is rejected as well
        if (!(w1 >= 0.7916667f && w1 <= 0.89285713f)) {
            return false;
        }
        int maxC = Integer.MIN_VALUE;
        int minC = Integer.MAX_VALUE;
        for (final int color : stateCount) {
            if (color > maxC) {
                maxC = color;
            }
            if (color < minC) {
                minC = color;
            }
        }
        // For 5,6,1,1 this tests 6 < 10 and passes; when the counts are non-negative and any is
        // zero, 10*minC is 0 and the check fails.
        return maxC < 10 * minC;
    }
}
