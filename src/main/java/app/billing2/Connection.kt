/*
 * Connects a BillingClient to the billing service by turning its callback-based startConnection
 * into a suspending call, and wraps that call in the shared retry helper. connectInternal suspends
 * until the listener reports either a finished setup or a disconnect. It resumes normally only on
 * an OK response code and with an exception otherwise. connectWithRetry runs the attempts on the
 * IO dispatcher, so a failed attempt makes retry call connect again, which starts a fresh
 * connection. connectionStateName turns the client's integer state into text for the log lines.
 */
package app.billing2

import app.billing.RetryPolicy
import app.billing.retry
import app.iap.exceptions.ConnectionException
import app.iap.exceptions.ServiceDisconnectedException
import app.iap.log.BillingLogger
import app.iap.log.BillingMessagesKt.debugMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ConnectionState.CLOSED
import com.android.billingclient.api.BillingClient.ConnectionState.CONNECTED
import com.android.billingclient.api.BillingClient.ConnectionState.CONNECTING
import com.android.billingclient.api.BillingClient.ConnectionState.DISCONNECTED
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Makes a connection call to Google billing API.
 * Throws if the setup fails or the service disconnects, returns normally (with no return value) on success.
 */
suspend fun connect(billingClient: BillingClient) = connectInternal(billingClient)

/**
 * The listener can fire more than once, for example a disconnect after setup has already
 * succeeded, so each callback checks isActive before resuming, because resuming a continuation
 * twice throws IllegalStateException.
 */
private suspend fun connectInternal(billingClient: BillingClient) = suspendCancellableCoroutine<Unit> { continuation ->
    BillingLogger.debug("------ connect(): START")
    BillingLogger.verbose("--------- connect(): initial state = ${billingClient.connectionStateName()}")
    billingClient.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            BillingLogger.verbose("--------- connect(): onBillingSetupFinished, status = $billingResult")
            BillingLogger.verbose("--------- connect(): current state = ${billingClient.connectionStateName()}")
            if (billingResult.responseCode == BillingResponseCode.OK) {
                BillingLogger.debug("------ connect(): END with SUCCESS")
                if (continuation.isActive) continuation.resume(Unit)
                else BillingLogger.error(
                    "connect() already resumed!")
            } else {
                // A failed setup resumes with ConnectionException. Any reconnect happens when
                // retry calls connect again.
                BillingLogger.warning("--------- connect(): Reconnecting, current state = ${billingClient.connectionStateName()}")
                val message = debugMessage(billingResult)
                val exception = ConnectionException(message)
                if (continuation.isActive) continuation.resumeWithException(exception)
                else BillingLogger.error("connect() already resumed! Cause = $billingResult")
            }
        }

        // A disconnect during setup fails the pending attempt; once connect has returned, a later
        // disconnect is only logged here.
        override fun onBillingServiceDisconnected() {
            BillingLogger.error("------ connect(): onBillingServiceDisconnected, current state = ${billingClient.connectionStateName()}")
            val exception = ServiceDisconnectedException()
            if (continuation.isActive) continuation.resumeWithException(exception)
            else BillingLogger.error("connect() already resumed! Cause: onBillingServiceDisconnected")
        }
    })
}

/**
 * With an initialDelayMs of 100, a backoffMultiplier of 2 and three tries that all fail, retry
 * waits 100 ms, then 200 ms, and then rethrows the third exception; exceptions that are not
 * BaseException are always treated as retryable.
 */
suspend fun connectWithRetry(billingClient: BillingClient, retryPolicy: RetryPolicy = RetryPolicy.SIMPLE) {
    withContext(Dispatchers.IO) { retry(retryPolicy, { connect(billingClient) }) }
}

/**
 * Values outside the four named states map to UNKNOWN, so the log lines still print a name for any
 * state this when does not list.
 */
fun BillingClient.connectionStateName(): String = when (connectionState) {
    DISCONNECTED -> "DISCONNECTED"
    CONNECTING -> "CONNECTING"
    CONNECTED -> "CONNECTED"
    CLOSED -> "CLOSED"
    else -> "UNKNOWN"
}
