/*
 * Rebuilds objects of several unrelated kinds from a Parcel using one Parcelable.Creator class,
 * where the integer type picks which kind to read. Each class's CREATOR is an instance with a
 * fixed type, as ActivityResult uses type 5, so createFromParcel and newArray must agree on every
 * number. Most branches read fields in exactly the order the matching writeToParcel writes them.
 * Branch 1 instead goes through the platform MediaDescription and moves the media URI it carries
 * in its extras into a MediaDescriptionCompat.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.versionedparcelable.ParcelImpl

/**
 * type is fixed per instance; 0 through 13 each name a class below, and any other value, negatives
 * included, yields ParcelImpl.
 */
class ParcelableFactory(@JvmField val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any? = when (type) {
        0 -> MediaBrowserCompat.MediaItem(parcel)
        // Returns null when the platform read gives null; otherwise the compat object keeps the
        // platform description in mDescriptionFwk.
        1 -> (MediaDescription.CREATOR.createFromParcel(parcel) as MediaDescription?)?.let { platformDescription ->
            val id = MediaDescriptionUtils.getMediaId(platformDescription)
            val title = MediaDescriptionUtils.getTitle(platformDescription)
            val subtitle = MediaDescriptionUtils.getSubtitle(platformDescription)
            val description = MediaDescriptionUtils.getDescription(platformDescription)
            val icon = MediaDescriptionUtils.getIconBitmap(platformDescription)
            val iconUri = MediaDescriptionUtils.getIconUri(platformDescription)
            val extras = MediaDescriptionUtils.getExtras(platformDescription)?.let { BundleUtils.unparcel(it) }
            // The media URI can travel inside the extras under this key, next to the platform
            // description's own fields.
            val mediaUri = extras?.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
            var bundle: Bundle? = extras
            if (mediaUri != null && bundle != null) {
                // A bundle holding only the URI and the null-bundle flag (size 2) stood for no
                // extras, so the result gets null; otherwise both helper keys are stripped, e.g.
                // {MEDIA_URI, "k"} becomes {"k"}.
                if (bundle.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && bundle.size() == 2) {
                    bundle = null
                } else {
                    bundle.remove("android.support.v4.media.description.MEDIA_URI")
                    bundle.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                }
            }
            // If the extras carried no URI, MediaUriUtils reads one from the platform description
            // instead.
            MediaDescriptionCompat(id, title, subtitle, description, icon, iconUri, bundle, mediaUri
                ?: MediaUriUtils.getMediaUri(platformDescription)).apply { mDescriptionFwk = platformDescription }
        }
        2 -> MediaMetadataCompat(parcel)
        3 -> RatingCompat(parcel.readInt(), parcel.readFloat())
        4 -> ParcelableHolder(parcel)
        5 -> ActivityResult(
            parcel.readInt(),
            if (parcel.readInt() != 0) Intent.CREATOR.createFromParcel(parcel) else null
        )
        6 -> IntentSenderRequest(
            parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
            parcel.readParcelable(Intent::class.java.classLoader),
            parcel.readInt(),
            parcel.readInt()
        )
        7 -> IntParcel().apply { value = parcel.readInt() }
        // Stored as one byte; any non-zero byte reads as true.
        8 -> BooleanParcel(parcel).apply { flag = parcel.readByte() != 0.toByte() }
        9 -> IntValueParcel(parcel).apply { value = parcel.readInt() }
        10 -> TwoIntFlagParcel().apply {
            first = parcel.readInt()
            second = parcel.readInt()
            // These booleans are stored as ints, and only exactly 1 reads as true.
            flag = parcel.readInt() == 1
        }
        11 -> IntArrayParcel().apply {
            first = parcel.readInt()
            second = parcel.readInt()
            flag = parcel.readInt() == 1
            val size = parcel.readInt()
            // A size of 0 or less leaves values unassigned and reads no ints; a size of 3
            // allocates three slots and reads three ints.
            if (size > 0) {
                values = IntArray(size)
                parcel.readIntArray(values!!)
            }
        }
        12 -> ListParcel().apply {
            first = parcel.readInt()
            second = parcel.readInt()
            // Each array is preceded by its length, and the length field is kept even when no
            // array is read.
            firstArraySize = parcel.readInt()
            if (firstArraySize > 0) {
                firstArray = IntArray(firstArraySize)
                parcel.readIntArray(firstArray!!)
            }
            secondArraySize = parcel.readInt()
            if (secondArraySize > 0) {
                secondArray = IntArray(secondArraySize)
                parcel.readIntArray(secondArray!!)
            }
            firstFlag = parcel.readInt() == 1
            secondFlag = parcel.readInt() == 1
            thirdFlag = parcel.readInt() == 1
            // The list is read with IntArrayParcel's class loader to resolve its element classes.
            items = parcel.readArrayList(IntArrayParcel::class.java.classLoader)
        }
        13 -> ParcelState(parcel)
        else -> ParcelImpl(parcel)
    }

    /**
     * Each type must map to the same class createFromParcel builds; the array is filled with
     * nulls.
     */
    override fun newArray(size: Int): Array<out Any?> = when (type) {
        0 -> arrayOfNulls<MediaBrowserCompat.MediaItem>(size)
        1 -> arrayOfNulls<MediaDescriptionCompat>(size)
        2 -> arrayOfNulls<MediaMetadataCompat>(size)
        3 -> arrayOfNulls<RatingCompat>(size)
        4 -> arrayOfNulls<ParcelableHolder>(size)
        5 -> arrayOfNulls<ActivityResult>(size)
        6 -> arrayOfNulls<IntentSenderRequest>(size)
        7 -> arrayOfNulls<IntParcel>(size)
        8 -> arrayOfNulls<BooleanParcel>(size)
        9 -> arrayOfNulls<IntValueParcel>(size)
        10 -> arrayOfNulls<TwoIntFlagParcel>(size)
        11 -> arrayOfNulls<IntArrayParcel>(size)
        12 -> arrayOfNulls<ListParcel>(size)
        13 -> arrayOfNulls<ParcelState>(size)
        else -> arrayOfNulls<ParcelImpl>(size)
    }
}
