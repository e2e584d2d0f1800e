/*
 * Billing error types, all derived from BaseException, so a catch of BaseException covers each of
 * them. retry() decides by isRetryable, which every class here inherits as true except
 * IrrecoverableException, which returns false.
 */
package app.iap.exceptions

/**
 * Base of the billing errors; retry() reads isRetryable to decide whether another attempt may help.
 */
open class BaseException(message: String? = null) : Exception(message) {
    open val isRetryable: Boolean get() = true
}

class ConnectionException(message: String) : BaseException(message)

/**
 * Built without a message, so its message is null.
 */
class ServiceDisconnectedException : BaseException()

class RecoverableException(message: String) : BaseException(message)

class IrrecoverableException(message: String) : BaseException(message) {
    override val isRetryable: Boolean get() = false
}

class ItemNotOwnedException(message: String) : BaseException(message)

class UnknownBillingException(message: String) : BaseException(message)

/**
 * Sealed, so a when over a FetchProductException can list ProductNotFound and QueryFailed without
 * an else branch.
 */
sealed class FetchProductException(message: String) : BaseException(message) {
    class ProductNotFound(productId: String) : FetchProductException("Product not found: $productId")
    class QueryFailed(message: String) : FetchProductException(message)
}

sealed class PurchaseException(message: String) : BaseException(message) {
    class UpdateFailed(message: String) : PurchaseException(message)
    class LaunchFailed(message: String) : PurchaseException(message)
}

/**
 * Open rather than sealed, so a when over it needs an else; its QueryFailed is a different class
 * from FetchProductException.QueryFailed.
 */
open class PurchaseStateException(message: String) : BaseException(message) {
    class QueryFailed(message: String) : PurchaseStateException(message)
    class NetworkError(message: String) : PurchaseStateException(message)
}
