/*
 * Checks pairing against the loopback PairServer on its fixed port 8790, started with PIN 4821.
 * The right PIN returns the base URL and a token; a wrong PIN returns null.
 */
package diy.nexushub.mobicast

import desktop.PairServer
import java.net.Inet4Address
import java.net.NetworkInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinFindTest {
    @Test
    fun pairsWithTheRightPinOnly() {
        // PinFind sweeps the /24 of every up, site-local interface: stop before any traffic leaves loopback.
        val lan = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.filter { it is Inet4Address && it.isSiteLocalAddress }
        assertTrue("site-local addresses: $lan", lan.isEmpty())
        val server = PairServer.start("4821")
        try {
            var asked = 0
            // onAsking must fire exactly once, for the one successful pair.
            PinFind.onAsking = { asked++ }
            val found = PinFind.pair("4821", "http://localhost:8790")!!
            assertEquals("http://localhost:8790", found.base)
            assertTrue(found.token.isNotEmpty())
            assertEquals(1, asked)
            assertNull(PinFind.pair("1111", "http://localhost:8790"))
        } finally {
            // Stops with no delay, which frees port 8790.
            server.stop(0)
        }
    }
}
