/*
 * Finds two column-aligned bands in an image by matching each row's alternating runs of image.c
 * values against fixed width ratios. findPatterns runs scanPatterns twice: first with startRatios
 * from row 0 and column 0, then with patternRatios from the row and column where the first band's
 * top ended. It merges the two four-corner groups into one eight-slot array. scanPatterns samples
 * rows, finds a first hit, then grows the match upward and downward with findPatternRange.
 * findPatternRange slides a window of run counters along one row and scores each window with
 * patternError.
 */
package finder;

import d9.b_2;

import java.util.ArrayList;
import java.util.Arrays;

import z8.o_2;

public final class FinderPatternScanner {

    /**
     * Slots for the first band's corners: its top start, top end, bottom start and bottom end go
     * to 0, 4, 1 and 5.
     */
    public static final int[] leftOrder = {0, 4, 1, 5};
    /**
     * The second band's corners go to 6, 2, 7 and 3, so slots 0 to 3 hold the outer edges of the
     * pair and 4 to 7 the inner ones.
     */
    public static final int[] rightOrder = {6, 2, 7, 3};
    /**
     * Run widths the first band must match, 17 units in all.
     */
    public static final int[] startRatios = {8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * Run widths the second band must match, 18 units in all.
     */
    public static final int[] patternRatios = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    public static ArrayList<o_2[]> findPatterns(b_2 image) {
        ArrayList<o_2[]> foundPatterns = new ArrayList<>();
        int height = image.m;
        int width = image.l;
        // With zero rows there is nothing to scan, so the list comes back empty.
        if (height <= 0) {
            return foundPatterns;
        }

        o_2[] leftRowBestGroup = scanPatterns(image, height, width, 0, 0, startRatios);
        o_2[] result = new o_2[8];
        for (int i = 0; i < 4; i++) {
            result[leftOrder[i]] = leftRowBestGroup[i];
        }

        int split = 0, startRow = 0;
        // If the first band was rejected, result[4] is null and the second scan starts at row 0,
        // column 0.
        o_2 endPoint = result[4];
        if (endPoint != null) {
            split = (int) endPoint.a;
            startRow = (int) endPoint.b;
        }
        o_2[] rightRowBestGroup = scanPatterns(image, height, width, startRow, split, patternRatios);
        for (int i = 0; i < 4; i++) {
            result[rightOrder[i]] = rightRowBestGroup[i];
        }

        // The eight slots are reported when either band was found; a missing band leaves its four
        // slots null.
        if (result[0] != null || result[3] != null) {
            foundPatterns.add(result);
        }
        return foundPatterns;
    }

    /**
     * Returns [start column, end column] of the first window on the row whose runs fit ratios with
     * error under 0.42, or null. counters is overwritten and must be as long as ratios, because
     * patternError iterates over counters.length.
     */
    public static int[] findPatternRange(
            b_2 image, int spaceInRow, int row, int width, int[] ratios, int[] counters) {
        int patternStart;
        int x;

        Arrays.fill(counters, 0, counters.length, 0);

        x = 0;
        // Steps back up to 3 columns, never past 0, while image.c is true, so a run that began
        // just left of the given start is counted from an earlier pixel.
        while (x < 3 && image.c(spaceInRow, row) && spaceInRow > 0) {
            x++;
            spaceInRow--;
        }

        int length = ratios.length;
        patternStart = spaceInRow;
        int counterPosition = 0;
        // Counter 0 collects pixels where image.c is true, counter 1 pixels where it is false, and
        // so on alternating. If the first pixel is false, counter 0 stays 0.
        boolean isWhite = false;

        while (spaceInRow < width) {
            boolean pixel = image.c(spaceInRow, row);
            if (pixel ^ isWhite) {
                counters[counterPosition]++;
            } else {
                // At the last counter the window is full, so it is tested. If it fails, the first
                // two runs are dropped, the rest shift down by two and patternStart moves past the
                // dropped runs. Shifting by two keeps counter 0 on the same image.c value as
                // before.
                if (counterPosition == length - 1) {
                    if (patternError(counters, ratios) < 0.42f) {
                        // The end column is the first pixel after the last run.
                        return new int[] {patternStart, spaceInRow};
                    }
                    patternStart += counters[0] + counters[1];
                    int next = length - 2;
                    System.arraycopy(counters, 2, counters, 0, next);
                    counters[next] = 0;
                    counters[length - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            spaceInRow++;
        }
        // A window that reaches the row's end is tested once more, with width - 1 as its end.
        if (counterPosition == length - 1 && patternError(counters, ratios) < 0.42f) {
            return new int[] {patternStart, spaceInRow - 1};
        }
        return null;
    }

    /**
     * Returns four corners of one band, [top start, top end, bottom start, bottom end], each an
     * o_2 built from (column, row), or four nulls.
     */
    public static o_2[] scanPatterns(
            b_2 image, int height, int width, int startRow, int skippedRows, int[] pattern) {
        o_2[] patternBestGroup = new o_2[4];
        int[] counters = new int[pattern.length];
        boolean found = false;

        int row;
        int endRow = 0;
        // Rows are sampled 5 apart until a first hit is found.
        for (row = startRow; row < height; row += 5) {
            int[] range = findPatternRange(image, skippedRows, row, width, pattern, counters);
            if (range != null) {
                int currentRow = row;
                // Walks up one row at a time while the pattern still matches, keeping the topmost
                // range. On a miss, currentRow is moved back to the last matching row; reaching
                // row 0 keeps row 0.
                while (currentRow > 0) {
                    int previousRange[] = findPatternRange(image, skippedRows, --currentRow, width, pattern, counters);
                    if (previousRange != null) {
                        range = previousRange;
                    } else {
                        currentRow++;
                        break;
                    }
                }
                patternBestGroup[0] = new o_2(range[0], currentRow);
                patternBestGroup[1] = new o_2(range[1], currentRow);
                found = true;
                endRow = currentRow;
                break;
            }
        }
        if (!found) {
            endRow = row;
        }
        row = endRow + 1;
        if (found) {
            // maxRange is the last accepted range, not the widest, and each later row's search
            // starts from its start column.
            int[] maxRange = {(int) patternBestGroup[0].a, (int) patternBestGroup[1].a};
            int limitRow = 0;
            for (; row < height; row++) {
                int[] range = findPatternRange(image, maxRange[0], row, width, pattern, counters);
                // A row extends the band only if both ends move less than 5 columns. For example,
                // [40,90] followed by [43,92] is accepted, but [40,90] followed by [46,90] is not.
                if (range != null
                        && Math.abs(maxRange[0] - range[0]) < 5
                        && Math.abs(maxRange[1] - range[1]) < 5) {
                    maxRange = range;
                    limitRow = 0;
                } else {
                    // Up to 26 consecutive misses are tolerated; the 27th ends the scan.
                    if (limitRow > 25) {
                        break;
                    }
                    limitRow++;
                }
            }
            // Steps back over the trailing misses plus the current row to land on the last
            // accepted row. Breaking at row 127 with limitRow 26 gives 100; reaching height with
            // no misses gives height - 1.
            row -= limitRow + 1;
            patternBestGroup[2] = new o_2(maxRange[0], row);
            patternBestGroup[3] = new o_2(maxRange[1], row);
        }

        // Bands spanning fewer than 10 rows are discarded, for example a top at 40 and a bottom at
        // 48. When nothing was found, row is endRow + 1, so the group stays all null.
        if (row - endRow < 10) {
            Arrays.fill(patternBestGroup, null);
        }
        return patternBestGroup;
    }

    /**
     * Sums each run's absolute deviation from its ratio-scaled ideal and divides by the total
     * pixel count. It returns infinity if the runs total fewer pixels than ratio units, or if any
     * run is off by more than 0.8 of a unit. With startRatios, counters {16,2,2,2,2,2,2,6} give
     * unit 2 and error 0. Counters {17,2,2,2,2,2,2,5} give deviations 1 and 1 against a limit of
     * 1.6, so the error is 2/34 ≈ 0.059.
     */
    public static float patternError(int[] counters, int[] ratios) {
        int length = counters.length;
        int total = 0, patternLength = 0;
        for (int i = 0; i < length; i++) {
            total += counters[i];
            patternLength += ratios[i];
        }
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = (float) total / patternLength;
        float maxError = 0.8f * unitBarWidth;
        float totalError = 0.0f;
        for (int i = 0; i < length; i++) {
            float expectedCounter = ratios[i] * unitBarWidth;
            float counter = counters[i];
            float scaledError = (counter > expectedCounter ? counter - expectedCounter : expectedCounter - counter);
            if (scaledError > maxError) {
                return Float.POSITIVE_INFINITY;
            }
            totalError += scaledError;
        }
        return totalError / total;
    }
}
