/*
 * Shows one image, loaded by Glide from the "uri" extra, center-cropped, with the launcher icon
 * used as both placeholder and error image. The header title is blanked, and the header's back
 * button goes through the activity's back dispatcher.
 */
package com.velvinex.life.home.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velvinex.life.ViewIds
import com.velvinex.life.common.BaseActivity
import com.bumptech.glide.request.RequestOptions
import vigo.life.android.R

class ImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        // Glide takes this string as is; a missing extra arrives as null.
        val imagePath = intent.getStringExtra("uri")
        // The launcher icon shows while loading and again if the load fails.
        val options = RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher_vigo_life).error(R.mipmap.ic_launcher_vigo_life)
        Glide.with(this)
            .load(imagePath)
            .apply(options)
            .into(findViewById<ImageView>(ViewIds.id.imageview))
        // Blanks the shared header's title, leaving only its back button in use.
        findViewById<View>(ViewIds.id.header_view).findViewById<TextView>(ViewIds.id.title).text = ""
        findViewById<View>(ViewIds.id.header_view).findViewById<ImageView>(ViewIds.id.back).setOnClickListener {
            onBackButtonClicked(it)
        }
    }

    private fun onBackButtonClicked(view: View?) {
        // Going through the dispatcher lets any registered back callbacks run before the default
        // finish.
        onBackPressedDispatcher.onBackPressed()
    }
}
