/*
 * Private browsing window, started by the home menu, the search overlay's "incognito" pill and the
 * overflow menu. It first shows IncognitoHomeFragment in incognito_fragment_container; a search
 * there replaces it with a WebFragment created as incognito (no DOM storage or cache, no
 * third-party cookies, no history). The page's WebView is kept in TabWebViewRegistry under this
 * window's own tab id and destroyed when the window finishes. Back goes through BackPressCallback
 * mode 3: back in the page while it can, otherwise the window closes.
 */
package com.app.chromux

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.app.chromux.databinding.ActivityIncognitoBinding
import com.app.chromux.databinding.FragmentIncognitoHomeBinding
import unnamed.BackPressCallback
import unnamed.TabWebViewRegistry

class IncognitoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIncognitoBinding

    /**
     * Kept across recreation, so the WebFragment restored by the fragment manager finds its
     * WebView again.
     */
    private lateinit var incognitoTabId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        incognitoTabId = savedInstanceState?.getString(KEY_TAB_ID) ?: "incognito_${System.currentTimeMillis()}"

        val root = layoutInflater.inflate(R.layout.activity_incognito, null)
        binding = ActivityIncognitoBinding.bind(root)
        setContentView(root)

        findViewById<ImageButton>(R.id.btn_close_incognito)?.setOnClickListener { finish() }
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 3))

        // A recreated window keeps the fragment the manager restored
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, IncognitoHomeFragment())
                .commit()
        }
    }

    /**
     * Opens the typed text in a private page. WebFragment.loadUrl turns text that is not a URL
     * into a search with the chosen engine. Blank text is ignored.
     */
    fun openPrivatePage(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        supportFragmentManager.beginTransaction()
            .replace(
                binding.fragmentContainer.id,
                WebFragment.newInstance(text, incognitoTabId, isIncognito = true, isFromSearch = true)
            )
            .commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TAB_ID, incognitoTabId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real close drops the private page; a configuration change keeps it
        if (isFinishing) TabWebViewRegistry.release(incognitoTabId)
    }

    companion object {
        private const val KEY_TAB_ID = "incognito_tab_id"
    }
}

/**
 * The private window's start page: a search field (et_search_private) whose search, go, done or
 * enter key opens the text in a private page.
 */
class IncognitoHomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_incognito_home, container, false)
        FragmentIncognitoHomeBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.et_search_private)?.setOnEditorActionListener { v, actionId, event ->
            val isSubmit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (isSubmit) (activity as? IncognitoActivity)?.openPrivatePage(v.text.toString())
            isSubmit
        }
    }
}
