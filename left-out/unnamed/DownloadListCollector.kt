/*
 * Sits between an upstream flow and its collector and rewrites each emitted value according to a
 * mode chosen at construction. Mode 0 expects a DataStoreState and passes on its held value, and
 * other modes expect a list of DownloadEntity and emit the records made by
 * DownloadRepository.toRecord.
 */
package unnamed

import com.app.chromux.download.DownloadEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transforms each value before passing it downstream: mode 0 unwraps a data store state,
 * any other mode converts download entities to records.
 */
class MappingCollector(
    private val downstream: FlowCollector<Any?>,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // A value that is not a DataStoreState fails the cast with ClassCastException.
                // Exception and failure states end the flow by throwing their stored error.
                val data = when (val state = value as DataStoreState) {
                    is ExceptionState -> throw state.error
                    is FailureState -> throw state.error
                    is DataState -> state.value
                    is InvalidState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                downstream.emit(data)
            }
            else -> {
                // Because of erasure, only the List cast is checked here, and each element is cast
                // only when map hands it to toRecord.
                @Suppress("UNCHECKED_CAST")
                val list = (value as List<DownloadEntity>).map { entity ->
                    DownloadRepository.toRecord(entity)
                }
                downstream.emit(list)
            }
        }
    }
}
