/*
 * Starts the manager's sync with a null argument and returns nothing.
 */
package unnamed

suspend fun runSettingsSync(settings: MeasurementFuturesImpl) {
        settings.manager.sync(null)
}
