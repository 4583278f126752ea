/*
 * Drives the secure vault through MainActivity: first-use PIN and question setup, unlocking, PIN
 * values stored in older forms, PIN reset through the security answer, hiding media, and listing,
 * opening, restoring and deleting hidden files. setUp installs the keystore and startup providers
 * before any activity starts. Tests then either go through the home menu and its dialogs or call
 * SecureVaultManager directly to prepare state. Dialogs are answered by filling their EditTexts in
 * view-tree order and pressing a button, and the nested ContentProvider answers the single media
 * row that the hide test looks up.
 */
package com.app.chromux

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.app.chromux.utils.SecureVaultManager
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import standin.AndroidKeyStoreStandIn
import standin.LocalInternet
import unnamed.MediaItem

@RunWith(RobolectricTestRunner::class)
class VaultTest {

    @Before
    fun setUp() {
        LocalInternet.start()
        // The manifest's androidx.startup provider (WorkManager), which Robolectric does not install
        installStartupProvider()
        AndroidKeyStoreStandIn.install() // the device's keystore provider, registered before the app runs
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 5000 ms, idling the main looper with a 20 ms sleep between checks. On
     * timeout it returns quietly and leaves the failure to the caller's assertion; the last idle
     * drains whatever the finished work posted.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        idle()
    }

