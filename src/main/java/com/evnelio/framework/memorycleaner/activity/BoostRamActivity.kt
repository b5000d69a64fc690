/*
 * Runs a timed memory-boost screen. Once storage write permission is granted (or is implicit below
 * API 23), a pie chart is advanced to 100% by a background thread in 50 ms steps, and the screen
 * then switches to a pulsing finished view with a Done button. In the same call it deletes the
 * external cache directory of every installed app whose derived path exists, and asks the system
 * to kill that app's background processes. The progress display follows only the timer, not the
 * deletion work. Views are bound lazily, and a main-thread Handler carries updates from the worker
 * thread to the UI.
 */
package com.evnelio.framework.memorycleaner.activity

import android.Manifest.permission
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.zalnovex.filemanager.R
import com.amulyakhare.textdrawable.TextDrawable
import com.filippudak.ProgressPieView.ProgressPieView
import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner

import java.io.File

class BoostRamActivity : BaseActivity() {
    /**
     * Assigned in onCreate; showCleaningProgress dereferences it with !!, so that method must not
     * run before onCreate has set it.
     */
    private var handler: Handler? = null
    /**
     * Counter from 0 to 105, written by the worker thread; a value above 100 selects the finished
     * state.
     */
    internal var pStatus = 0


    /**
     * Looked up on first access, so each of these lazy views must first be read after
     * setContentView, or the non-null lookup fails.
     */
    val mRlProgressResult: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.rl_progress_dialog_result)
    }
    val mRlProgressFinished: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.rl_progress_finished_view)
    }
    val mIvSuccessBg: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_progress_success_bg)
    }
    val tvWaitInfo: TextView by lazy {
        findViewById<TextView>(R.id.tv_wait_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boost_ram)

        // Main-thread Handler used to post progress updates
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(inputMessage: Message) {
                super.handleMessage(inputMessage)
            }
        }

        // When permission is already held, the progress starts at once; otherwise it starts later
        // from onRequestPermissionsResult.
        askWriteStoragePermission()
    }

    @SuppressLint("ObsoleteSdkInt")
    fun askWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted")
                showCleaningProgress()
            } else {

                Log.v(TAG, "Permission is revoked for Write external storage")
                // The request code belongs to MainHomeActivity and is the one
                // onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(permission.WRITE_EXTERNAL_STORAGE),
                    MainHomeActivity.STORAGE_WRITE_PERMISSIONS_REQUEST
                )
            }
        } else { // permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is auto-granted")
            showCleaningProgress()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a result with STORAGE_WRITE_PERMISSIONS_REQUEST is handled; any other code is ignored and the screen
        // stays as it is. A cancelled request delivers empty arrays and counts as refused.
        if (requestCode == MainHomeActivity.STORAGE_WRITE_PERMISSIONS_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permissions[0] is only read after grantResults was found non-empty, since both
                // arrays have the same length.
                Log.v(TAG, "Permission Granted: " + permissions[0] + " was " + grantResults[0])
                showCleaningProgress()
            } else {
                Toast.makeText(this, "Can not perform Memory Boosting unless permission is granted.", Toast.LENGTH_SHORT).show()
                // No result is set on refusal, so the caller gets the default RESULT_CANCELED.
                finish()
            }
        }

    }


    private fun showCleaningProgress() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val rlTrashScreenBg = findViewById<RelativeLayout>(R.id.rl_boost_ram_activity)
        val rlBackground = findViewById<RelativeLayout>(R.id.rl_dialog_fullscreen_bg)
        ApplicationMemoryCleaner.slideAnimationInstance.zoomIn(this, rlTrashScreenBg)

        val progressPieView = findViewById<ProgressPieView>(R.id.progressPieView_boost_result)
        progressPieView.setTextColor(ContextCompat.getColor(this, R.color.white))
        progressPieView.setTextSize(20)
        // The listener keeps the percentage text showing and the image hidden, both while progress
        // changes and on completion.
        progressPieView.setOnProgressListener(object : ProgressPieView.OnProgressListener {
            override fun onProgressChanged(newProgress: Int, maxProgress: Int) {
                if (!progressPieView.isTextShowing) {
                    progressPieView.setShowText(true)
                    progressPieView.setShowImage(false)
                }
            }

            override fun onProgressCompleted() {
                if (!progressPieView.isImageShowing) {
                    progressPieView.setShowImage(false)
                }
                progressPieView.setShowText(true)
            }
        })

        val tvDoneBtn = findViewById<TextView>(R.id.tv_btn_done)
        // The finished branch of the worker's posts makes this button visible; a click zooms the
        // screen out and reports RESULT_OK.
        tvDoneBtn.setOnClickListener    {
            ApplicationMemoryCleaner.slideAnimationInstance.zoomOut(this@BoostRamActivity, rlTrashScreenBg)
            setResult(Activity.RESULT_OK)
            finish()
        }

        // A white round drawable of 140 by 140 px with an empty label, used as the success
        // background.
        val drawable = TextDrawable.builder()
            .beginConfig()
            .width(140)
            .height(140)
            .endConfig()
            .buildRound("", ContextCompat.getColor(this, R.color.white))
        mIvSuccessBg.setImageDrawable(drawable)

        // With one value per property, each scale animates from its current value to 1.1 and back,
        // one second each way, without end; it starts before the finished view is shown.
        val scaleAnim=ObjectAnimator.ofPropertyValuesHolder(
            mRlProgressFinished,
            PropertyValuesHolder.ofFloat("scaleX",1.1f),
            PropertyValuesHolder.ofFloat("scaleY",1.1f)
        )
        scaleAnim.duration=1000
        scaleAnim.repeatCount=ObjectAnimator.INFINITE
        scaleAnim.repeatMode=ObjectAnimator.REVERSE
        scaleAnim.start()

        // Runs 105 iterations of about 50 ms each, so the finished state is reached after roughly
        // 5 seconds.
        Thread(Runnable    {
            while (pStatus < 105) {
                pStatus += 1

                // Views may only be touched on the main thread, so each step is posted through the
                // main-looper Handler; the block reads pStatus when it runs, not when it was
                // posted.
                handler!!.post {
                    // Values 1 to 100 update the pie; each post that sees 101 to 105 runs the
                    // finishing block, so that block can run up to five times.
                    if (pStatus < 101) {
                        progressPieView.setProgress(pStatus)
                        progressPieView.setText("" + pStatus + "%")
                    } else {
                        tvDoneBtn.text = getString(R.string.btn_done)
                        tvDoneBtn.setTextColor(ContextCompat.getColor(this@BoostRamActivity, R.color.white))
                        ApplicationMemoryCleaner.slideAnimationInstance.slideOutToLeft(this@BoostRamActivity, mRlProgressResult)
                        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromRight(this@BoostRamActivity, mRlProgressFinished)
                        ApplicationMemoryCleaner.slideAnimationInstance.zoomIn(this@BoostRamActivity, tvDoneBtn)
                        rlBackground.background = ContextCompat.getDrawable(this@BoostRamActivity, R.drawable.bg_shaded_rectangular_green)
                        mRlProgressResult.visibility = View.INVISIBLE
                        mRlProgressFinished.visibility = View.VISIBLE
                        tvDoneBtn.visibility = View.VISIBLE
                    }
                }

                try {
                    // Sleep for 50 milliseconds.
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    // An interrupt is only printed; the loop carries on counting.
                    e.printStackTrace()
                }

            }
        }).start()


        // Runs synchronously on the calling thread right after the worker starts, so posted
        // progress steps are handled only once it returns.
        freeAllAppsCache()

    }


    fun freeAllAppsCache() {
        // Works through the application context, not this activity.
        val context = ApplicationMemoryCleaner.instance
        val thisCacheDir = context.externalCacheDir
        // If there's no external-cache dir, don't try to do anything else either
        if (thisCacheDir == null) {
            return
        }
        // Every installed package is tried, this app included.
        for (pkg in context.packageManager.getInstalledApplications(PackageManager.GET_GIDS)) {
            // Derive each app's external cache path from this app's own
            val cacheDir = File(thisCacheDir.absolutePath.replace(context.packageName, pkg.packageName))
            if (cacheDir.exists() && cacheDir.isDirectory) {
                // The deletion result is ignored; the kill request is made whether or not every
                // file was removed.
                BoostRamActivity.deleteFile(cacheDir)
                killAppProcesses(pkg.packageName)
            }
        }
    }

    fun killAppProcesses(packageName: String?) {
        // A null or empty package name returns before the ActivityManager is fetched.
        if (packageName.isNullOrEmpty()) return
        val am = ApplicationMemoryCleaner.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This call needs the KILL_BACKGROUND_PROCESSES permission and only affects processes the
        // system counts as background.
        am.killBackgroundProcesses(packageName)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so only Yes, which also finishes
     * the activity, or No closes it.
     */
    private fun showExitDialog() {
        val confirmExitDialog = Dialog(this)
        confirmExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmExitDialog.setContentView(R.layout.custom_dialog_confirmatin)
        confirmExitDialog.setCancelable(false)
        confirmExitDialog.setCanceledOnTouchOutside(false)

        val tvConfirmationMessage = confirmExitDialog.findViewById<TextView>(R.id.tv_confirmation_msg)
        tvConfirmationMessage.setText(getString(R.string.txt_exit_confirmation_msg))

        val tvDialogYes = confirmExitDialog.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val tvDialogNo = confirmExitDialog.findViewById<TextView>(R.id.tv_custom_dialog_no)

        tvDialogYes.setOnClickListener    {
            confirmExitDialog.dismiss()
            finish()
        }

        tvDialogNo.setOnClickListener    { confirmExitDialog.dismiss() }
        confirmExitDialog.show()

    }

    companion object {
        /**
         * Tag used for all Log.v calls in this activity.
         */
        private var TAG = "BoostRamActivity"
        private val CACHE_SCANNING_PROCESS = 4130

        /**
         * File.delete only removes empty directories, so children are deleted depth-first before
         * the directory itself. The first child that fails stops the walk and returns false,
         * leaving the rest in place. A directory that cannot be listed counts as having no
         * children, so only the attempt to delete it decides the result.
         */
        fun deleteFile(file: File): Boolean {
            if (file.isDirectory) {
                for (child in file.list().orEmpty()) {
                    val success = deleteFile(File(file, child))
                    if (!success) {
                        return false
                    }
                }
            }
            return file.delete()
        }
    }

}
