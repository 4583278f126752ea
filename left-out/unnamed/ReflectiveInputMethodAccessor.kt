/*
 * Reads and clears InputMethodManager state through three Field handles supplied at construction,
 * turning access failures into null or false instead of exceptions.
 */
package unnamed

import android.view.View
import android.view.inputmethod.InputMethodManager

import java.lang.reflect.Field

/**
 * The fields must belong to the InputMethodManager class; otherwise Field.get and set throw
 * IllegalArgumentException, which is not caught here.
 */
class ReflectiveInputMethodAccessor(
        private val hField: Field,
        private val servedViewField: Field,
        private val nextServedViewField: Field
    ) : InputMethodAccessor() {

        override fun getServedObject(imm: InputMethodManager): Any? {
            return try {
                hField.get(imm)
            } catch (_: IllegalAccessException) {
                null
            }
        }

        override fun getServedView(imm: InputMethodManager): View? {
            return try {
                servedViewField.get(imm) as View?
            } catch (_: IllegalAccessException) {
                null
            } catch (_: ClassCastException) {
                null
            }
        }

        override fun clearNextServedView(imm: InputMethodManager): Boolean {
            return try {
                nextServedViewField.set(imm, null)
                // True means the field now holds null; a denied access returns false and leaves
                // the field unchanged.
                true
            } catch (_: IllegalAccessException) {
                false
            }
        }
    }
