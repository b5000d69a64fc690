/*
 * Shows the about screen with a toolbar as its action bar, and the toolbar's navigation button
 * goes back.
 */
package com.evnelio.framework.memorycleaner.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.zalnovex.filemanager.R

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        // The toolbar is looked up lazily on first use, which is after setContentView has inflated
        // the layout.
        val toolbar by lazy { findViewById<Toolbar>(R.id.tool_bar) }
        setTitle(getString(R.string.title_about_us))
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener({ onBackPressed() })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so it follows the back handling.
        overridePendingTransitionExit()
    }
}
