package gesture

import b1.f0_2
import b1.h0_2
import b1.n_2
import b1.o_2
import b1.p_2
import b1.r_2

/**
 * Waits for pointer presses and passes the pointer positions to a [LocationFilter]
 */
abstract class LocationFinder {
    companion object {
        /**
         * Suspends until a pointer event arrives whose changes all pass the pointer checks
         */
        private suspend fun awaitLocation(source: b1.b_2): n_2 {
            // Events that fail the checks are dropped; the loop only ends by returning a passing
            // event.
            while (true) {
                val n = source.p0(p_2.Main)

                if (r_2.b(n.b())) {
                    val change = n.c()

                    // Every change of the event has to pass both checks
                    if (change.all { h0_2.g(it.k(), h0_2.a.b()) && o_2.a(it) }) {
                        return n
                    }
                }
            }
        }

        /**
         * Repeatedly waits for a press, counts the clicks and lets [filter] handle the press and the drag after it
         */
        @JvmStatic
        suspend fun trackLocation(scope: f0_2, filter: LocationFilter) =
            s.b_2.c(scope) {
                // Created once, outside the loop, so click counts carry over from one press to the
                // next.
                val detector = DoubleClickDetector(viewConfiguration)
                var n = awaitLocation(this)
                while (true) {
                    // Every event reaches the detector before the isHandled check, so handled
                    // presses still count toward later clicks.
                    detector.onPointerEvent(n)
                    // Only the first change is used as the press location.
                    val location = n.c()[0]
                    if (isHandled(n)) {
                        if (filter.acceptsTap(location.f())) {
                            location.a()
                            s.a_2.e(this, location.e()) {
                                if (filter.matches(it.f())) {
                                    it.a()
                                }
                            }
                        }
                        // Handled events skip click classification entirely.
                        n = awaitLocation(this)
                        continue
                    }

                    val clickCount = detector.getClickCount()

                    // Any count other than 1 or 2, including 0, becomes MultiClick.
                    val classification = when (clickCount) {
                        1 -> ClickClassification.SingleClick
                        2 -> ClickClassification.DoubleClick
                        else -> ClickClassification.MultiClick
                    }
                    if (filter.acceptsClick(location.f(), classification)) {
                        location.a()
                        s.a_2.e(this, location.e()) {
                            if (filter.matchesClick(it.f(), classification)) {
                                it.a()
                            }
                        }
                    }

                    n = awaitLocation(this)
                }
            }

    }
}
