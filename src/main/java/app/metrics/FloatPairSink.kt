/*
 * Accepts pairs of a float and an optional float; both methods return without acting on them.
 */
package app.metrics

import java.util.Random

class FloatPairSink (random: Random) {
  fun discard(first: Float, second: Float?) {
  }

  fun record(first: Float, second: Float?) {
  }

}
