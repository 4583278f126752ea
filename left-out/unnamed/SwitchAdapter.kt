/*
 * One class serves as many small callbacks, and each interface method chooses its behaviour by
 * switching on the kind given at construction. The same kind means different things in different
 * methods: kind 0 selects AC-3 extractors in createExtractors but track-selector parameters in
 * fromBundle. The generic apply handles cursors and errors for a transport event store, and kind
 * 21 passes a new SwitchAdapter(23) along to read the query's rows. Any kind a when does not list
 * falls to its else branch.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Editable
import android.util.Base64
import android.view.View
import androidx.media3.common.Bundleable
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.ts.Ac3Extractor
import androidx.media3.extractor.ts.Ac4Extractor
import androidx.media3.extractor.ts.AdtsExtractor
import androidx.media3.extractor.ts.PsExtractor
import androidx.media3.extractor.ts.TsExtractor
import androidx.media3.extractor.wav.WavExtractor
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.PreferenceUtils
import com.app.chromux.R
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent

class SwitchAdapter(val kind: Int) :
        ExtractorsFactory,
        xP,
        yo,
        FC, XP,
        JI,
        ShapeAppearanceModel.CornerSizeUnaryOperator,
        TextInputLayout.LengthCounter,
        Gt,
        RE,
        LibraryVersionComponent.VersionExtractor<Any?>,
        Bundleable.Creator<Bundleable> {

    /**
     * Kinds 27 and 28 pick their own FirebaseCommonRegistrar helper and every other kind uses d; o
     * must be a Context or the cast throws ClassCastException.
     */
    override fun extract(o: Any?): String {
        return when (kind) {
            27 -> FirebaseCommonRegistrar.c(o as Context)
            28 -> FirebaseCommonRegistrar.b(o as Context)
            else -> FirebaseCommonRegistrar.d(o as Context)
        }
    }

    /**
     * Kind 0 rebuilds DefaultTrackSelector.Parameters and any other kind rebuilds a
     * SelectionOverride from the same bundle.
     */
    override fun fromBundle(bundle: Bundle): Bundleable {
        return when (kind) {
            0 -> DefaultTrackSelector.Parameters.fromBundle(bundle)
            else -> DefaultTrackSelector.SelectionOverride.fromBundle(bundle)
        }
    }

    override fun countLength(editable: Editable): Int {
        return TextInputLayout.b(editable)
    }

    override fun apply(size: CornerSize): CornerSize {
        return MaskableFrameLayout.a(size)
    }

    /**
     * Kinds 0 to 4 map in order to the AC-3, AC-4, ADTS, PS and TS extractor classes, and every
     * other kind uses WavExtractor.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (kind) {
            0 -> Ac3Extractor.a()
            1 -> Ac4Extractor.a()
            2 -> AdtsExtractor.a()
            3 -> PsExtractor.a()
            4 -> TsExtractor.a()
            else -> WavExtractor.a()
        }
    }

    override fun a(e: Exception) {}

    override fun onApplyWindowInsets(
            v: View,
            insets: AV
    ): AV {
        // Keeps the controls clear of the system bars
        val bars = insets.a.f(7)

        // Only the top inset pads top_bar and only the bottom inset pads bottom_controls; the
        // other three paddings are copied from v, the root view, not from each child.
        v.findViewById<View>(R.id.top_bar)?.setPadding(
                v.paddingLeft,
                bars.b,
                v.paddingRight,
                v.paddingBottom
        )

        v.findViewById<View>(R.id.bottom_controls)?.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                bars.d
        )
        return insets
    }

    /**
     * Kinds 16 and 17 never return a value; they throw with o as the cause.
     */
    override fun apply(o: Any?): Any? {
        return when (kind) {
            11 -> WorkSpec.a(o as List<Nothing>)
            12 -> PreferenceUtils.a(o as Long?)
            16 -> throw SynchronizationException(
                    "Timed out while trying to acquire the lock.",
                    o as Throwable?
            )
            17 -> throw SynchronizationException(
                    "Timed out while trying to open db.",
                    o as Throwable?
            )
            // Reads column 0 of the next row as a long, or gives 0 when no row is left; kind 22
            // does the same but gives null.
            18 -> if ((o as Cursor).moveToNext()) o.getLong(0) else 0L
            19 -> (o as Cursor).moveToNext()
            20 -> (o as Cursor).count > 0
            21 -> {
                // DISTINCT keeps a context that has several events to a single row; the cursor
                // goes to LI.g with a kind-23 adapter, whose case reads these columns by position.
                LI.g(
                        (o as SQLiteDatabase).rawQuery(
                                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                                emptyArray<String>()
                        ),
                        SwitchAdapter(23)
                ) as List<*>
            }
            22 -> {
                val cursor = o as Cursor
                if (cursor.moveToNext()) cursor.getLong(0) else null
            }
            23 -> {
                val cursor = o as Cursor
                val list = ArrayList<Any?>()
                // Columns 1, 2 and 3 are read by position, matching backend_name, priority and
                // extras in the kind-21 query; _id in column 0 is not read.
                while (cursor.moveToNext()) {
                    val builder = I8.a()
                    builder.A(cursor.getString(1))
                    builder.C(eF.b(cursor.getInt(2)))
                    val blob = cursor.getString(3)
                    // extras is stored as Base64 text, flag 0 is Base64.DEFAULT, and a null column
                    // leaves m null.
                    builder.m = if (blob == null) null else Base64.decode(
                            blob,
                            0
                    )
                    list.add(builder.n())
                }
                list
            }
            else -> {
                // Joins the column-0 blobs of all rows in row order: blobs of 3 and 5 bytes give
                // an 8-byte array with the second starting at offset 3. Two passes are needed
                // because the total size is known only after every row is read.
                val cursor = o as Cursor
                val blobs = ArrayList<ByteArray>()
                var totalSize = 0
                while (cursor.moveToNext()) {
                    val bytes: ByteArray = cursor.getBlob(0)
                    blobs.add(bytes)
                    totalSize += bytes.size
                }
                val result = ByteArray(totalSize)
                var offset = 0
                for (i in 0 until blobs.size) {
                    val bytes: ByteArray = blobs[i]
                    System.arraycopy(bytes, 0, result, offset, bytes.size)
                    offset += bytes.size
                }
                result
            }
        }
    }
}
