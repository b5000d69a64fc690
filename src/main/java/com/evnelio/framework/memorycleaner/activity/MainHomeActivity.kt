/*
 * Runs the app's home screen: a toolbar with a pulsing info badge, a navigation drawer that opens
 * category, system-info, editor, share, about and rate screens, and a home category fragment that
 * it places once and refreshes later. Screens that need storage or phone-state access check the
 * permission first and, if it is missing, ask for it and stop. A storage grant sets a flag that
 * onPostResume reads to refresh the fragment. A phone-state grant opens the system info screen
 * straight away. Results from started screens are passed on to the fragment, which is found by its
 * tag.
 */
package com.evnelio.framework.memorycleaner.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zalnovex.filemanager.R
import com.amulyakhare.textdrawable.TextDrawable
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.evnelio.framework.memorycleaner.dialogs.AppRateDialog.CustomRateAppDialog
import com.evnelio.framework.memorycleaner.dialogs.CustomAboutDialog
import com.evnelio.framework.memorycleaner.extensions.showInterstitialAds
import com.evnelio.framework.memorycleaner.extensions.common.customToastExit
import com.evnelio.framework.memorycleaner.extensions.common.rateMe
import com.evnelio.framework.memorycleaner.fragments.FragmentMainHomeCategory

/**
 * The activity is the click listener for the info badge and exit button and the listener for
 * drawer items, so onClick and onNavigationItemSelected receive those events.
 */
class MainHomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object {
        private val TAG = "MainHomeActivity"
        /**
         * Request codes for startActivityForResult; every result, whatever its code, is passed on
         * to the fragment in onActivityResult.
         */
        val MEMORY_INFO_ACTIVITY_RESULT_CODE = 1
        val CATEG_COUNT_UPDATE_RESULT_CODE = 4
        /**
         * Codes for permission requests, matched in onRequestPermissionsResult to decide what
         * follows a grant.
         */
        val STORAGE_WRITE_PERMISSIONS_REQUEST: Int = 11
        val READ_PHONE_STATE_PERMISSION: Int = 12
        private val SHOW_HOME_BUTTON = 2
        private val HIDE_HOME_BUTTON = 3

