/*
 * Checks ByteFormatter.formatBytes for each unit from bytes up to Eb under Robolectric, with one
 * assertion per unit.
 */
package com.garbevan.urbooster.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteFormatterTest {

    @Test
    public void formatsEachUnitWithItsRounding() {
        // A negative size expects a bare "0", unlike zero's "0 bytes". 1536 is 1.5 KB yet expects
        // "2 KB", while 1.5 GB and 5·2^48 = 1.25 PB keep their decimals.
        assertEquals("0", ByteFormatter.formatBytes(-1));
        assertEquals("0 bytes", ByteFormatter.formatBytes(0));
        assertEquals("1023 bytes", ByteFormatter.formatBytes(1023));
        assertEquals("2 KB", ByteFormatter.formatBytes(1536));
        assertEquals("200 MB", ByteFormatter.formatBytes(200L * 1024 * 1024));
        assertEquals("1.5 GB", ByteFormatter.formatBytes(1610612736L));
        assertEquals("2 TB", ByteFormatter.formatBytes(2L << 40));
        assertEquals("1.25 PB", ByteFormatter.formatBytes(5L << 48));
        assertEquals("7 Eb", ByteFormatter.formatBytes(7L << 60));
    }
}
