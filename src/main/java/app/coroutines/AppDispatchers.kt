package app.coroutines

import kotlinx.coroutines.Dispatchers

/** The dispatchers the billing layer runs on. */
object AppDispatchers {
    fun background() = Dispatchers.Default
    fun io() = Dispatchers.IO
}
