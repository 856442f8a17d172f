package diy.nexushub.mobicast

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.UUID

// Google Play unlock. Buying the one-time `mobicast_pro` in-app product yields a
// purchase token that is persisted locally as `playProToken`.
object ProStore {
    const val PRODUCT_ID = "mobicast_pro"

    // Stored purchase token, "" when the product isn't owned.
    fun token(c: Context): String = prefsOf(c).getString("playProToken", "") ?: ""

    // Stable per-install id, generated once and persisted.
    fun installId(c: Context): String {
        val p = prefsOf(c)
        // The first call writes a new random UUID and later calls return it. The in-memory prefs
        // hold the value at once, even though apply() writes to disk later.
        p.getString("installId", null)?.let { return it }
        return UUID.randomUUID().toString().also { p.edit().putString("installId", it).apply() }
    }
    /**
     * The owner replaces this. It runs only when the stored token actually changes.
     */
    var onChanged: () -> Unit = {}

    private var appCtx: Context? = null
    private var client: BillingClient? = null
    private var details: ProductDetails? = null
    private val main = Handler(Looper.getMainLooper())

    private fun prefsOf(c: Context): SharedPreferences =
        c.getSharedPreferences("mobicast", Context.MODE_PRIVATE)

    // Localized price string from Play, or null until the product details are loaded.
    val price: String? get() = details?.oneTimePurchaseOfferDetails?.formattedPrice

    // Connects to Play Billing and, on every (re)connect, re-checks owned purchases
    // and reloads the product details.
    fun init(ctx: Context) {
        appCtx = ctx.applicationContext
        // appCtx is refreshed before this guard so save() has a context even when a client already
        // exists. The early return stops a second connection from starting while one is live.
        if (client != null) return
        val bc = BillingClient.newBuilder(ctx.applicationContext)
            .setListener { r, list ->
                if (r.responseCode == BillingClient.BillingResponseCode.OK) list?.forEach { handle(it) }
            }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        client = bc
        bc.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                // Re-derive entitlement from Google every time we (re)connect.
                bc.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                ) { r, list ->
                    if (r.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
                    val owned = list.firstOrNull {
                        it.products.contains(PRODUCT_ID) &&
                            it.purchaseState == Purchase.PurchaseState.PURCHASED
                    }
                    // Only the first PURCHASED entry for PRODUCT_ID counts. A purchase that is
                    // still pending clears the stored token until Play reports it as PURCHASED.
                    if (owned != null) handle(owned) else save("") // not owned → clear the token
                }
                bc.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build()
                        )
                    ).build()
                ) { r, res ->
                    if (r.responseCode == BillingClient.BillingResponseCode.OK) details = res.productDetailsList.firstOrNull()
                }
            }
            override fun onBillingServiceDisconnected() { client = null } // next init() reconnects
        })
    }

    private fun save(t: String) {
        val c = appCtx ?: return
        if (token(c) == t) return                // no change → no notification
        prefsOf(c).edit().putString("playProToken", t).apply()
        // Posting to the main looper makes onChanged run on the main thread, whatever thread the
        // Billing callback used.
        main.post { onChanged() }
    }

    private fun handle(p: Purchase) {
        // The purchase listener can deliver several purchases. Only PURCHASED entries of
        // PRODUCT_ID are saved, so a pending one changes nothing.
        if (!p.products.contains(PRODUCT_ID)) return
        if (p.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (!p.isAcknowledged) { // acknowledge so Play keeps the purchase
            client?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.purchaseToken).build()
            ) { }
        }
        save(p.purchaseToken)
    }

    // Launch Google Play's buy sheet for the product. Returns a user-facing error,
    // or null when the flow started (the result arrives on the BillingClient listener above).
    fun buy(activity: Activity): String? {
        if (client == null) init(activity)
        // init() only starts the connection. details loads after a successful setup, so a buy
        // right after the first init() returns this message.
        val pd = details ?: return "Google Play isn't ready. Check you're signed in to the Play Store and try again."
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd).build())
            ).build()
        val r = client?.launchBillingFlow(activity, params)
        // A null result counts as a failure. That happens when the client was dropped on
        // disconnect.
        return if (r?.responseCode == BillingClient.BillingResponseCode.OK) null else "Google Play couldn't start the purchase."
    }
}
