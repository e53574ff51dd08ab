/*
 * Lets the user pick one of three in-app donation products and pay for it through Google Play
 * Billing. onCreate connects the billing client, and once setup succeeds, setupInventory fetches
 * the product details, puts the prices on the radio buttons and reveals the choice controls.
 * onDonate launches the purchase flow for the checked product. The result arrives in
 * onPurchasesUpdated, which consumes completed purchases so they can be bought again, and
 * onConsumeResponse then shows thanks. Error dialogs close the activity when dismissed.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import ru.zaltanix.breviary.databinding.ActivityDonateBinding
import ru.zaltanix.breviary.util.HomeCompatActivity

class DonateActivity : HomeCompatActivity(), PurchasesUpdatedListener, ConsumeResponseListener {
    /**
     * Product ids. Their index is shared with skuDetails and radioButtons, so the order must match
     * radio0, radio1 and radio2.
     */
    private val skuArray = arrayOf("donate_1", "donate_2", "donate_5")
    /**
     * Filled by setupInventory as details arrive. A slot stays null if the store returns no
     * details for that id, and onDonate then refuses that choice.
     */
    private val skuDetails: Array<SkuDetails?> = arrayOfNulls(skuArray.size)
    private val radioButtons: Array<RadioButton?> = arrayOfNulls(skuArray.size)
    private lateinit var billingClient: BillingClient
    private  lateinit var binding: ActivityDonateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDonateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        radioButtons[0] = findViewById(R.id.radio0)
        radioButtons[1] = findViewById(R.id.radio1)
        radioButtons[2] = findViewById(R.id.radio2)
        binding.btnDonate.setOnClickListener { onDonate() }
        binding.btnCancel.setOnClickListener { finish() }
        // Pending purchases are enabled, so onPurchasesUpdated can receive PENDING purchases and
        // report them with pendingMsg.
        billingClient = BillingClient.newBuilder(this).
            setListener(this).
            enablePendingPurchases().build()
        // The connection is asynchronous. onDonate depends on setupInventory having filled
        // skuDetails, and otherwise shows the error dialog.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    setupInventory()
                } else errMsg(billingResult)
            }

            // A dropped connection is not retried. The user gets the connection error dialog, and
            // closing it finishes the activity.
            override fun onBillingServiceDisconnected() {
                errMsg(txt(R.string.donate_check_connection))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection opened in onCreate.
        billingClient.endConnection()
    }

    private fun txt(id: Int): String = resources.getString(id)

    private fun onDonate() {
        // A null slot means the details for that product were not loaded. errMsg with null falls
        // back to the connection message.
        val skuId = skuDetails[checkedRadioId] ?: run {
            errMsg(null as String?) // the cast selects the String overload
            return
        }
        // Hides the choice controls while the purchase runs. Nothing here calls waitScreen(false)
        // again, so the outcome is reported only through the dialogs.
        waitScreen(true)
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuId).build()
        val result = billingClient.launchBillingFlow(this, flowParams)
        // A non-OK launch result shows an error at once. An OK result means the outcome will
        // arrive later in onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) errMsg(result)
    }

    /**
     * Any non-OK code, including a user cancel, shows the error dialog.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            // Keeps the pending dialog to a single showing when several purchases are pending.
            var pendingShown = false
            for (purchase in purchases) {
                // Only completed, unacknowledged purchases are consumed. Each consume reports back
                // separately through onConsumeResponse, so several purchases can each open a
                // thanks dialog.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    && !purchase.isAcknowledged) {
                    consumePurchase(purchase)
                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING
                    && !pendingShown) {
                    pendingMsg()
                    pendingShown = true
                }
            }
        } else errMsg(billingResult)
    }

    /**
     * Called back by consumeAsync for each consumed purchase. The token is not used.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            thanksMsg() else errMsg(billingResult)
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // This activity is passed as the listener, so the result arrives in onConsumeResponse.
        billingClient.consumeAsync(consumeParams, this)
    }

    /**
     * Index of the first checked radio button. If none is checked, it falls back to 0, the first
     * product.
     */
    private val checkedRadioId: Int
        get() {
            for (i in radioButtons.indices)
                if (radioButtons[i]?.isChecked == true) return i
            return 0
        }

    /**
     * Uses the library's debug message as the dialog text. If that message is blank, the String
     * overload substitutes the connection message.
     */
    private fun errMsg(result: BillingResult) {
        errMsg(result.debugMessage)
    }

    private fun errMsg(err: String?) {
        // Billing callbacks may arrive after the activity is destroyed, and no dialog is shown
        // then.
        if (isDestroyed) return
        val msg = if (err.isNullOrBlank()) {
            txt(R.string.donate_check_connection)
        } else err
        // Closing the dialog finishes the activity, so any error ends the donation screen.
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setTitle(R.string.txt_error)
            .setIcon(R.drawable.ic_error)
            .setNegativeButton(R.string.txt_close) { _, _ -> finish() }
            .create().show()
    }

    private fun thanksMsg() {
        if (isDestroyed) return
        AlertDialog.Builder(this)
            .setMessage(R.string.donate_thanks)
            .setTitle(R.string.txt_thanks)
            .setNegativeButton(R.string.txt_close) { _, _ -> finish() }
            .create().show()
    }

    private fun pendingMsg() {
        // Pending purchases get the thanks title with a pending message. They are not consumed
        // here.
        if (isDestroyed) return
        AlertDialog.Builder(this)
            .setMessage(R.string.donate_pending)
            .setTitle(R.string.txt_thanks)
            .setNegativeButton(R.string.txt_close) { _, _ -> finish() }
            .create().show()
    }

    // While waiting, only the progress bar is shown; otherwise the choice controls
    private fun waitScreen(enable: Boolean) {
        val text = findViewById<TextView>(R.id.text_view)
        val vis: Int
        if (enable) {
            text.setText(R.string.txt_wait)
            vis = View.GONE
            findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            text.setText(R.string.donate_choose)
            vis = View.VISIBLE
            findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }
        findViewById<View>(R.id.radio_group).visibility = vis
        findViewById<View>(R.id.btn_donate).visibility = vis
        findViewById<View>(R.id.btn_cancel).visibility = vis
    }

    /**
     * Queries in-app details for all three ids at once. Each returned entry is placed by its id
     * rather than by its list position.
     */
    private fun setupInventory() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuArray.asList())
            .setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null) {
                for (i in skuDetailsList.indices) {
                    // Ids not in skuArray give -1 and are skipped.
                    val skuId = getSkuId(skuDetailsList[i].sku)
                    if (skuId >= 0) {
                        skuDetails[skuId] = skuDetailsList[i]
                        // The radio label becomes the store's formatted price string.
                        radioButtons[skuId]?.text = skuDetails[skuId]?.price
                    }
                }
                // The controls are revealed even if some products were missing. Choosing one of
                // those then hits the null check in onDonate.
                waitScreen(false)
            } else errMsg(billingResult)
        }
    }

    /**
     * Linear lookup of a product id in skuArray, returning -1 when absent.
     */
    private fun getSkuId(sku: String): Int {
        for (i in skuArray.indices)
            if (skuArray[i] == sku) return i
        return -1
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
