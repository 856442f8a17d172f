package diy.nexushub.mobicast

import android.os.Build

import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.LinkedHashSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/* Finds the desktop on the local network and pairs with it using a PIN:
   probe candidate hosts by TCP on the pairing port, confirm them via /api/info,
   then post the PIN to /api/pair. */
object PinFind {
    private const val PORT = 8790
    private val http = OkHttpClient.Builder().connectTimeout(1500, TimeUnit.MILLISECONDS).readTimeout(4, TimeUnit.SECONDS).build()
    private val slow = http.newBuilder().readTimeout(55, TimeUnit.SECONDS).build()

    /** Called before each pairing request is sent. */
    var onAsking: () -> Unit = {}

    /** Site-local IPv4 addresses of interfaces that are up and not loopback. */
    private fun myIps(): List<Inet4Address> {
        return try {
            NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .filterIsInstance<Inet4Address>()
                .filter { it.isSiteLocalAddress }
        } catch (_: Exception) { emptyList() }
    }

    /** Candidates: host of the saved http(s) URL (if any), loopback, and our own /24 subnets. */
    fun screens(saved: String): List<String> {
        val cand = LinkedHashSet<String>()
        Regex("""^https?://([^/:]+)""").find(saved)?.let { cand.add(it.groupValues[1]) }
        cand.add("127.0.0.1")
        for (ip in myIps()) {
            val o = ip.address
            val pfx = "${o[0].toInt() and 255}.${o[1].toInt() and 255}.${o[2].toInt() and 255}."
            for (host in 1..254) cand.add("$pfx$host")   // full subnet sweep
        }
        val open = Executors.newFixedThreadPool(64).let { pool ->
            cand.map { ip -> pool.submit<String?> {
                try { Socket().use { it.connect(InetSocketAddress(ip, PORT), 350) }; ip }
                catch (_: Exception) { null }
            } }.mapNotNull { runCatching { it.get() }.getOrNull() }.also { pool.shutdownNow() }
        }
        // Keep only hosts whose /api/info reports this app.
        return open.filter { ip ->
            try {
                http.newCall(Request.Builder().url("http://$ip:$PORT/api/info").build())
                    .execute().use { r -> r.isSuccessful && JSONObject(r.body?.string() ?: "{}").optString("app") == "MobiCast" }
            } catch (_: Exception) { false }
        }
    }

    data class Found(val base: String, val token: String)

    /** Sends the PIN to each found host; blocks on the network, so call off the main thread. */
    fun pair(pin: String, saved: String): Found? {
        val body = JSONObject().put("code", pin).put("name", Build.MODEL).put("platform", "android").put("model", Build.MODEL).toString()
        for (ip in screens(saved)) {
            onAsking()
            try {
                val request = Request.Builder().url("http://$ip:$PORT/api/pair")
                    .post(body.toRequestBody("application/json".toMediaType())).build()
                slow.newCall(request).execute().use { r ->
                    if (r.isSuccessful) {
                        val token = JSONObject(r.body?.string() ?: "{}").optString("token")
                        if (token.isNotEmpty()) return Found("http://$ip:$PORT", token)
                    }
                }
            } catch (_: Exception) { /* skip this host */ }
        }
        return null
    }
}