    /**
     * setup runs create, start and resume, and the idle then runs whatever they posted.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().also { idle() }

    private fun start() = launch().get()

    private fun openVaultFromMenu(a: MainActivity) {
        a.showHomeMenu(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_menu_vault).performClick(); idle()
    }

    /** Types into the latest dialog's text fields in order, then presses the given button. */
    private fun answer(button: Int, vararg texts: String) {
        val d = ShadowDialog.getLatestDialog()
        val fields = mutableListOf<EditText>()
        // Walks the dialog's view tree depth-first, so fields line up with texts in layout order;
        // extra texts make fields[i] throw.
        fun collect(v: View) { if (v is EditText) fields += v else if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i)) }
        collect(d.window!!.decorView)
        texts.forEachIndexed { i, t -> fields[i].setText(t) }
        d.findViewById<View>(button).performClick(); idle()
    }

    private fun shown(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun vaultFiles(a: MainActivity) = File(a.filesDir, "secure_vault").listFiles().orEmpty().toList()

    @get:Rule
    val tmp = TemporaryFolder()

    private fun media(name: String, bytes: ByteArray) = tmp.newFile(name).apply { writeBytes(bytes) }

    @Test
    fun firstUseSetsPinAndQuestionThenOpensVault() {
        val a = start()
        openVaultFromMenu(a)
        // The first dialog takes the new PIN, and the second takes the question and its answer.
        answer(android.R.id.button1, "1234")
        answer(android.R.id.button1, "First pet", "Rex")

        val prefs = a.getSharedPreferences("ChromuxVault", Context.MODE_PRIVATE)
        assertEquals("First pet", prefs.getString("sec_q", null))
        // Each is kept as its own random salt and a PBKDF2 hash
        assertTrue(prefs.getString("vault_pin", "")!!.matches(Regex("[0-9a-f]{32}:[0-9a-f]{64}")))
        assertTrue(prefs.getString("sec_a", "")!!.matches(Regex("[0-9a-f]{32}:[0-9a-f]{64}")))
        // The PIN and the answer must get different salts.
        assertNotEquals(prefs.getString("vault_pin", "")!!.substringBefore(':'), prefs.getString("sec_a", "")!!.substringBefore(':'))
        assertTrue(shown(a) is VaultFragment)
    }

    @Test
    fun unlockNeedsTheRightPin() {
        val a = start()
        SecureVaultManager.setupPin(a, "1234")
        openVaultFromMenu(a)
        answer(android.R.id.button1, "4321")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        // A wrong PIN leaves the vault closed, but the menu can be tried again right away.
        assertFalse(shown(a) is VaultFragment)

        openVaultFromMenu(a)
        answer(android.R.id.button1, "1234")
        assertTrue(shown(a) is VaultFragment)
    }

    @Test
    fun pinKeptByOlderVersionsStillUnlocksAndIsRehashed() {
        val a = start()
        val prefs = a.getSharedPreferences("ChromuxVault", Context.MODE_PRIVATE)
        // The PIN is stored in plain form, without salt or hash.
        prefs.edit().putString("vault_pin", "1234").commit()
        openVaultFromMenu(a)
        answer(android.R.id.button1, "1234")

        assertTrue(shown(a) is VaultFragment)
        // A successful unlock replaces the plain value with the salt:hash form, and the PIN still
        // verifies afterwards.
        assertTrue(prefs.getString("vault_pin", "")!!.matches(Regex("[0-9a-f]{32}:[0-9a-f]{64}")))
        assertTrue(SecureVaultManager.verifyPin(a, "1234"))

        // The device-salted SHA-256 that older versions stored
        val deviceSalted = MessageDigest.getInstance("SHA-256").apply { update("chromux_vault_salt_${Build.SERIAL}".toByteArray()) }
            .digest("1234".toByteArray()).joinToString("") { "%02x".format(it) }
        // The device-salted hex digest must verify as well and is likewise rewritten to salt:hash.
        prefs.edit().putString("vault_pin", deviceSalted).commit()
        assertTrue(SecureVaultManager.verifyPin(a, "1234"))
        assertTrue(prefs.getString("vault_pin", "")!!.matches(Regex("[0-9a-f]{32}:[0-9a-f]{64}")))
    }

    @Test
    fun forgottenPinIsResetAfterTheSecurityAnswer() {
        val a = start()
        SecureVaultManager.setupPin(a, "1234")
        SecureVaultManager.setupSecurity(a, "First pet", "Rex")
        openVaultFromMenu(a)
        // The neutral button of the unlock dialog leads to the security question, with no text
        // entered.
        answer(android.R.id.button3)
        // The padded, lower-case "  rex " must match "Rex", so the answer check ignores
        // surrounding spaces and letter case.
        answer(android.R.id.button1, "  rex ")
        // The new PIN 5678 opens the vault and replaces 1234.
        answer(android.R.id.button1, "5678")

        assertTrue(shown(a) is VaultFragment)
        assertTrue(SecureVaultManager.verifyPin(a, "5678"))
        assertFalse(SecureVaultManager.verifyPin(a, "1234"))
    }

    @Test
    fun longPressHidesMediaEncryptedAndDeletesTheOriginal() {
        // 5000 bytes cycling through 0..250, so any stretch of plain data left in the vault file
        // would match.
        val bytes = ByteArray(5000) { (it % 251).toByte() }
        val original = media("clip.mp4", bytes)
        MediaStoreStandIn.file = original
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        ShadowEnvironment.addExternalDir(tmp.newFolder("sdcard").path)
        val a = start()
        shadowOf(a.application).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        SecureVaultManager.setupPin(a, "1234")
        a.openRootFragment(R.id.nav_media); idle()
        val mediaFragment = shown(a) as MediaFragment
        // Row id 7 is the only one for which the provider returns a _data path.
        val uri = "content://media/external/video/media/7"
        // Reading the content URI yields the original bytes, which the hide operation encrypts.
        shadowOf(a.contentResolver).registerInputStream(Uri.parse(uri), bytes.inputStream())

        mediaFragment.showHideConfirmation(MediaItem("7", "clip.mp4", "", "video", uri, uri, null, null, false))
        answer(android.R.id.button1)
        // The hide runs through the looper and may finish later, so this waits until the original
        // file is deleted.
        waitUntil { !original.exists() }

        assertFalse(original.exists())
        val hidden = vaultFiles(a).single()
        assertEquals("clip.mp4.enc", hidden.name)
        // The vault file is expected to be 16 + 5008 = 5024 bytes long.
        assertEquals(16 + 5008, hidden.length())
        // The stored bytes must differ from the plain data, so the content is not stored in the
        // clear.
        assertFalse(hidden.readBytes().copyOfRange(16, 5016).contentEquals(bytes))
        val meta = a.getSharedPreferences("vault_meta", Context.MODE_PRIVATE)
        // Metadata is keyed by the vault file name plus _name and _path; the path is what a
        // restore writes back to.
        assertEquals("clip.mp4", meta.getString("clip.mp4.enc_name", null))
        assertEquals(original.path, meta.getString("clip.mp4.enc_path", null))
    }

    @Test
    fun vaultListsByCategoryAndOpensDecryptedCopyInPlayer() {
        val controller = launch()
        val a = controller.get()
        val clip = ByteArray(3000) { (it * 7).toByte() }
        // Both files are hidden without an original path.
        SecureVaultManager.hideFile(a, Uri.fromFile(media("clip.mp4", clip)), "clip.mp4")
        SecureVaultManager.hideFile(a, Uri.fromFile(media("song.mp3", ByteArray(100))), "song.mp3")
        a.openFragment(VaultFragment()); idle()
        val list = a.findViewById<RecyclerView>(R.id.recycler_vault)
        assertEquals(2, list.adapter!!.itemCount)

        // The videos chip narrows the list from 2 items to the single .mp4.
        a.findViewById<View>(R.id.chip_videos).performClick(); idle()
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(a).nextStartedActivity
        assertEquals(AdvancedVideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals("video", started.getStringExtra("media_type"))
        assertEquals("clip.mp4", started.getStringExtra("video_title"))
        // video_path is a file URI pointing at a decrypted copy whose bytes must equal the clip.
        val temp = File(Uri.parse(started.getStringExtra("video_path")).path!!)
        assertTrue(clip.contentEquals(temp.readBytes()))

        // The player reads the copy while the vault is stopped; returning to the vault removes it
        controller.pause().stop(); idle()
        assertTrue(temp.exists())
        controller.start(); idle()
        assertFalse(temp.exists())
    }

    @Test
    fun longPressRestoresToOriginalFolderOrDeletesForGood() {
        val a = start()
        val notes = media("notes.txt", "secret notes".toByteArray())
        // notes.txt is hidden with its original path, and that file is deleted next, so a restore
        // has to recreate it there.
        SecureVaultManager.hideFile(a, Uri.fromFile(notes), "notes.txt", notes.path)
        SecureVaultManager.hideFile(a, Uri.fromFile(media("clip.mp4", ByteArray(10))), "clip.mp4")
        notes.delete()
        a.openFragment(VaultFragment()); idle()
        val list = a.findViewById<RecyclerView>(R.id.recycler_vault)

        fun longPress(title: String) {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { it.findViewById<android.widget.TextView>(R.id.txt_name).text == title }.performLongClick()
            idle()
        }
        longPress("notes.txt")
        // Item 0 of the long-press menu restores the file, writing the decrypted text back to its
        // old path and removing it from the vault.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0); idle()
        assertEquals("secret notes", notes.readText())
        assertEquals(listOf("clip.mp4.enc"), vaultFiles(a).map { it.name })

        longPress("clip.mp4")
        // Item 1 deletes the file for good, after the confirmation below; its metadata entries
        // must go too, which leaves vault_meta empty.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1); idle()
        answer(android.R.id.button1)
        assertTrue(vaultFiles(a).isEmpty())
        assertTrue(a.getSharedPreferences("vault_meta", Context.MODE_PRIVATE).all.isEmpty())
        // Once the last file is gone, the list shows its empty text.
        assertEquals("Vault is empty", a.findViewById<android.widget.TextView>(R.id.empty_text).text)
    }

    /** Stand-in for the device's MediaStore provider: media row 7 has its "_data" in [file]. */
    class MediaStoreStandIn : ContentProvider() {
        /**
         * Shared across instances and set by the test before the provider is queried; the !! in
         * query throws if it was never set.
         */
        companion object { var file: File? = null }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf("_data")
            return MatrixCursor(columns).apply {
                // An empty cursor is returned unless the URI ends in 7 and the projection is
                // exactly ["_data"].
                if (uri.lastPathSegment == "7" && columns.contentEquals(arrayOf("_data"))) addRow(arrayOf(file!!.path))
            }
        }
        override fun getType(uri: Uri) = "video/mp4"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
