/*
 * Checks that CountingOutputStream counts only the bytes each write covers, and that a bad range
 * throws before anything is counted.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CountingOutputStreamTest {
    @Test
    public void countsEveryByteWritten() {
        CountingOutputStream stream = new CountingOutputStream();
        stream.write(7);
        stream.write(new byte[5]);
        stream.write(new byte[10], 2, 6);
        // One byte, a whole 5-byte array and 6 bytes from offset 2 give 1 + 5 + 6 = 12; the
        // 10-byte array's full length does not count.
        assertEquals(12, stream.getCount());
    }

    @Test
    public void rejectsRangesOutsideTheArray() {
        CountingOutputStream stream = new CountingOutputStream();
        byte[] bytes = new byte[4];
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(bytes, -1, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(bytes, 3, 2));
        // 1 + Integer.MAX_VALUE overflows int, so this range must still be rejected even though
        // the sum wraps negative.
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(bytes, 1, Integer.MAX_VALUE));
        stream.write(bytes, 4, 0);
        assertEquals(0, stream.getCount());
    }
}
