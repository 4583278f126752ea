/*
 * Full-screen viewer for a list of web images (the AI calendar's festival pictures): a pager of
 * zoomable images starting at start_index, with the picture's title, the picture again in the
 * background view (iv_blur_bg), back and share. A tap on an image shows or hides the toolbar.
 *
 * Input: extras photo_urls, photo_titles (titles[i] names urls[i]) and start_index.
 */
package com.app.chromux

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.databinding.ActivityPhotoViewerBinding
import com.bumptech.glide.Glide
import unnamed.PageChangeDispatcher

class PhotoViewerActivity : AppCompatActivity() {

    private var photoUrls: ArrayList<String> = ArrayList()
    private var photoTitles: ArrayList<String>? = null
    private lateinit var viewPager: ViewPager2
    private lateinit var photoTitle: TextView
    private lateinit var ivBlurBg: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_photo_viewer, null)
        ActivityPhotoViewerBinding.bind(root)
        setContentView(root)

        photoUrls = intent.getStringArrayListExtra("photo_urls") ?: ArrayList()
        photoTitles = intent.getStringArrayListExtra("photo_titles")
        if (photoUrls.isEmpty()) {
            finish()
            return
        }

        viewPager = findViewById(R.id.view_pager)
        photoTitle = findViewById(R.id.photo_title)
        ivBlurBg = findViewById(R.id.iv_blur_bg)
        val photoToolbar = findViewById<View>(R.id.photo_toolbar)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_share).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, photoUrls[viewPager.currentItem])
            }
            startActivity(Intent.createChooser(shareIntent, "Share image"))
        }

        viewPager.adapter = AdvancedVideoPlayerActivity.PhotoPagerAdapter(photoUrls) {
            photoToolbar.visibility = if (photoToolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        viewPager.registerOnPageChangeCallback(PageChangeDispatcher(this, 2))
        val startIndex = intent.getIntExtra("start_index", 0).coerceIn(0, photoUrls.size - 1)
        viewPager.setCurrentItem(startIndex, false)
        updateUI(startIndex)
    }

    /**
     * Title ("n / total" when there is none) and background image of the page at position.
     */
    fun updateUI(position: Int) {
        photoTitle.text = photoTitles?.getOrNull(position) ?: "${position + 1} / ${photoUrls.size}"
        Glide.with(this).load(photoUrls[position]).centerCrop().into(ivBlurBg)
    }
}
