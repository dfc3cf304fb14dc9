/*
 * An activity that plays the video at the "uri" extra in a VideoPlayerView, titled by the
 * "reportTitle" extra. Tapping the player's own back button sends an analytics event with both
 * values and then leaves the screen.
 */
package com.velvinex.life.home.view

import android.os.Bundle
import android.widget.ImageView
import com.velvinex.life.ViewIds
import com.velvinex.life.common.BaseActivity
import com.velvinex.life.ui.view.VideoPlayerView
import com.brinerio.analytics.EventsUtils
import vigo.life.android.R

class VideoPlayerFragment : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_video_view)
        val videoUrl = intent.getStringExtra("uri")
        val reportTitle = intent.getStringExtra("reportTitle")
        // Both extras are passed as read, even when one is null.
        findViewById<VideoPlayerView>(ViewIds.id.videoPlayer).playVideo(videoUrl, reportTitle)

        (findViewById<VideoPlayerView>(ViewIds.id.videoPlayer).findViewById<ImageView>(ViewIds.id.playerBack) as ImageView).setOnClickListener {
            // Both extras must be present: either one missing makes this throw
            // NullPointerException when back is tapped.
            EventsUtils.sendEventWithTwoKeyValues("UserEndedPlayingVideo","videoTitle",reportTitle!!,
                "videoUrl",videoUrl!!)
            // The event is sent before the activity goes back.
            super.onBackPressed()
        }
    }
}
