/*
 * Checks that NumberChecker throws NullPointerException only for a null argument to
 * requireNonNegative. Its other calls and FloatPairSink's calls return without throwing, even for
 * NaN, negative or null arguments.
 */
package app.metrics;

import static org.junit.Assert.assertThrows;

import java.util.Random;

import org.junit.Test;

public class MetricsTest {

    @Test
    public void nullIsRejectedAndOtherCallsReturn() {
        NumberChecker checker = new NumberChecker(new Random());
        assertThrows(NullPointerException.class, () -> checker.requireNonNegative(null));
        checker.requireNonNegative(-1f);
        checker.signOfFloat(Float.NaN);
        checker.consumeDouble(1.5);
        checker.consumeDoubleBox(null);
        FloatPairSink sink = new FloatPairSink(new Random());
        sink.record(1f, null);
        sink.discard(2f, 3f);
    }
}
