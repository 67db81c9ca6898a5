/*
 * Pins the output of StorageInfo.formatSize. Sizes below 1024 print as a whole number with B.
 * Larger sizes are divided by 1024 once per unit and printed with one decimal; for example,
 * 1610612736 is 1.5 × 1024³, which prints as 1.5 GB.
 */
package b.x;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {

    @Test
    public void sizeUnits() {
        assertEquals("512 B", StorageInfo.formatSize(512));
        assertEquals("1.5 KB", StorageInfo.formatSize(1536));
        assertEquals("1.0 MB", StorageInfo.formatSize(1024 * 1024));
        assertEquals("1.5 GB", StorageInfo.formatSize(1610612736L));
    }
}