        private val TAG_CATEG_FRAGMENT = "FragmentMainHomeCategory"
    }

    internal lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var adRequest: AdRequest
    /**
     * Looked up on first access, which is after setContentView in onCreate, so the view exists by
     * then.
     */
    val mBtnExitApp: Button by lazy { findViewById<Button>(R.id.btn_exit_from_app) }
    private val navigationView: NavigationView by lazy { findViewById<NavigationView>(R.id.nav_view) }
    /**
     * The setter is private and nothing shown assigns it, so outside readers see null unless it is
     * set elsewhere in this class.
     */
    var ivProgressPercentBg: ImageView? = null
        private set
    /**
     * Set by a storage grant and cleared in onPostResume, so each grant causes exactly one
     * fragment refresh.
     */
    private var mReturningWithResult: Boolean = false
    /**
     * Main-thread handler that shows or hides the exit button when it gets the SHOW_HOME_BUTTON or
     * HIDE_HOME_BUTTON message code.
     */
    private var mHandler: Handler? = null
    /**
     * True for two seconds after the first back press; a second press within that window exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Returns true when write storage access is already held, or on releases before runtime
     * permissions, where the install-time grant applies. Otherwise it starts the request and
     * returns false, so the caller skips its action and the user has to tap again after granting.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun isStoragePermission(): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted")
                true
            } else {
                Log.v(TAG, "Permission is revoked for Write external storage")
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_WRITE_PERMISSIONS_REQUEST)
                false
            }
        } else {
            Log.v(TAG, "Permission is granted")
            return true
        }
    }

    /**
     * Same pattern as isStoragePermission for phone-state access, except that a later grant opens
     * the system info screen by itself (see onRequestPermissionsResult).
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun isReadPhoneStatePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted for READ_PHONE_STATE")
                true
            } else {
                Log.v(TAG, "Permission is revoked for READ_PHONE_STATE")
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), READ_PHONE_STATE_PERMISSION)
                false
            }
        } else {
            Log.v(TAG, "Permission is auto granted READ_PHONE_STATE")
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewsIds()
        // When the activity is recreated, the fragment manager restores the tagged fragment, so
        // adding it again would place a second copy in content_frame.
        if (savedInstanceState == null) {
            displaySelectedScreen()
        }

        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == SHOW_HOME_BUTTON) {
                    mBtnExitApp.visibility = View.VISIBLE
                } else if (what == HIDE_HOME_BUTTON) {
                    mBtnExitApp.visibility = View.GONE
                }

            }
        }

        // Constructed only for its side effects; the instance is not kept.
        CustomRateAppDialog(this)

    }

    /**
     * Sets up the toolbar and title, the info badge and its animation, the exit button and the
     * drawer toggle. It must run after setContentView because every lookup reads the inflated
     * layout.
     */
    private fun findViewsIds() {
        // A local lazy delegate, so the toolbar is looked up at its first use on the next line and
        // only once after that.
        val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.tool_bar) }
        title = getString(R.string.app_home)
        setSupportActionBar(toolbar)

        val ivInfoIconBg: ImageView by lazy { toolbar.findViewById<ImageView>(R.id.iv_info_circular_bg) }
        val rlInfoIconBg: RelativeLayout by lazy { toolbar.findViewById<RelativeLayout>(R.id.rl_info_icon_bg) }
        rlInfoIconBg.visibility = View.VISIBLE
        // Clicks on the badge go to onClick, which checks the id rl_info_icon_bg.
        rlInfoIconBg.setOnClickListener(this)

        // Each value holder has a single target, so the badge grows from its current scale to 1.1.
        // With RESTART it snaps back and repeats, for example 1.0 to 1.1 every 3000 ms with no
        // end.
        val animator = ObjectAnimator.ofPropertyValuesHolder(rlInfoIconBg,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f))

        animator.duration = 3000
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.RESTART
        animator.start()

        // Builds a 120 by 120 round drawable filled with primary_green to serve as the badge
        // background.
        val drawable = TextDrawable.builder()
                .beginConfig()
                .width(120)
                .height(120)
                .endConfig()
                .buildRound("", ContextCompat.getColor(this, R.color.primary_green))
        ivInfoIconBg.setImageDrawable(drawable)

        mBtnExitApp.setOnClickListener(this)

        // The toggle ties the toolbar's drawer icon to the drawer. syncState sets the icon to
        // match the drawer's current open or closed state.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Adds the category fragment under TAG_CATEG_FRAGMENT. updateFragment and onActivityResult
     * rely on that tag to find it again.
     */
    private fun displaySelectedScreen() {
        val fragment = FragmentMainHomeCategory()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.content_frame, fragment, TAG_CATEG_FRAGMENT)
        fragmentTransaction.commit()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the first grant result is checked because each request here asks for a single
     * permission. A denial or an empty result (the request was cancelled) does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_WRITE_PERMISSIONS_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission Granted STORAGE_WRITE_PERMISSIONS_REQUEST: " + permissions[0] + " was " + grantResults[0])
                // A fragment transaction may not be safe during this callback, so the refresh is
                // deferred to onPostResume, which runs after the activity resumes.
                mReturningWithResult = true
            }
        } else if (requestCode == READ_PHONE_STATE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission Granted READ_PHONE_STATE_PERMISSION: " + permissions[0] + " was " + grantResults[0])
                // Opens the screen the user asked for before the prompt, with the same request
                // code the info badge uses.
                val i = Intent(this, SystemInfoActivity::class.java)
                startActivityForResult(i, MEMORY_INFO_ACTIVITY_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        }
    }

    /**
     * Also unchecks every drawer item, because onNavigationItemSelected returns true and that
     * marks the tapped item as selected.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (mReturningWithResult) {
            updateFragment()
        }
        mReturningWithResult = false

        // uncheck the nav menu item
        val cntMenu = navigationView.menu.size()
        for (iCnt in 0 until cntMenu) {
            val menuItem = navigationView.menu.getItem(iCnt)
            menuItem.isChecked = false
        }
    }

    /**
     * Assumes the tagged fragment is attached and of this type. If it is not found, the cast
     * throws instead of returning null.
     */
    private fun updateFragment() {
        val f = supportFragmentManager.findFragmentByTag(TAG_CATEG_FRAGMENT) as FragmentMainHomeCategory
        Log.d(TAG, "fragment notifyDataSetChanged called")
        f.updateAdapter()
    }

    /**
     * Opening system info first needs phone-state access. Without it, only the permission request
     * starts, and the screen opens from onRequestPermissionsResult after a grant.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_info_icon_bg -> {
                if (isReadPhoneStatePermission()) {
                    showInterstitialAds()
                    val intent = Intent(this, SystemInfoActivity::class.java)
                    startActivityForResult(intent, MEMORY_INFO_ACTIVITY_RESULT_CODE)
                    overridePendingTransitionEnter()
                }
            }
            // Closes this activity and applies the exit transition.
            R.id.btn_exit_from_app -> {
                finish()
                overridePendingTransitionExit()
            }
        }
    }

    /**
     * Back closes an open drawer first. Otherwise the first press shows an exit prompt and a
     * second press within 2000 ms finishes the activity and shows an interstitial ad.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                overridePendingTransitionExit()
                showInterstitialAds()
                return
            }

            this.doubleBackToExitPressedOnce = true
            val sbMsg = getString(R.string.sb_txt_exit)
            customToastExit(this, "Exit?", sbMsg)
            // Clears the flag after 2000 ms. For example, a press at 0 ms and another at 1500 ms
            // exit, while presses at 0 and 2500 ms only show the prompt again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * The menu is inflated, but returning false tells the framework not to display it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return false
    }

    /**
     * action_settings is reported as handled with no further action; other items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Six storage-backed categories open their screens for a result under
     * CATEG_COUNT_UPDATE_RESULT_CODE, each passing its display name as categoryName. After any
     * item, including one whose permission check fails, the drawer closes and true is returned.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.nav_gallery) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategGalleryActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_gallery))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_videos) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategVideoActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_videos))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_documents) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategDocumentsActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_docs))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_downloads) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategDownloadsActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_download))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_apps) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategAppsListActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_apps))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_music) {
            if (isStoragePermission()) {
                val intent = Intent(this, CategAudioActivity::class.java)
                intent.putExtra("categoryName", getString(R.string.categ_audios))
                startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_system_info) {
            // System info opened from the drawer is started without a result request, unlike the
            // badge path.
            if (isReadPhoneStatePermission()) {
                val i = Intent(this, SystemInfoActivity::class.java)
                startActivity(i)
                overridePendingTransitionEnter()
            }
        } else if (id == R.id.nav_share) {
            // Shares a store link built from this app's package name through the system chooser.
            Log.d(TAG, "app sharing getPackageName():" + getPackageName())
            val myLink = "https://play.google.com/store/apps/details?id=" + getPackageName()
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            val subject = "Install this app using below link."
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            val str = "All in one! Download this app and handle your mobile from one place.\n\n" + myLink
            sharingIntent.putExtra(Intent.EXTRA_TEXT, str)
            val intent = Intent.createChooser(sharingIntent, "Share this app via")
            startActivity(intent)
        } else if (id == R.id.nav_about) {
            CustomAboutDialog(this)
            overridePendingTransitionEnter()
        } else if (id == R.id.nav_image_editor) {
            showInterstitialAds()

            val intent = Intent(this, PhotoEditorActivity::class.java)
            startActivity(intent)
            overridePendingTransitionEnter()
        } else if (id == R.id.nav_rate) {
            rateMe(this)
            overridePendingTransitionEnter()
        } else if (id == R.id.nav_exit_app) {
            finish()
        }

        // Runs after every branch, including nav_exit_app after finish().
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * Whatever the request code, the result is passed to the category fragment before the
     * superclass handles it. The fragment must be attached under its tag, or the cast throws.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult called")

        val f = supportFragmentManager.findFragmentByTag(TAG_CATEG_FRAGMENT) as FragmentMainHomeCategory

        f.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

}
