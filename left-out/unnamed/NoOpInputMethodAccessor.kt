/*
 * Answers every query with nothing: no served object, no served view, and a clear request reports
 * false without touching the InputMethodManager.
 */
package unnamed

import android.view.View
import android.view.inputmethod.InputMethodManager

object NoOpInputMethodAccessor : InputMethodAccessor() {
        override fun getServedObject(imm: InputMethodManager): Any? = null
        override fun getServedView(imm: InputMethodManager): View? = null
        override fun clearNextServedView(imm: InputMethodManager): Boolean = false
    }
