/*
 * Selects which buttons a message dialog shows.
 */
package style

/** How MessageDialog answers: POPUP has only a close button, NORMAL asks with OK and Cancel. */
enum class PopupStyle {
    POPUP,
    NORMAL
}
