/*
 * Wraps an ExoPlayer in an inflated layout that plays one video from a URL, with a loading spinner
 * and a full-screen button. Construction inflates the layout, builds the player, and wires up the
 * player's state listener and the button's click handler. playVideo loads and starts a new
 * progressive source, unless the view is paused, in which case it resumes. pause, resume, stop and
 * the end-of-video handler each update a private PlaybackState, which isPaused and isPlaying read.
 * Detaching from the window releases the player.
 */
package com.velvinex.life.ui.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.Statics
import timber.log.Timber
import vigo.life.android.R

class VideoPlayerView : RelativeLayout {
    /**
     * Called when the player reaches its ended state, after this view has already rewound and
     * paused itself.
     */
    interface VideoPlayerListener {
        fun onVideoEnded()
    }

    interface FullScreenClickListener {
        fun onFullScreenToggled(imageView: ImageView?)
    }


    /**
     * This state is tracked by the view alone and never read back from the player. It is null
     * until a play, pause or stop call sets it, so isPaused and isPlaying both start false.
     */
    enum class PlaybackState {
        PLAYING, PAUSED, STOPPED
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Set in initPlayer and reused by playVideo to build each progressive source.
     */
    var mediaDataSourceFactory: DataSource.Factory? = null
    private var player: ExoPlayer? = null
    private var playbackState: PlaybackState? = null
    /**
     * Holds the player's volume as read at setup; startPlaying writes it back before each
     * playback.
     */
    private var volume = 0f
    private var playerView: StyledPlayerView? = null

    private var hasStarted = false

    private var videoPlayerListener: VideoPlayerListener? = null
    private var fullScreenButton: ImageView? = null
    private var isFullScreen = false

    private var progressBar: ProgressBar? = null


    private fun initView(context: Context) {
        // Inflated without a parent, so the view joins this layout only through the addView call
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.video_player_view, null, true)
        playerView = view.findViewById(R.id.playerView)
        progressBar = view.findViewById(R.id.progressBarVideo)
        // Searched for within playerView's own tree rather than in the inflated root.
        fullScreenButton = playerView?.findViewById(R.id.btnFullScreen)
        // initPlayer dereferences playerView, progressBar and fullScreenButton, so it must run
        // after the lookups above.
        if (player == null)
            initPlayer(context)
        addView(view)
    }


    private fun initPlayer(context: Context) {


        mediaDataSourceFactory = DefaultDataSource.Factory(context)

        val mediaSourceFactory: MediaSource.Factory =
            DefaultMediaSourceFactory(mediaDataSourceFactory!!)
        player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        playerView!!.player = player

        playerView!!.showController()

        volume = player!!.volume
        player!!.volume = volume

        player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                // The spinner is hidden once the player is ready; nothing in this class shows it
                // again.
                if (playbackState == Player.STATE_READY) {
                    progressBar!!.visibility = GONE
                } else if (playbackState == Player.STATE_ENDED) {
                    // Rewinding and the callback both run only when a listener is set; with none,
                    // the player stays at the end of the video.
                    videoPlayerListener?.let {

                        onPlaybackFinished()

                        it.onVideoEnded()
                    }
                }
            }
        })

        playerView!!.keepScreenOn = true

        fullScreenButton!!.setOnClickListener { view: View ->
            onFullScreenClicked(
                view
            )
        }

    }


    /**
     * Full screen here means an orientation request on Statics.CURRENT_ACTIVITY. The button icon
     * is changed only when switching back to portrait.
     */
    private fun onFullScreenClicked(view: View) {

        if (isFullScreen) {
            fullScreenButton!!.setImageDrawable(resources.getDrawable(R.drawable.player_full_screen_icon))
            Statics.CURRENT_ACTIVITY.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullScreen = false
        } else {
            Statics.CURRENT_ACTIVITY.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullScreen = true
        }
    }


    private fun startPlaying() {
        Timber.d("Video Player playing")
        player!!.volume = volume
        player!!.seekTo(0L)
        player!!.playWhenReady = true
    }

    /**
     * The player is released here, and it is built only in the constructors, so reattaching does
     * not create a new one.
     */
    override fun onDetachedFromWindow() {
        player!!.release()
        playbackState = PlaybackState.STOPPED
        super.onDetachedFromWindow()
    }

    fun setVideoPlayerListener(videoPlayerListener: VideoPlayerListener?) {
        this.videoPlayerListener = videoPlayerListener
    }

    /**
     *
     *
     *  Video View
     *  Helper Methods
     *
     */

    fun showControllerIf(doIt: Boolean) {
        if (doIt) {
            playerView!!.showController()
        }
    }

    val isPaused: Boolean
        get() = playbackState == PlaybackState.PAUSED
    val isPlaying: Boolean
        get() = playbackState == PlaybackState.PLAYING


    fun pause() {
        Timber.d("Video Player paused")
        playbackState = PlaybackState.PAUSED
        player!!.playWhenReady = false
    }


    fun release() {
        player!!.release()
    }

    fun resume() {
        Timber.d("Video Player resumed")
        playbackState = PlaybackState.PLAYING
        player!!.playWhenReady = true
    }


    /**
     * Leaves the state as PAUSED rather than STOPPED. As a result, the next playVideo call resumes
     * the rewound video instead of loading its URL: after video A ends, playVideo(B) replays A
     * from 0.
     */
    fun onPlaybackFinished() {
        Timber.d("Video Player finished")
        playbackState = PlaybackState.PAUSED
        player!!.seekTo(0L)
        player!!.playWhenReady = false
    }


    /**
     * When the view is not paused, this sends an analytics event, builds a progressive source from
     * url and starts it; url and videoTitle must both be non-null on that path.
     */
    fun playVideo(url: String?, videoTitle: String?) {
        if (!this.isPaused) {
            playbackState = PlaybackState.PLAYING
            EventsUtils.sendEventWithTwoKeyValues(
                "UserStartedPlayingVideo",
                "videoTitle",
                videoTitle!!,
                "videoUrl",
                url!!
            )
            val videoSource: MediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(url!!))


            // Replaces the player's playlist with this item.
            player?.setMediaSource(videoSource)

            player?.prepare()

            player?.playWhenReady = true

        } else {
            resume()
        }
    }


    fun stop() {
        Timber.d("Video Player stopped")
        playbackState = PlaybackState.STOPPED
        player!!.stop()
    }

    companion object {
        /**
         * Rounds to a whole percentage: amount 25 of base 200 gives 0.125 × 100 = 12.5, which
         * rounds to 13, returned as 13.0. A base of 0 gives Int.MAX_VALUE for a positive amount
         * and 0 for a zero amount.
         */
        fun percentOf(amount: Long, base: Long): Float {
            return Math.round(amount.toFloat() / base * 100).toFloat()
        }
    }
}
