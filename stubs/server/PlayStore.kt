// Stand-in for the Play Store's billing service on a device, which Robolectric does not have: the
// service that the real billing library binds to (action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). Without
// it the library reports billing as unavailable. Only a test's own call installs it; it never sells.
package server

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import com.google.android.gms.internal.play_billing.zzaa
import com.google.android.gms.internal.play_billing.zzac
import com.google.android.gms.internal.play_billing.zzae
import com.google.android.gms.internal.play_billing.zzag
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzak
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzap
import com.google.android.gms.internal.play_billing.zzy
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * A store that knows the prices of some in-app products (store product id to formatted price),
 * says the reader owns nothing, and answers every purchase with BILLING_UNAVAILABLE, so nothing
 * is ever paid. It speaks the billing library 7.1.1's in-process service interface
 * ([zzan], the library's obfuscated name of the store's billing service): isBillingSupported
 * (zzy), getPurchasesExtraParams (zzj), getSkuDetailsExtraParams (zzl), getBuyIntentExtraParams
 * (zzg); every other call is answered as unavailable.
 */
class PlayStore private constructor(private val prices: Map<String, String>) : Binder(), zzan {

    /** The store product ids the reader tried to buy, in order. */
    val purchaseRequests = mutableListOf<String>()

    init {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService")
    }

    companion object {
        private const val OK = 0
        private const val BILLING_UNAVAILABLE = 3

        /** Puts the store on the device of [app]; the app's billing client connects to it. */
        fun install(app: Application, prices: Map<String, String>): PlayStore {
            val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
            val packageManager = shadowOf(app.packageManager)
            packageManager.addServiceIfNotPresent(component)
            packageManager.addIntentFilterForService(
                component,
                IntentFilter("com.android.vending.billing.InAppBillingService.BIND"),
            )
            return PlayStore(prices).also { shadowOf(app).setComponentNameAndServiceForBindService(component, it) }
        }

        private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }
    }

    override fun asBinder() = this

    /** isBillingSupported: every API level and product type is. */
    override fun zzy(apiVersion: Int, packageName: String?, type: String?) = OK

    /** getPurchasesExtraParams: the reader owns nothing. */
    override fun zzj(apiVersion: Int, packageName: String?, type: String?, token: String?, extras: Bundle?) =
        answer(OK).apply {
            putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf())
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf())
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", arrayListOf())
        }

    /** getSkuDetailsExtraParams: the details of the asked in-app products whose price is known. */
    override fun zzl(apiVersion: Int, packageName: String?, type: String?, skus: Bundle, extras: Bundle?): Bundle {
        val details = skus.getStringArrayList("ITEM_ID_LIST").orEmpty()
            .filter { type == "inapp" && it in prices }
            .map { id ->
                JSONObject()
                    .put("productId", id)
                    .put("type", "inapp")
                    .put("title", id)
                    .put("name", id)
                    .put("description", "")
                    .put("oneTimePurchaseOfferDetails", JSONObject().put("formattedPrice", prices[id]))
                    .toString()
            }
        return answer(OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(details)) }
    }

    /** getBuyIntentExtraParams: no purchase can be made here. */
    override fun zzg(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?, extras: Bundle?): Bundle {
        purchaseRequests += sku.orEmpty()
        return answer(BILLING_UNAVAILABLE)
    }

    override fun zza(apiVersion: Int, packageName: String?, type: String?) = BILLING_UNAVAILABLE
    override fun zzc(apiVersion: Int, packageName: String?, type: String?, extras: Bundle?) = BILLING_UNAVAILABLE
    override fun zzd(apiVersion: Int, packageName: String?, type: String?, extras: Bundle?) = answer(BILLING_UNAVAILABLE)
    override fun zze(apiVersion: Int, packageName: String?, type: String?, extras: Bundle?) = answer(BILLING_UNAVAILABLE)
    override fun zzf(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?) =
        answer(BILLING_UNAVAILABLE)
    override fun zzh(apiVersion: Int, packageName: String?, token: String?, type: String?, extras: Bundle?) =
        answer(BILLING_UNAVAILABLE)
    override fun zzi(apiVersion: Int, packageName: String?, type: String?, token: String?) = answer(BILLING_UNAVAILABLE)
    override fun zzk(apiVersion: Int, packageName: String?, type: String?, skus: Bundle?) = answer(BILLING_UNAVAILABLE)
    override fun zzm(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzy?) = Unit
    override fun zzn(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzaa?) = Unit
    override fun zzo(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzac?) = Unit
    override fun zzp(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzae?) = Unit
    override fun zzq(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzag?) = Unit
    override fun zzr(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzai?) = Unit
    override fun zzs(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzak?) = Unit
    override fun zzt(apiVersion: Int, packageName: String?, extras: Bundle?, callback: zzap?) = Unit
}
