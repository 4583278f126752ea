/*
 * Holds an activity's result code and optional result Intent and writes them to a Parcel in the
 * order ParcelableFactory type 5 reads back: code, a 0/1 presence int, then the Intent.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ActivityResult(val resultCode: Int, val data: Intent?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val value = data
        dest.writeInt(resultCode)
        dest.writeInt(if (value == null) 0 else 1)
        value?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<ActivityResult> = ParcelableFactory(5) as Parcelable.Creator<ActivityResult>
    }

    override fun toString(): String = "ActivityResult{resultCode=" +
        when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        } + ", data=" + data + '}'
}
