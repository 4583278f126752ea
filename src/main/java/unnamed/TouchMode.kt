/*
 * What the current touch gesture on a ZoomableImageView does: nothing, or drag (pan).
 */
package unnamed

enum class TouchMode {
    NONE,
    DRAG
}
