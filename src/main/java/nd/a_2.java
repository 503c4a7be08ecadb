/*
 * Reads text and selects options from a ring of byte segments linked through f, starting at a head
 * segment. a takes one line of a known length off the source and drops its terminator. b walks the
 * segments from the head against a flat int trie held by the options object, to find which option
 * the buffered bytes begin with. a consumes bytes from the source, while b only reads them. The
 * static block fills the shared byte table once, using the same charset that a decodes with.
 */
package nd;

import md.f_2;
import md.s_2;
import md.x_2;

public final class a_2 {
    /**
     * Sixteen bytes: the characters 0 to 9 and then a to f, in order.
     */
    public static final byte[] a;

    /**
     * byteCount is the offset of the terminator byte, so the source must hold at least byteCount +
     * 1 bytes. For byteCount 5 where byte 4 is 13, four bytes are decoded and two are skipped. For
     * byteCount 0 the result is empty and one byte is skipped.
     */
    public static final String a(f_2 source, long byteCount) {
        // A '\r' right before the line end is left out of the result and skipped along with it
        long newline = byteCount > 0 && source.r(byteCount - 1) == 13 ? byteCount - 1 : byteCount;
        String result = source.z(newline, cc.b_2.b);
        source.skip(newline < byteCount ? 2L : 1L);
        return result;
    }

    static {
        byte[] bytes = "0123456789abcdef".getBytes(cc.b_2.b);
        a = bytes;
    }

    /**
     * Returns the index of the matched option, or -1 when nothing matches. When selectTruncated is
     * set and the data ends while a longer option could still match, it returns -2. The trie is
     * read as pairs: a prefix entry followed by a result, where any result other than -1 is kept
     * as the best match so far.
     */
    public static final int b(f_2 source, s_2 options, boolean selectTruncated) {
        x_2 head = source.l;
        // No data is buffered, so the outcome depends only on selectTruncated.
        if (head == null) {
            if (!selectTruncated) {
                return -1;
            }
            return -2;
        }
        byte[] data = head.a;
        int pos = head.b;
        int limit = head.c;
        int[] trie = options.m;
        int triePos = 0;
        x_2 segment = head;
        int scanOrSelect = -1;
        trieLoop:
        while (true) {
            int possiblePrefix = trie[triePos];
            int nextStep = trie[triePos + 1];
            triePos += 2;
            // Keep the latest complete option passed, so that a later mismatch falls back to it.
            if (nextStep != -1) {
                scanOrSelect = nextStep;
            }
            // segment is set to null once the walk wraps back to the head, meaning every buffered
            // byte has been used.
            if (segment == null) {
                break;
            }
            int nextPos;
            int step;
            if (possiblePrefix < 0) {
                // A negative entry is a run of bytes that all have to match in order
                int rangeEnd = (possiblePrefix * -1) + triePos;
                // For example, possiblePrefix -3 at triePos 10 gives rangeEnd 13: bytes are
                // matched against trie[10] to trie[12], then the step is read from trie[13].
                while (true) {
                    nextPos = pos + 1;
                    int value = data[pos] & 255;
                    int triePos2 = triePos + 1;
                    if (value != trie[triePos]) {
                        return scanOrSelect;
                    }
                    boolean scanComplete = triePos2 == rangeEnd;
                    if (nextPos == limit) {
                        // The segments form a ring, so arriving at the head again means the end of
                        // the buffered data.
                        segment = segment.f;
                        nextPos = segment.b;
                        data = segment.a;
                        limit = segment.c;
                        if (segment == head) {
                            // The data ran out in the middle of the run
                            if (!scanComplete) {
                                break trieLoop;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        step = trie[triePos2];
                        break;
                    }
                    pos = nextPos;
                    triePos = triePos2;
                }
            } else {
                // Otherwise the entry is the number of alternative bytes that follow
                nextPos = pos + 1;
                int value = data[pos] & 255;
                // For example, possiblePrefix 2 with triePos 4 puts the alternative bytes at
                // trie[4] and trie[5] and their steps at trie[6] and trie[7]. A match on trie[5]
                // takes step trie[7].
                int rangeEnd = triePos + possiblePrefix;
                while (true) {
                    if (triePos == rangeEnd) {
                        return scanOrSelect;
                    }
                    if (value == trie[triePos]) {
                        step = trie[triePos + possiblePrefix];
                        if (nextPos == limit) {
                            segment = segment.f;
                            nextPos = segment.b;
                            data = segment.a;
                            limit = segment.c;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A non-negative step is a final option index; a negative step is the negated trie
            // offset of the next node.
            if (step >= 0) {
                return step;
            }
            triePos = -step;
            pos = nextPos;
        }
        // The data ran out part-way through a possible match.
        if (selectTruncated) {
            return -2;
        }
        return scanOrSelect;
    }
}
