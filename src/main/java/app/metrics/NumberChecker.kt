package app.metrics

import java.util.Random

class NumberChecker (random: Random) {

  fun consumeDouble(value: Double) {
  }

  /**
   * Null input throws NullPointerException at the !! check.
   */
  fun requireNonNegative(value: Float?) {
    // The clamped value is computed but not used.
    if (value!! < 0f) 0f else value
  }

  fun consumeDoubleBox(value: Double?) {
  }

  fun signOfFloat(value: Float) {
    // The sign is computed but not used.
    if (value < 0f) {
      -1
    } else if (value == 0f) {
      0
    } else {
      // NaN fails both comparisons and lands here.
      1
    }
  }

}
