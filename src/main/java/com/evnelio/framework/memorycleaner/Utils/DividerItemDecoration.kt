package com.evnelio.framework.memorycleaner.Utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A thin line under each row of a vertical list, drawn with the theme's list divider.
 */
class DividerItemDecoration(context: Context) :
    android.support.v7.widget.DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
