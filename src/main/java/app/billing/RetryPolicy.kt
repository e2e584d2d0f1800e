package app.billing

/** How often retry() tries a call and how long it waits between the attempts. */
data class RetryPolicy(val maxTries: Int, val initialDelayMs: Long, val backoffMultiplier: Long) {
    companion object {
        val SIMPLE = RetryPolicy(maxTries = 3, initialDelayMs = 500, backoffMultiplier = 1)
        val EXPONENTIAL = RetryPolicy(maxTries = 4, initialDelayMs = 500, backoffMultiplier = 2)
    }
}
