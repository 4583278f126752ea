/*
 * Takes the source's manager and returns the result of its loadSettings call.
 */
package unnamed

class SettingsLoadAction(
    val source: MeasurementFuturesImpl
) {
    suspend fun run(): Any? {
        val manager: MeasurementManagerWrapper = source.manager
        return manager.loadSettings()
    }
}
