/*
 * Starts the manager's sync with the web trigger request and returns nothing.
 */
package unnamed

suspend fun runSettingsSync(settings: MeasurementFuturesImpl, request: WebTriggerRequest) {
        settings.manager.sync(request)
}
