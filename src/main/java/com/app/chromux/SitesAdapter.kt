/*
 * Feeds a RecyclerView with a flat list that mixes section titles and site tiles, choosing a row
 * layout for each entry from its sealed subtype. Each site tile gets its name, an icon and a click
 * handler at bind time. The icon comes from the site's own icon link if it has one, otherwise from
 * a PNG cached under filesDir/site_icons, otherwise from a favicon service whose result is then
 * written to that cache so later binds read the file. A bundled drawable chosen by name covers
 * failed loads. The list is replaced only through updateData, and a position counter makes each
 * tile fade in only the first time it is bound.
 */
package com.app.chromux

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.SiteItem
import java.io.File
import java.io.FileOutputStream
import java.net.URI

/**
 * items is swapped wholesale by updateData, and getItemViewType and onBindViewHolder index
 * straight into it by position.
 */
class SitesAdapter(private var items: List<SiteListItem>, private val onSiteClick: (SiteItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because the class is sealed, the when in getItemViewType needs no else branch, and any new
     * subtype must be mapped there and in onBindViewHolder.
     */
    sealed class SiteListItem {
        data class Header(val title: String) : SiteListItem()
        data class Item(val site: SiteItem) : SiteListItem()
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Highest position that has already faded in. It only ever grows, so scrolling back up replays
     * nothing, and updateData does not reset it, so new data at positions already passed appears
     * without the fade.
     */
    private var lastAnimatedPosition = -1

    // Builds the Google favicon service URL for the site's host
    private fun buildFaviconUrl(siteUrl: String): String {
        return try {
            var domain = URI(siteUrl).host ?: siteUrl
            if (domain.startsWith("www.")) {
                domain = domain.substring(4)
            }
            "https://www.google.com/s2/favicons?sz=128&domain_url=https://$domain"
        } catch (e: Exception) {
            "https://www.google.com/s2/favicons?sz=128&domain_url=${siteUrl}"
        }
    }

    // Maps a site name to a bundled fallback icon
    private fun getFallbackIcon(name: String): Int {
        // Matching ignores case, so GitHub and github pick the same drawable. Any unlisted name
        // gets ic_website, the same image as the loading placeholder.
        return when (name.lowercase()) {
            "google" -> R.drawable.ic_google
            "youtube", "yt music" -> R.drawable.ic_youtube
            "gmail" -> R.drawable.ic_gmail
            "whatsapp", "whatsapp web" -> R.drawable.ic_whatsapp
            "instagram" -> R.drawable.ic_instagram
            "facebook" -> R.drawable.ic_facebook
            "netflix" -> R.drawable.ic_netflix
            "amazon", "amazon india" -> R.drawable.ic_amazon
            "flipkart" -> R.drawable.ic_flipkart
            "twitter", "x (twitter)" -> R.drawable.ic_twitter
            "gemini", "chatgpt", "copilot", "claude", "deepseek", "perplexity" -> R.drawable.ic_ai
            "drive", "google drive" -> R.drawable.ic_web
            "docs", "google docs" -> R.drawable.ic_document
            "wikipedia" -> R.drawable.ic_wikipedia
            "translate" -> R.drawable.ic_translate
            "github" -> R.drawable.ic_github
            else -> R.drawable.ic_website
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.text_header)
    }

    class SiteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: View = view.findViewById(R.id.card_site)
        val iconView: ImageView = view.findViewById(R.id.site_icon)
        val nameView: TextView = view.findViewById(R.id.site_name)
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SiteListItem.Header -> TYPE_HEADER
            is SiteListItem.Item -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_HEADER inflates a site row, so the two values returned by
        // getItemViewType are the only ones expected.
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_site_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_site, parent, false)
            SiteViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts below rely on getItemViewType having chosen the holder for this same entry. A
        // mismatched holder would throw ClassCastException.
        if (item is SiteListItem.Header) {
            (holder as HeaderViewHolder).titleView.text = item.title
        } else if (item is SiteListItem.Item) {
            // Only site tiles reach this branch. Headers get their title alone, with no fade and
            // no click handler.
            val siteHolder = holder as SiteViewHolder
            val site = item.site
            val siteName = site.name
            val siteUrl = site.url

            // 1. Set the title text
            siteHolder.nameView.text = siteName

            val context: Context = siteHolder.itemView.context

            // 2. Extract the host name used as the cached icon file name
            val host = try {
                URI(siteUrl).host ?: siteUrl
            } catch (e: Exception) {
                siteUrl.replace("https://", "").replace("http://", "").split("/")[0]
            }

            // When the host falls back to the whole input, any slashes in it become subdirectories
            // under site_icons. The save step creates them with mkdirs on the parent.
            val savedIconFile = File(context.filesDir, "site_icons/$host.png")
            // A non-empty icon link always wins, even over a cached file. It is never written to
            // site_icons, so only Glide's own disk cache keeps it.
            val providedUrl = site.icon

            // 3. Load the icon: provided URL, then cached file, then favicon service
            if (providedUrl.isNotEmpty()) {
                // Step A: Use the explicitly provided icon link
                Glide.with(context)
                    .load(providedUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_website)
                    .error(getFallbackIcon(siteName))
                    .into(siteHolder.iconView)

            } else if (savedIconFile.exists()) {
                // Step B: Use the icon cached on the device
                Glide.with(context)
                    .load(savedIconFile)
                    .placeholder(R.drawable.ic_website)
                    .error(getFallbackIcon(siteName))
                    .into(siteHolder.iconView)

            } else {
                // Step C: Fetch the favicon and cache it on the device
                val faviconUrl = buildFaviconUrl(siteUrl)

                // asBitmap makes onResourceReady receive a Bitmap that can be compressed to PNG.
                // Both listener methods return false, so Glide still puts the result, or the error
                // drawable, into the view.
                Glide.with(context)
                    .asBitmap()
                    .load(faviconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_website)
                    .error(getFallbackIcon(siteName))
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Let Glide show the error drawable
                            return false
                        }

                        // Runs once the favicon is decoded. Writing the file here is what sends
                        // the next bind of this host to the cached-file branch instead of fetching
                        // again.
                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Save the downloaded bitmap off the main thread
                            val iconCopy = resource.copy(Bitmap.Config.ARGB_8888, false) ?: return false
                            CoroutineScope(Dispatchers.IO).launch {
                                // The scope is created for each save and is not tied to the view
                                // or activity, so the write carries on even if the row is recycled
                                // first.
                                try {
                                    savedIconFile.parentFile?.mkdirs()
                                    // PNG is lossless, so the quality value 90 has no effect. use
                                    // closes the stream even when an exception is thrown.
                                    val saved = FileOutputStream(savedIconFile).use { out ->
                                        iconCopy.compress(Bitmap.CompressFormat.PNG, 90, out)
                                    }
                                    if (!saved) {
                                        savedIconFile.delete()
                                    }
                                } catch (e: Exception) {
                                    savedIconFile.delete()
                                    // The icon is only a cache; it is fetched again next time
                                }
                            }
                            return false
                        }
                    })
                    .into(siteHolder.iconView)
            }

            // 4. Fade in items shown for the first time
            if (position > lastAnimatedPosition) {
                val anim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                siteHolder.itemView.startAnimation(anim)
                lastAnimatedPosition = position
            }

            // 5. Bounce the item and report the click
            siteHolder.itemView.setOnClickListener {
                // The listener is set again on every bind and captures this bind's site, so a
                // recycled view reports the site it now shows.
                val clickAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_scale)
                it.startAnimation(clickAnim)
                onSiteClick(site)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateData(newItems: List<SiteListItem>) {
        // Passing the same list instance still triggers a full refresh, so changes made to it in
        // place are redrawn. A new list replaces items first. Either way every row is rebound,
        // since no per-item diff is computed.
        if (items === newItems) {
            notifyDataSetChanged()
            return
        }
        items = newItems
        notifyDataSetChanged()
    }
}
