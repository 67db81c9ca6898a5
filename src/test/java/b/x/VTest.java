package b.x;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VTest {

    @Test
    public void sizeUnits() {
        assertEquals("512 B", v.a(512));
        assertEquals("1.5 KB", v.a(1536));
        assertEquals("1.0 MB", v.a(1024 * 1024));
        assertEquals("1.5 GB", v.a(1610612736L));
    }
}
