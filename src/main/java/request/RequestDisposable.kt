/*
 * A disposable handle for a request that keeps the request's target as a property.
 */
package request

import java.util.UUID
import target.RequestTarget

internal class RequestDisposable(
    requestId: UUID,
    val target: RequestTarget<*>,
) : Disposable
