/*
 * Calls loadRecords with a null argument and returns its result unchanged.
 */
package unnamed

suspend fun DownloadRepository.resumeLoadRecords(): Any? {
        return loadRecords(null)
}
