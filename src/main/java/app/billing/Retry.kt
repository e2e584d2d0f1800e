package app.billing

import app.iap.exceptions.BaseException
import app.iap.log.BillingLogger
import kotlinx.coroutines.delay

/**
 * Retries a previously failed call according to the given retry policy.
 * An exception is thrown if retry didn't succeed after all attempts.
 * If the thrown exception is a BaseException and says the call is not retryable then retry stops.
 */
suspend fun <T> retry(
    retryPolicy: RetryPolicy, action: suspend () -> T
): T {
    var delayMs = retryPolicy.initialDelayMs
    // A non-positive maxTries fails here with IllegalStateException before the action ever runs.
    check(retryPolicy.maxTries > 0) { "MaxTries must be > 0" }

    repeat(retryPolicy.maxTries) { tryNumber ->

        val displayedTryNumber = tryNumber + 1;

        try {
            BillingLogger.verbose("------ retry: Attempt: $displayedTryNumber START")

            val result = action()

            BillingLogger.verbose("------ retry: Attempt: $displayedTryNumber END with SUCCESS")

            return result
        } catch (e: Throwable) {

            BillingLogger.error("------ retry: Attempt: $displayedTryNumber END with FAIL, e = $e")

            // A throwable that is not a BaseException fails the cast, and that counts as
            // retryable.
            val isRetryable = try {
                (e as BaseException).isRetryable
            } catch (e: Exception) {
                // If the raised exception is not a BaseException we retry.
                true
            }

            // The last attempt rethrows the original exception unwrapped, so callers see the real
            // cause.
            if ((displayedTryNumber >= retryPolicy.maxTries) || !isRetryable) {
                throw e
            }

            BillingLogger.verbose("------ retry: Trying again in : $delayMs ms")

            delay(delayMs)

            // The wait grows geometrically: initial 500 ms with multiplier 2 gives waits of 500,
            // 1000 and 2000 ms.
            delayMs *= retryPolicy.backoffMultiplier
        }
    }

    // Reached only if the loop ends without returning or throwing, which the last-attempt check
    // prevents.
    throw BaseException(
        "Retry failed after ${retryPolicy.maxTries} attempts!"
    )
}
