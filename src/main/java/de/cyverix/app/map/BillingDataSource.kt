/*
 * Keeps one state flow per SKU for "bought" and one for store details, created lazily on first
 * request and shared by every later caller. Connecting starts at construction; once setup
 * succeeds, details are queried for the SKUs known at that moment and existing purchases are read
 * back. Store callbacks write into the flows, so readers see prices, titles and purchase state
 * appear as the answers arrive.
 */
package de.cyverix.app.map

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import java.util.concurrent.ConcurrentHashMap

/**
 * The in-app products on Play Billing: their store details and whether they are bought. Until the
 * store answers, nothing is bought and no price or title is known.
 */
class BillingDataSource(application: Application) : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Purchase updates from the store arrive in onPurchasesUpdated because this object is the
     * listener.
     */
    private val billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
    /**
     * Values only ever become true here; no code path sets a flow back to false.
     */
    private val purchased = ConcurrentHashMap<String, MutableStateFlow<Boolean>>()
    private val skuDetails = ConcurrentHashMap<String, MutableStateFlow<SkuDetails?>>()

    init {
        // Runs after both maps exist, since properties initialise in declaration order and the
        // setup callback reads them.
        billingClient.startConnection(this)
    }

    /**
     * Repeat calls for the same SKU return the same flow, so all observers share one state.
     */
    private fun purchasedFlow(sku: String) = purchased.getOrPut(sku) { MutableStateFlow(false) }

    private fun detailsFlow(sku: String) = skuDetails.getOrPut(sku) { MutableStateFlow(null) }

    /**
     * False for null, empty or whitespace-only strings; nothing is checked against the store.
     */
    fun isValidSku(sku: String?): Boolean = !sku.isNullOrBlank()

    fun isPurchased(sku: String): Flow<Boolean> = purchasedFlow(sku)

    /**
     * Emits nothing until the details arrive, because the null initial value is filtered out.
     */
    fun getSkuPrice(sku: String): Flow<String> = detailsFlow(sku).filterNotNull().map { it.price }

    fun getSkuTitle(sku: String): Flow<String> = detailsFlow(sku).filterNotNull().map { it.title }

    /** Opens the store's purchase dialog; false while the product's details are unknown. */
    fun launchBillingFlow(activity: Activity, sku: String): Boolean {
        // Reading the details flow also registers the SKU for the details query made at setup.
        val details = detailsFlow(sku).value ?: return false
        val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
        // True means the store accepted the launch request, not that anything was bought.
        return billingClient.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // Only SKUs whose details flow already exists are queried, that is, those passed to
        // getSkuPrice, getSkuTitle or launchBillingFlow before setup finished.
        val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuDetails.keys.toList()).build()
        // Each returned entry is written to its SKU's flow; a null list changes nothing.
        billingClient.querySkuDetailsAsync(params) { _, details -> details?.forEach { detailsFlow(it.sku).value = it } }
        // Purchases already owned are fed through the same handler as live updates.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { queryResult, purchases -> onPurchasesUpdated(queryResult, purchases) }
    }

    /**
     * Every flow keeps its current value and no new connection is started here.
     */
    override fun onBillingServiceDisconnected() {
        // Nothing is marked bought without the store.
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // Pending or other states are skipped; a purchase covering several SKUs marks each one as
        // bought.
        purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ?.forEach { purchase -> purchase.skus.forEach { purchasedFlow(it).value = true } }
    }
}
