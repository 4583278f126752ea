/*
 * Shows the files kept by SecureVaultManager as a list that can be filtered by category, opens
 * them in AdvancedVideoPlayerActivity, and offers to restore or permanently delete them. The
 * category in currentCategory controls both the chip highlight in updateChipUI and the extension
 * filter in loadFiles, which builds a new VaultAdapter on every change. Encrypted entries are
 * decrypted to temp files only when opened. Those temp files are cleared when the view is created
 * and again in onStart. Every chip click, restore and delete ends with loadFiles, so the list
 * matches the vault's current contents.
 */
package com.app.chromux

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.databinding.FragmentVaultBinding
import com.app.chromux.utils.SecureVaultManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File

class VaultFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every later access goes through ?. so
     * callbacks that arrive after the view is gone leave the UI untouched.
     */
    private var binding: FragmentVaultBinding? = null
    /**
     * Must equal one of the chip labels used in setupCategoryChips; "All" skips filtering
     * entirely, and an unmatched label would keep every file through the else branch in loadFiles
     * while highlighting no chip.
     */
    private var currentCategory = "All"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVaultBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Handle State Restoration Safely
        if (savedInstanceState != null) {
            // Restored before the chips are styled and the files loaded below, so a recreated
            // screen keeps its filter; the key must match the one written in onSaveInstanceState.
            savedInstanceState.getString("currentCategory")?.let { currentCategory = it }
        }

        binding?.btnBack?.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // Clean decrypted temp files on start
        SecureVaultManager.cleanupTempFiles(requireContext())
        // Listeners first, then the highlight, then the list; all three read currentCategory,
        // which has already been restored at this point.
        setupCategoryChips()
        updateChipUI()
        loadFiles()
    }

    override fun onResume() {
        super.onResume()
        // Masks uiMode down to the night bits and compares them with UI_MODE_NIGHT_YES; doing this
        // in onResume means a theme change is picked up each time the fragment returns to the
        // foreground.
        val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNightMode)
    }

    private fun applyThemeStyling(isNightMode: Boolean) {
        val context = requireContext()
        
        val primaryTextColor = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)
        val bgResId = if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        
        (binding?.root as? ConstraintLayout)?.setBackgroundResource(bgResId)
        
        // Header
        val header = binding?.header
        // Header children are fetched by position, so this relies on the back button being child 0
        // and the title child 1; the safe casts leave them unstyled if the layout order differs.
        val btnBack = header?.getChildAt(0) as? ImageButton
        val titleView = header?.getChildAt(1) as? TextView
        
        btnBack?.imageTintList = android.content.res.ColorStateList.valueOf(if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary))
        titleView?.setTextColor(primaryTextColor)
        
        binding?.emptyText?.setTextColor(if (isNightMode) android.graphics.Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary))
        
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    override fun onStart() {
        super.onStart()
        // Remove decrypted temp files when returning to the vault
        context?.let { SecureVaultManager.cleanupTempFiles(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentCategory", currentCategory)
    }

    private fun setupCategoryChips() {
        // Maps each label to its chip; the labels are the exact strings compared in updateChipUI
        // and loadFiles, and updateChipUI builds the same map again.
        val chips = mapOf(
            "All" to binding?.chipAll,
            "Videos" to binding?.chipVideos,
            "Photos" to binding?.chipPhotos,
            "Music" to binding?.chipMusic,
            "Other" to binding?.chipOther
        )

        chips.forEach { (label, view) ->
            view?.setOnClickListener {
                // Sets the category, restyles all chips and reloads the list in that order, so the
                // highlight and the list contents always agree.
                currentCategory = label
                updateChipUI()
                loadFiles()
            }
        }
    }

    private fun updateChipUI() {
        val chips = mapOf(
            "All" to binding?.chipAll,
            "Videos" to binding?.chipVideos,
            "Photos" to binding?.chipPhotos,
            "Music" to binding?.chipMusic,
            "Other" to binding?.chipOther
        )

        // The chip whose label matches gets the active background and every other chip is reset,
        // which is how the previous selection loses its highlight.
        chips.forEach { (label, view) ->
            if (label == currentCategory) {
                view?.setBackgroundResource(R.drawable.bg_glass_active)
                view?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            } else {
                view?.setBackgroundResource(R.drawable.bg_glass_shortcut)
                view?.setTextColor(android.graphics.Color.parseColor("#B3FFFFFF"))
            }
        }
    }

    private fun loadFiles() {
        val context = requireContext()
        // Filtering uses the original name from SecureVaultManager rather than the stored file
        // name, since a stored name can end in .enc.
        val files = SecureVaultManager.getHiddenFiles(context).let { list ->
            if (currentCategory == "All") list
            else list.filter { file ->
                val name = SecureVaultManager.getOriginalName(context, file.name)
                // substringAfterLast returns the whole string when there is no dot, so a name like
                // "README" yields "readme" and lands in Other.
                val ext = name.substringAfterLast(".").lowercase()
                // Other is the complement of the three lists, so each file falls into exactly one
                // non-All category; a new extension must be added to its own list and to Other's.
                when (currentCategory) {
                    "Photos" -> ext in listOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "svg")
                    "Videos" -> ext in listOf("mp4", "mkv", "webm", "avi", "mov", "3gp", "ts", "flv")
                    "Music" -> ext in listOf("mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "m4b")
                    "Other" -> ext !in listOf("mp4", "mkv", "webm", "avi", "mov", "3gp", "ts", "flv", "jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "svg", "mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "m4b")
                    else -> true
                }
            }
        }
        
        if (files.isEmpty()) {
            // The list and the empty-state layout are toggled together so only one of them is
            // visible at a time.
            binding?.root?.findViewById<View>(R.id.empty_state_layout)?.visibility = View.VISIBLE
            binding?.recyclerVault?.visibility = View.GONE
            // For example, the Music category gives "No Music found".
            binding?.emptyText?.text = if (currentCategory == "All") "Vault is empty" else "No $currentCategory found"
        } else {
            binding?.root?.findViewById<View>(R.id.empty_state_layout)?.visibility = View.GONE
            binding?.recyclerVault?.visibility = View.VISIBLE
            // A new layout manager and adapter are installed on every load, so the scroll position
            // resets after filtering, restoring or deleting.
            binding?.recyclerVault?.layoutManager = LinearLayoutManager(context)
            binding?.recyclerVault?.adapter = VaultAdapter(
                files,
                onClick = { openFile(it) },
                onLongClick = { showOptionsDialog(it) }
            )
        }
    }

    fun openFile(file: File) {
        // Action: Open Internal
        val fileToPlay = if (file.name.endsWith(".enc")) {
            SecureVaultManager.getDecryptedTempFile(requireContext(), file)
        } else {
            file
        }

        // A null result from decryption and a missing file both lead to the "not found or locked"
        // toast.
        if (fileToPlay != null && fileToPlay.exists()) {
            val displayName = SecureVaultManager.getOriginalName(requireContext(), file.name)
            // The type comes from the original name, while the path passed on is the decrypted
            // copy; photo, video and music all open the same activity and differ only in
            // media_type.
            val ext = displayName.substringAfterLast(".").lowercase()
            if (ext in listOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "svg")) {
                val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java).apply {
                    putExtra("video_path", Uri.fromFile(fileToPlay).toString())
                    putExtra("video_title", displayName)
                    putExtra("media_type", "photo")
                }
                startActivity(intent)
            } else if (ext in listOf("mp4", "mkv", "webm", "avi", "mov", "3gp", "ts", "flv")) {
                val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java).apply {
                    putExtra("video_path", Uri.fromFile(fileToPlay).toString())
                    putExtra("video_title", displayName)
                    putExtra("media_type", "video")
                }
                startActivity(intent)
            } else if (ext in listOf("mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "m4b")) {
                val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java).apply {
                    putExtra("video_path", Uri.fromFile(fileToPlay).toString())
                    putExtra("video_title", displayName)
                    putExtra("media_type", "music")
                }
                startActivity(intent)
            } else {
                Toast.makeText(context, "Secure format not supported in internal player", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "File not found or locked", Toast.LENGTH_SHORT).show()
        }
    }

    fun showOptionsDialog(file: File) {
        val displayName = SecureVaultManager.getOriginalName(requireContext(), file.name)
        // The order of this array matters: in the handler below, index 0 restores and index 1
        // deletes.
        val options = arrayOf("Unhide (Restore)", "Delete Permanently")
        AlertDialog.Builder(requireContext())
            .setTitle(displayName)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        // A non-empty string counts as success and is shown as the toast message;
                        // an empty string means the restore failed, and the list is not reloaded.
                        val result = SecureVaultManager.unhideFile(requireContext(), file)
                        if (result.isNotEmpty()) {
                            Toast.makeText(context, result, Toast.LENGTH_LONG).show()
                            loadFiles()
                        } else {
                            Toast.makeText(context, "Failed to restore", Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        // Deletion runs only from this confirmation's positive button; Cancel has
                        // no listener and just dismisses the dialog.
                        AlertDialog.Builder(requireContext())
                            .setTitle("Delete?")
                            .setMessage("Irreversible action.")
                            .setPositiveButton("Delete") { _, _ ->
                                SecureVaultManager.deleteWithMetadata(requireContext(), file)
                                loadFiles()
                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
                }
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view tree, while the fragment object itself may stay
        // alive on the back stack.
        binding = null
    }

    /**
     * Holds the fixed list snapshot passed in by loadFiles; vault changes are shown by building a
     * new adapter, not by updating this one.
     */
    inner class VaultAdapter(
        private val files: List<File>,
        private val onClick: (File) -> Unit,
        private val onLongClick: (File) -> Unit
    ) : RecyclerView.Adapter<VaultAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vault_file, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val file = files[position]
            val context = holder.itemView.context
            val displayName = SecureVaultManager.getOriginalName(context, file.name)
            holder.title.text = displayName
            
            // Sizes use powers of 1024, with whole KB below 1 MB: 1536 bytes shows "1 KB",
            // anything under 1024 shows "0 KB", and 5242880 shows "5.0 MB".
            val size = file.length()
            val sizeStr = when {
                size >= 1024 * 1024 * 1024 -> "%.1f GB".format(size.toDouble() / (1024 * 1024 * 1024))
                size >= 1024 * 1024 -> "%.1f MB".format(size.toDouble() / (1024 * 1024))
                else -> "${size / 1024} KB"
            }
            
            // The month name follows the device's default locale; if formatting throws, the date
            // is empty and the details read like "1 KB • ".
            val dateStr = try {
                java.text.SimpleDateFormat("MMM dd, yyyy").format(java.util.Date(file.lastModified()))
            } catch (e: Exception) { "" }
            
            holder.details.text = "$sizeStr • $dateStr"
            
            val ext = displayName.substringAfterLast(".").lowercase()
            val isImage = ext in listOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "svg")
            val isVideo = ext in listOf("mp4", "mkv", "webm", "avi", "3gp", "mov", "ts", "flv")
            val isAudio = ext in listOf("mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "m4b")

            // Images and videos get a Glide thumbnail loaded from the stored vault file itself;
            // every other file shows the tinted generic icon.
            if (isImage || isVideo) {
                // Both views are set in each branch because holders are recycled and may still
                // carry the other state from a previous row.
                holder.icon.visibility = View.GONE
                holder.thumbnail.visibility = View.VISIBLE
                Glide.with(holder.itemView.context)
                    .`as`(Drawable::class.java)
                    .load(file)
                    .apply(RequestOptions()
                        .transform(CenterCrop(), RoundedCorners(16))
                        .placeholder(R.drawable.ic_file_icon))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.thumbnail)
            } else {
                holder.icon.visibility = View.VISIBLE
                holder.thumbnail.visibility = View.GONE
                // Audio files get one tint and all other non-media files get another.
                val iconColor = if (isAudio) android.graphics.Color.parseColor("#E040FB") else android.graphics.Color.parseColor("#00E5FF")
                holder.icon.setColorFilter(iconColor)
            }
            
            // Listeners are set again on every bind so a recycled holder always reports its
            // current file; the long click returns true to consume the event so no click follows
            // it.
            holder.itemView.setOnClickListener { onClick(file) }
            holder.itemView.setOnLongClickListener { onLongClick(file); true }
        }

        override fun getItemCount() = files.size

        /**
         * Finds the row's four views once per holder, so each bind only sets their content.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.txt_name)
            val details: TextView = v.findViewById(R.id.txt_details)
            val icon: ImageView = v.findViewById(R.id.img_icon)
            val thumbnail: com.google.android.material.imageview.ShapeableImageView = v.findViewById(R.id.img_thumbnail)
        }
    }
}
