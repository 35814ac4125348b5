/*
 * Runs a recording timer and an optional floating overlay control for screen recording. onCreate
 * registers the instance on RecordActivity and prepares the window layout parameters;
 * onStartCommand reads the "record_flow" preference, shows the overlay if it is enabled, and
 * starts a one-second Timer. Each Timer tick sends message 1 to a Handler, which advances the
 * seconds counter on the main thread and updates the overlay labels. Overlay buttons and the
 * counter post MessageBus events through EventBus, while pauseRecord, resumeRecord and stopRecord
 * update playState and the overlay.
 */
package com.demo.screenrecorder

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lanlevio.tools.R
import com.lanlevio.tools.recorder.screenrecorder.RecordActivity
import com.lanlevio.tools.recorder.screenrecorder.model.MessageBus
import com.lanlevio.tools.utils.AllSp
import com.demo.screenrecorder.utils.Utils
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class ScreenService : Service() {

    /**
     * Refreshed from AllSp on every onStartCommand.
     */
    private var showFlow: Boolean = true
    /**
     * Filled by getMetrics in initWindows before its size sets the overlay position.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        DisplayMetrics()
    }

    private var timeTvNormal: TextView? = null
    private var playOrPauseIv: TextView? = null
    private var timeTvExpend: TextView? = null
    private var mTimerTask: TimerTask? = null
    private var mTimer: Timer? = null
    private var view: View? = null
    private lateinit var layoutParams: WindowManager.LayoutParams

    private var windowManager: WindowManager? = null

    /**
     * Elapsed seconds; advanced by the handler only while RecordActivity.recordState is PLAYING,
     * and reset to 0 by stopTimer.
     */
    private var time = 0

    /**
     * Decides whether a tap on the collapsed overlay expands it or posts START.
     */
    private var isStart = false

    /**
     * Holds "start", "pause" or "stop"; the play/pause button picks PAUSE or CONTINUES from it.
     */
    var playState: String = "start"

    override fun onCreate() {
        super.onCreate()
        // Exposes this instance through RecordActivity's service field.
        RecordActivity.service = this@ScreenService
        initWindows()
    }

    private fun initWindows() {
        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        layoutParams = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 on, so older releases fall
        // back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP
        // The overlay takes no key focus, and touches outside it reach the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so a 1080x2340
        // screen gives x=1080 and y=2140: the right edge, 200 px above the bottom.
        layoutParams.x = displayMetrics.widthPixels
        layoutParams.y = displayMetrics.heightPixels - 200
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * isStart and the timer are set even when the overlay is off or not permitted;
     * START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showFlow = AllSp.getBoolean("record_flow")
        if (showFlow) {
            showFloatingWindow()
        }
        isStart = true
        startTimer()
        return START_NOT_STICKY
    }


    private fun showFloatingWindow() {
        // Without overlay permission nothing is inflated, so view and the text views stay null.
        if (Settings.canDrawOverlays(this)) {
            view = LayoutInflater.from(this).inflate(R.layout.record_windlow_noranl_layout, null)
            view!!.apply {
                var expendLl = findViewById<View>(R.id.expend_ll)
                var normal = findViewById<View>(R.id.normal_ll)
                playOrPauseIv = findViewById<TextView>(R.id.play_or_pause)
                // Starts collapsed, with only the normal layout showing until it is tapped.
                expendLl.visibility = View.GONE
                findViewById<View>(R.id.home).setOnClickListener {
                    var intent = Intent(baseContext, RecordActivity::class.java)
                    expendLl.visibility = View.GONE
                    normal.visibility = View.VISIBLE
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                // Only posts the request; the icon and playState change later, in pauseRecord or
                // resumeRecord.
                playOrPauseIv?.setOnClickListener {
                    if (playState == "start") {
                        EventBus.getDefault().post(MessageBus(MessageBus.PAUSE))
                    } else if (playState == "pause") {
                        EventBus.getDefault().post(MessageBus(MessageBus.CONTINUES))
                    }
                    expendLl.visibility = View.GONE
                    normal.visibility = View.VISIBLE
                }
                findViewById<View>(R.id.stop).setOnClickListener {
                    EventBus.getDefault().post(MessageBus(MessageBus.STOP))
                    expendLl.visibility = View.GONE
                    normal.visibility = View.VISIBLE
                    isStart = false
                    stopRecord()
                }
                normal.setOnClickListener {
                    if (isStart) {
                        expendLl.visibility = View.VISIBLE
                        normal.visibility = View.GONE
                    } else {
                        EventBus.getDefault().post(MessageBus(MessageBus.START))
                    }
                }
                timeTvNormal = findViewById<TextView>(R.id.record_time_normal)
                timeTvExpend = findViewById<TextView>(R.id.record_time_expend)
            }
            timeTvExpend!!.setText("00:00")

            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            windowManager!!.addView(view, layoutParams)
            Log.i("dddddd", "true")
            isStart = true
            // START is posted from here only when the overlay was actually added.
            EventBus.getDefault().post(MessageBus(MessageBus.START))
            timeTvNormal!!.setText("00:00")

        } else {
            Log.i("dddddd", "false")
        }
    }


    // Counts recorded seconds while recording runs; stops the recording at one hour.
    private val handler: Handler = object : Handler() {
        // Runs on the looper of the thread that created the service, so views can be updated here
        // even though ticks come from the Timer thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> if (RecordActivity.recordState == RecordActivity.PLAYING) {
                    time++
                    if (time >= 3600) {
                        EventBus.getDefault().post(MessageBus(MessageBus.STOP))
                    } else {
                        EventBus.getDefault().post(MessageBus(MessageBus.TIME, time.toString()))
                        timeTvExpend?.text = Utils.secToTime(time)
                        timeTvNormal?.text = Utils.secToTime(time)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The first tick comes after 1000 ms and then one every second; existing timer objects are
     * reused only while they are non-null.
     */
    private fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(1)
                }
            }
        }

        mTimerTask?.let {
            mTimer?.schedule(it, 1000, 1000)
        }
    }

    /**
     * Drops queued tick messages, then cancels both timer objects and nulls them, so startTimer
     * builds fresh ones; a cancelled TimerTask cannot be scheduled again.
     */
    fun stopTimer() {
        handler.removeMessages(1)
        time = 0
        mTimer?.cancel()
        mTimer = null
        mTimerTask?.cancel()
        mTimerTask = null
        timeTvExpend?.text = "00:00"
        timeTvExpend?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        // removeView throws when the view is null or was already removed, as happens after
        // stopRecord, so the failure is ignored.
        try {
            windowManager?.removeView(view)
        } catch (e: Exception) {

        }
    }

    /**
     * Resets the counter and puts the record string back on the collapsed label before the overlay
     * goes away.
     */
    fun stopRecord() {
        stopTimer()
        timeTvNormal?.setText(R.string.record)
        playState = "stop"
        // The floating view is removed once, and only when it was shown.
        if (view?.parent != null) {
            windowManager?.removeView(view)
        }
    }

    fun resumeRecord() {
        playOrPauseIv?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_play, 0, 0)
        playState = "start"
    }

    fun pauseRecord() {
        playOrPauseIv?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_puase, 0, 0)
        playState = "pause"
    }
}
