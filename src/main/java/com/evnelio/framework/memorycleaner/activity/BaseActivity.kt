/*
 * Provides a common base for activities. Any toolbar found in the inflated layout becomes the
 * action bar with the Up button enabled, starting or finishing an activity plays a slide
 * animation, and snackbars show at the bottom of the screen. handlePermission stores the caller's
 * callback in actionOnPermission and sets isAskingPermissions, then onRequestPermissionsResult
 * clears the flag and passes the first grant result to that callback. All prompts share one
 * request code and one callback field, so only the most recent pending request receives an answer.
 */
package com.evnelio.framework.memorycleaner.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.extensions.getPermissionString
import com.evnelio.framework.memorycleaner.extensions.hasPermission

/**
 * Implements View.OnClickListener with an empty onClick, so subclasses that register themselves as
 * click listeners override it.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    var copyMoveCallback: ((String?) -> Unit)? = null
    /**
     * Holds the callback of the pending permission request. It is set only when a system prompt is
     * shown and is read in onRequestPermissionsResult.
     */
    var actionOnPermission: ((granted: Boolean) -> Unit)? = null
    /**
     * True from the moment a permission prompt is requested until its result arrives.
     */
    var isAskingPermissions = false
    var toolbar: Toolbar? = null

    private var TAG = javaClass.simpleName

    var useDynamicTheme = true
    // request code for generic permission handling method
    private val GENERIC_PERM_HANDLER: Int = 100

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    /**
     * Plays the exit slide after finishing, mirroring the enter slide that startActivity applies.
     */
    override fun finish() {
        super.finish()
        overridePendingTransitionExit()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransitionEnter()
    }

    fun setDisplayHomeAsUpEnabled(booleanValue: Boolean) {
        // Does nothing when no action bar is set yet, for example before setSupportActionBar runs.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(booleanValue)
            supportActionBar!!.setHomeButtonEnabled(booleanValue)
        }
    }

    /**
     * Keeps the toolbar reference for subclasses and enables the Up/home button for every toolbar
     * installed this way.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {

        this.toolbar = toolbar
        super.setSupportActionBar(toolbar)
        setDisplayHomeAsUpEnabled(true)
    }

    /**
     * After inflating, looks up the view with id tool_bar and installs it as the action bar only
     * if it is a Toolbar.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
      super.setContentView(layoutResID)
      val view by lazy { findViewById<View>(R.id.tool_bar) }
      if (view is Toolbar) {
      setSupportActionBar(view as Toolbar)
      }
    }

    /**
     * If hasPermission reports the permission as held, the callback runs at once with true and no
     * prompt appears. Otherwise the callback waits in actionOnPermission until the system answers.
     */
    fun handlePermission(permissionId: Int, callback: (granted: Boolean) -> Unit) {
        // Clearing this first keeps a callback left over from an earlier request from running for
        // this one.
        actionOnPermission = null
        if (hasPermission(permissionId))
            callback(true)
        else {
            isAskingPermissions = true
            actionOnPermission = callback
            ActivityCompat.requestPermissions(this,
                    arrayOf(getPermissionString(permissionId)), GENERIC_PERM_HANDLER)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        isAskingPermissions = false
        // Other request codes and empty results, which occur when a request is interrupted, are
        // ignored. Only grantResults[0] is checked because a single permission is requested.
        if (requestCode == GENERIC_PERM_HANDLER && grantResults.isNotEmpty()) {
            actionOnPermission?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    /**
     * The next screen slides in from the right while the current one slides out to the left.
     */
    protected fun overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    /**
     * The reverse of the enter slide: the previous screen comes back from the left.
     */
    protected fun overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    protected fun overridePendingTransitionZoomIn() {
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out)
    }

    /**
     * Uses the same zoom animations as overridePendingTransitionZoomIn with their roles swapped.
     */
    protected fun overridePendingTransitionZoomOut() {
        overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in)
    }

    protected fun showSnackBar(
            infoToDisplay: String

    ) {

        // Anchors the snackbar on the first child of the content frame, which is the layout root
        // given to setContentView.
        val view = findViewById<ViewGroup>(android.R.id.content)
        val snackbarView = view.getChildAt(0) as ViewGroup

        val snackbar = Snackbar.make(snackbarView, infoToDisplay, Snackbar.LENGTH_SHORT)
        val snackBarView = snackbar.view
        val param = snackBarView.layoutParams as FrameLayout.LayoutParams
        // Pins the bar to the bottom and styles it with a green shaded background and white text.
        param.gravity = Gravity.BOTTOM
        snackBarView.layoutParams = param
        snackBarView.background = ContextCompat.getDrawable(this, R.drawable.bg_shaded_rectangular_green)
        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)

        snackbar.show()
    }

    protected fun showExitAlertSnackBar(
            infoToDisplay: String

    ) {

        val view = findViewById<ViewGroup>(android.R.id.content)
        val snackbarView = view.getChildAt(0) as ViewGroup

        val snackbar = Snackbar.make(snackbarView, infoToDisplay, Snackbar.LENGTH_SHORT)
        // Margins and padding are zeroed so the bar spans edge to edge. The stock text is hidden,
        // and the custom exit layout is added at index 0 so its icon and message take the place of
        // the default content.
        val snackBarView = snackbar.getView() as Snackbar.SnackbarLayout
        val param = snackBarView.layoutParams as FrameLayout.LayoutParams
        param.gravity = Gravity.BOTTOM
        param.setMargins(0,0,0,0)
        snackBarView.layoutParams = param
        snackBarView.setPadding(0,0,0,0)
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.visibility = View.INVISIBLE

        val inflater = LayoutInflater.from(this)

        val showExitDialog = inflater.inflate(R.layout.custom_exit_alert, null)

        val mIvExitToApp = showExitDialog.findViewById<ImageView>(R.id.iv_exit_to_app)
        mIvExitToApp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_exit_to_app))
        val mTvExitToApp = showExitDialog.findViewById<TextView>(R.id.tv_exit_to_app)
        mTvExitToApp.text = infoToDisplay
        mTvExitToApp.setTextColor(Color.WHITE)
        snackBarView.addView(showExitDialog, 0)

        snackbar.show()
    }

    override fun onClick(view: View) {


    }

}
