/*
 * Wraps a layer's full invalidation as a postable no-argument function.
 */
package app.timebar

internal class InvalidateAction(private val layer: TimeBarLayer) : () -> Unit {
    override fun invoke() {
        layer.invalidateAll()
    }
}
