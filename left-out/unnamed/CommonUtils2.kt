/*
 * Standalone helpers that share no state and don't call one another, except the FIPS pair, which
 * reads FipsConfig.enabled on every call.
 */
package unnamed

import android.graphics.Color
import android.os.Parcel
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzfk
import com.google.android.gms.internal.ads.zzhat
import kotlin.reflect.KClass

fun <T : BaseViewModel> createViewModel(us: ViewModelFactory, modelClass: KClass<T>, extras: MutableExtras): T {
    return us.create(modelClass.java, extras)
}

/**
 * Returns true when FIPS is off in FipsConfig. Otherwise, for any i other than 1 it returns true
 * only if Conscrypt reports a BoringSSL FIPS build, and for i equal to 1 it returns false.
 */
fun isFipsEnforced(i: Int): Boolean {
    if (i != 1) {
        return checkBoringSslFips(i)
    }
    return isFipsDisabled(i)
}

fun isFipsDisabled(i: Int): Boolean {
    return !FipsConfig.enabled.get()
}

fun checkBoringSslFips(i: Int): Boolean {
    var z = false
    if (FipsConfig.enabled.get()) {
        var isBoringSslFIPSBuild = false
        // Conscrypt is looked up by reflection, so a missing class or method is logged and yields
        // false rather than throwing.
        try {
            isBoringSslFIPSBuild = Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean
            z = isBoringSslFIPSBuild
        } catch (e: Exception) {
            FipsConfig.logger.info("Conscrypt is not available or does not support checking for FIPS build.")
            return z
        }
        if (!z) {
            return z
        }
    }
    return true
}

fun computeFieldSize(i: Int, i1: Int, i2: Int): Int {
    return zzhat.zzD(i) + i1 + i2
}

fun unwrapObjectWrapper(parcel: Parcel): IObjectWrapper {
    val asInterface: IObjectWrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    // The binder is read before the parcel is recycled, and the caller must not use the parcel
    // afterwards.
    parcel.recycle()
    return asInterface
}

fun <T> UByteArray.applyToUByte(i: Int, function: (UByte) -> T): T {
    return function.invoke(this[i])
}

fun <T> UIntArray.applyToUInt(i: Int, function: (UInt) -> T): T {
    return function.invoke(this[i])
}

fun <T> ULongArray.applyToULong(i: Int, function: (ULong) -> T): T {
    return function.invoke(this[i])
}

fun <T> UShortArray.applyToUShort(i: Int, function: (UShort) -> T): T {
    return function.invoke(this[i])
}

fun appendWithSeparator(sb: StringBuilder, str: String, separator: Char): String {
    sb.append(str)
    sb.append(separator)
    // Returns the whole builder content, not just the new part: a builder holding "a," given "b"
    // and ',' returns "a,b,".
    return sb.toString()
}

fun concatStrings(s: String, s1: String, s2: String, s3: String, s4: String): StringBuilder {
    return StringBuilder(s).append(s1).append(s2).append(s3).append(s4)
}

fun noop() {

}

fun putColor(i: Int, i1: Int, i2: Int, map: HashMap<String, Int>, key: String) {
    // Color.rgb sets full alpha, so (255, 0, 0) stores opaque red, and an existing key is
    // overwritten.
    map[key] = Color.rgb(i, i1, i2)
}

fun reportFormatted(s: String, i: Int, s1: String) {
    zzfk.zzf(s1, StringBuilder(s).append(i).toString())
}

fun reportConcatenated(s: String, s1: String, s2: String) {
    // The text is s1 followed by s, so s = "b" and s1 = "a" pass "ab".
    zzfk.zzf(s2, s1 + s)
}
