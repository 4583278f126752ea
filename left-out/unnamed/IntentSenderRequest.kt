/*
 * Carries an IntentSender, an optional fill-in Intent, and a flag mask with its values across a
 * Parcel; writeToParcel writes them in that order, and the reader in CREATOR must follow the same
 * order field by field.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagMask: Int,
    val flagValues: Int
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(intentSender, flags)
        parcel.writeParcelable(fillInIntent, flags)
        parcel.writeInt(flagMask)
        parcel.writeInt(flagValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest?> = ParcelableFactory(6)
    }
}
