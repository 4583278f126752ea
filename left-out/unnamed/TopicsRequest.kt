/*
 * Value type whose equality and hash both use adsSdkName and shouldRecordObservation.
 */
package unnamed

class TopicsRequest(val adsSdkName: String, val shouldRecordObservation: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TopicsRequest) {
            return false
        }

        return (
            (adsSdkName == other.adsSdkName) &&
            (shouldRecordObservation == other.shouldRecordObservation)
        )
    }

    override fun hashCode(): Int {
        var hashCode = adsSdkName.hashCode()
        // 1231 and 1237 are the values java.lang.Boolean.hashCode returns, so a true flag yields
        // 31 * adsSdkName.hashCode() + 1231.
        hashCode = 31 * hashCode + (if (shouldRecordObservation) 1231 else 1237)
        return hashCode
    }

    override fun toString(): String {
        return "GetTopicsRequest: adsSdkName=$adsSdkName, shouldRecordObservation=$shouldRecordObservation"
    }
}
