/*
 * Shows live battery details in a fragment: level, health, plug type, status, technology,
 * temperature, voltage and an estimated full capacity. onCreateView binds the views first and then
 * registers a receiver on the hosting activity for battery-changed and power connect/disconnect
 * broadcasts. onDestroyView unregisters it, so registration stays paired with the view's lifetime.
 * Each broadcast reaches updateBatteryData, which rewrites the labels and values and drives three
 * level displays (progress bar, circular wave, wave view) from one computed percentage. Capacity
 * comes from BatteryManager properties rather than from the intent.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.CircularWaveLoadingView
import com.john.waveview.WaveView

class FragmentBatteryInfo : FragmentMainBase() {
    /**
     * Plain wave display of the battery percentage, fed the same value as the progress bar and the
     * circular wave.
     */
    private var waveViewBatteryLevel: WaveView? = null
    /**
     * Each numbered title row pairs a label TextView with a value TextView. Through findViewsById,
     * rows 1 to 8 map in order to level, temperature, voltage, status, technology, health, plug
     * and capacity.
     */
    internal var llTitle1: LinearLayout? = null
    internal var tvBatteryPercentLevel: TextView? = null
    internal var tvBatteryPercentLevelValue: TextView? = null
    internal var llTitle2: LinearLayout? = null
    internal var tvBatteryTemp: TextView? = null
    internal var tvBatteryTempValue: TextView? = null
    internal var llTitle3: LinearLayout? = null
    internal var tvBatteryVoltage: TextView? = null
    internal var tvBatteryVoltageValue: TextView? = null
    internal var llTitle4: LinearLayout? = null
    internal var tvBatteryStatus: TextView? = null
    internal var tvBatteryStatusValue: TextView? = null
    internal var llTitle5: LinearLayout? = null
    internal var tvBatteryTechnology: TextView? = null
    internal var tvBatteryTechnologyValue: TextView? = null
    internal var llTitle6: LinearLayout? = null
    internal var tvBatteryHealth: TextView? = null
    internal var tvBatteryHealthValue: TextView? = null
    internal var llTitle7: LinearLayout? = null
    internal var tvBatteryPlugged: TextView? = null
    internal var tvBatteryPluggedValue: TextView? = null
    internal var llTitle8: LinearLayout? = null
    internal var tvBatteryCapacity: TextView? = null
    internal var tvBatteryCapacityValue: TextView? = null

    internal var llTitle9: LinearLayout? = null
    internal var llTitle10: LinearLayout? = null


    /**
     * Container for the horizontal progress bar and its percentage text. It is made visible only
     * once an intent carries both a valid level and scale.
     */
    private var mRlBatteryPbView: RelativeLayout? = null
    private var mtvPercentageProgressValue: TextView? = null
    /**
     * Its progress drawable is swapped by level band in updateBatteryData, so its colour reflects
     * the latest reading.
     */
    private var mProgressBarBatteryStatus: ProgressBar? = null


    /**
     * Circular wave that gets the same percentage as the progress bar and a wave colour from the
     * same level bands.
     */
    private var mCircularWaveProgress: CircularWaveLoadingView? = null

    /**
     * Runs on the main thread, so it may touch views directly. It is registered on the activity
     * rather than the fragment, which is why onDestroyView must unregister it explicitly.
     */
    private val batteryInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Plugging in or out sends no battery extras, so the last battery state (sticky) is
            // shown again instead.
            val battery = if (intent.action == Intent.ACTION_BATTERY_CHANGED) intent
                    else context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (battery != null) updateBatteryData(battery)
        }
    }


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val itemView = inflater.inflate(R.layout.fragment_system_info_types,
                container, false)
        // Views must be bound before the receiver is registered, because the sticky
        // battery-changed broadcast can arrive right away and updateBatteryData dereferences every
        // view with !!.
        findViewsById(itemView)
        loadBatterySection()
        return itemView
    }

    /**
     * The ids title1 to title8 carry battery meaning only through this mapping, so reordering
     * these lines changes which row shows which value.
     */
    private fun findViewsById(itemView: View) {
        waveViewBatteryLevel = itemView.findViewById<WaveView>(R.id.wave_view_batteryLevel)
        // Forces the wave view visible, whatever its initial visibility in the layout.
        waveViewBatteryLevel!!.setVisibility(View.VISIBLE)
        llTitle1 = itemView.findViewById(R.id.ll_system_info_title1)
        llTitle2 = itemView.findViewById(R.id.ll_system_info_title2)
        llTitle3 = itemView.findViewById(R.id.ll_system_info_title3)
        llTitle4 = itemView.findViewById(R.id.ll_system_info_title4)
        llTitle5 = itemView.findViewById(R.id.ll_system_info_title5)
        llTitle6 = itemView.findViewById(R.id.ll_system_info_title6)
        llTitle7 = itemView.findViewById(R.id.ll_system_info_title7)
        llTitle8 = itemView.findViewById(R.id.ll_system_info_title8)
        llTitle9 = itemView.findViewById(R.id.ll_system_info_title9)
        llTitle10 = itemView.findViewById(R.id.ll_system_info_title10)
        tvBatteryPercentLevel = itemView.findViewById(R.id.tv_system_info_title1)
        tvBatteryTemp = itemView.findViewById(R.id.tv_system_info_title2)
        tvBatteryVoltage = itemView.findViewById(R.id.tv_system_info_title3)
        tvBatteryStatus = itemView.findViewById(R.id.tv_system_info_title4)
        tvBatteryTechnology = itemView.findViewById(R.id.tv_system_info_title5)
        tvBatteryHealth = itemView.findViewById(R.id.tv_system_info_title6)
        tvBatteryPlugged = itemView.findViewById(R.id.tv_system_info_title7)
        tvBatteryCapacity = itemView.findViewById(R.id.tv_system_info_title8)


        mRlBatteryPbView= itemView.findViewById(R.id.rl_battery_progressbar_view)

        mtvPercentageProgressValue = itemView.findViewById(R.id.tv_battery_progress_percentage)

        mProgressBarBatteryStatus= itemView.findViewById(R.id.pb_progress_battery_charge)

        mCircularWaveProgress = itemView.findViewById(R.id.circular_waveLoadingView)



        tvBatteryPercentLevelValue = itemView.findViewById(R.id.tv_system_info_title1_value)
        tvBatteryTempValue = itemView.findViewById(R.id.tv_system_info_title2_value)
        tvBatteryVoltageValue = itemView.findViewById(R.id.tv_system_info_title3_value)
        tvBatteryStatusValue = itemView.findViewById(R.id.tv_system_info_title4_value)
        tvBatteryTechnologyValue = itemView.findViewById(R.id.tv_system_info_title5_value)
        tvBatteryHealthValue = itemView.findViewById(R.id.tv_system_info_title6_value)
        tvBatteryPluggedValue = itemView.findViewById(R.id.tv_system_info_title7_value)
        tvBatteryCapacityValue = itemView.findViewById(R.id.tv_system_info_title8_value)
    }

    private fun loadBatterySection() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)

        // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the last battery state
        // at once and the screen fills without waiting for a change. activity!! throws if the
        // fragment is not attached.
        activity!!.registerReceiver(batteryInfoReceiver, filter)
    }

    /**
     * Reads a battery intent. One without these extras makes every field fall back to its
     * default: health, level, temperature and voltage show unknown, plug shows none, and status
     * shows discharging; so the receiver never hands on POWER_CONNECTED or POWER_DISCONNECTED.
     */
    private fun updateBatteryData(intent: Intent) {
        val isBattPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)
        Log.d(TAG, "battery present or not:$isBattPresent")

        // -1 serves as the "no string resource" marker, and the check below tests for it.
        val unknownHealth = -1
        var batHealthValue = -1
        // Any value outside the six listed constants, including BATTERY_HEALTH_UNKNOWN, falls to
        // the unknown text.
        val healthval = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)

        when (healthval) {
            BatteryManager.BATTERY_HEALTH_GOOD -> batHealthValue = R.string.battery_health_good
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> batHealthValue = R.string.battery_health_overheat
            BatteryManager.BATTERY_HEALTH_DEAD -> batHealthValue = R.string.battery_health_dead
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> batHealthValue = R.string.battery_health_over_voltage
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> batHealthValue = R.string.battery_health_unspecified_failure
            BatteryManager.BATTERY_HEALTH_COLD -> batHealthValue = R.string.battery_health_cold
            else -> batHealthValue=unknownHealth
        }

        tvBatteryHealth!!.text = this.getString(R.string.txt_battery_health)

        if (batHealthValue != -1) {
            tvBatteryHealthValue!!.text = this.getString(batHealthValue)
        } else {
            tvBatteryHealthValue!!.text = this.getString(R.string.txt_battery_unknown_value)
        }

        val batLevel: Int
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        tvBatteryPercentLevel!!.text = this.getString(R.string.txt_battery_level)

        if (level != -1 && scale != -1) {
            // The level is scaled to a percentage and truncated by toInt. For example, level 45
            // with scale 100 gives 45, and level 1 with scale 3 gives 33.33, shown as 33.
            batLevel = (level.toFloat() / scale * 100).toInt()

            mRlBatteryPbView!!.visibility=View.VISIBLE
            tvBatteryPercentLevelValue!!.text = batLevel.toString() + " %"

            mtvPercentageProgressValue!!.text = batLevel.toString() + " %"

            mProgressBarBatteryStatus!!.progress= batLevel

            mCircularWaveProgress!!.setProgressValue(batLevel)

            waveViewBatteryLevel!!.setProgress(batLevel)

            // Colour bands are 0–19 red, 20–79 yellow and 80–100 green. A value outside 0..100
            // leaves the previous drawable and wave colour in place.
            if(batLevel in 0..19){
                mProgressBarBatteryStatus!!.progressDrawable= ContextCompat.getDrawable(activity!!, R.drawable.battery_progressbar_red)

                mCircularWaveProgress!!.setWaveColor(ContextCompat.getColor(activity!!,R.color.red_color_picker))
            }else if(batLevel in 20..79){
                mProgressBarBatteryStatus!!.progressDrawable= ContextCompat.getDrawable(activity!!, R.drawable.battery_progressbar_yellow)

                mCircularWaveProgress!!.setWaveColor(ContextCompat.getColor(activity!!,R.color.yellow_color_picker))
            }else if(batLevel in 80..100){
                mProgressBarBatteryStatus!!.progressDrawable= ContextCompat.getDrawable(activity!!, R.drawable.battery_progressbar_green)

                mCircularWaveProgress!!.setWaveColor(ContextCompat.getColor(activity!!,R.color.green_color_picker))

            }


        } else {
            // Only the value text changes here. The progress bar, both waves and the percentage
            // label keep whatever they last showed.
            tvBatteryPercentLevelValue!!.text = this.getString(R.string.txt_battery_unknown_value)
        }

        var plugType = -1
        // Any value other than AC, USB or wireless, including 0 when nothing is plugged in, shows
        // the "none" string.
        val pluggedInfo = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)

        when (pluggedInfo) {
            BatteryManager.BATTERY_PLUGGED_AC -> {
                plugType = R.string.battery_plugged_ac
            }
            BatteryManager.BATTERY_PLUGGED_USB -> {
                plugType = R.string.battery_plugged_usb
            }
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                plugType = R.string.battery_plugged_wireless
            }
            else -> {
                // Unknown plug type
                plugType = R.string.battery_plugged_none

            }
        }

        tvBatteryPlugged!!.text = this.getString(R.string.txt_battery_plugged)


        tvBatteryPluggedValue!!.text = this.getString(plugType)

        val batStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        var batStatusValue = -1
        when (batStatus) {
            // BATTERY_STATUS_UNKNOWN is the only status that keeps the -1 marker, which routes it
            // to the unknown text below.
            BatteryManager.BATTERY_STATUS_UNKNOWN -> {
            }
            BatteryManager.BATTERY_STATUS_CHARGING -> {
                batStatusValue = R.string.battery_status_charging
            }
            BatteryManager.BATTERY_STATUS_DISCHARGING -> {
                batStatusValue = R.string.battery_status_discharging
            }
            BatteryManager.BATTERY_STATUS_FULL -> {
                batStatusValue = R.string.battery_status_full
            }
            else -> {
               //  Any other status is shown as discharging
                 batStatusValue = R.string.battery_status_discharging

            }
        }

        tvBatteryStatus!!.text = this.getString(R.string.txt_battery_status)


        if (batStatusValue != -1) {
            tvBatteryStatusValue!!.text = this.getString(batStatusValue)

            // The charging icon goes with the charging status itself, whatever its wording in the
            // active locale.
            if(batStatusValue == R.string.battery_status_charging){
                tvBatteryStatusValue!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_charging_circular, 0, 0, 0)
            }else{
                // The same TextView is reused across updates, so the icon has to be cleared
                // explicitly. Otherwise it would linger after unplugging.
                tvBatteryStatusValue!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            tvBatteryStatusValue!!.text = this.getString(R.string.txt_battery_unknown_value)
            tvBatteryStatusValue!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The technology row is written only when the intent has extras. Otherwise its label and
        // value keep their previous text.
        if (intent.extras != null) {
            val bundle = intent.extras
            val technology = bundle!!.getString(BatteryManager.EXTRA_TECHNOLOGY)

            tvBatteryTechnology!!.text = this.getString(R.string.txt_battery_technology)


            if ("" != technology)
                tvBatteryTechnologyValue!!.text = technology
            else {
                tvBatteryTechnologyValue!!.text = this.getString(R.string.txt_battery_unknown_value)
            }

        }
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius. For example, 315 becomes 31.5 °C,
        // shown alongside 88.7 °F. A reading of zero or below, including a missing extra, shows
        // unknown.
        val templevel = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)

        tvBatteryTemp!!.text = this.getString(R.string.txt_battery_temp)

        if (templevel > 0) {
            val temp = templevel / 10f

            tvBatteryTempValue!!.text = temp.toString() + "" + "°C/" + convertCelsiusToFahrenheit(temp) + "" + "°F"

        } else {
            tvBatteryTempValue!!.text = this.getString(R.string.txt_battery_unknown_value)
        }
        // EXTRA_VOLTAGE is in millivolts. A value of 0, which is also the default when the extra
        // is missing, shows unknown.
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)

        tvBatteryVoltage!!.text = this.getString(R.string.txt_battery_volatage)

        if (voltage > 0) {
            tvBatteryVoltageValue!!.text = voltage.toString() + " mV"
        } else {
            tvBatteryVoltageValue!!.text = this.getString(R.string.txt_battery_unknown_value)
        }

        // Capacity is queried afresh through BatteryManager on every update, independent of the
        // broadcast's extras.
        val batteryCapacity = getBatteryCapacity(activity!!)
        Log.d(TAG, "battery capacity:$batteryCapacity")
        if (batteryCapacity > 0) {
            tvBatteryCapacity!!.text = this.getString(R.string.txt_battery_capacity)


            tvBatteryCapacityValue!!.text = batteryCapacity.toString() + " mAh"
        } else {
            tvBatteryCapacity!!.text = this.getString(R.string.txt_battery_capacity)

            tvBatteryCapacityValue!!.text = this.getString(R.string.txt_battery_unknown_value)
        }

        intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0)
    }

    /**
     * Returns 0 below API 21, where getLongProperty is unavailable. The caller treats any value of
     * 0 or less as unknown.
     */
    fun getBatteryCapacity(ctx: Context): Long {
        var capacityMah: Long =0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val mBatteryManager = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            val capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            Log.d(TAG, "battery capacity:: chargeCounter:$capacity:$chargeCounter")
            // Scales the current charge counter (in µAh) up to a full charge, in mAh. For example,
            // a counter of 1500000 at 50 percent gives 1500000 / 50 * 100 / 1000 = 3000. A capacity
            // of 0 percent (or none reported) cannot be scaled and leaves 0, shown as unknown.
            if (capacity > 0) capacityMah = chargeCounter.toFloat().div(capacity) .times(100).div(1000).toLong()
        }
        return capacityMah
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration on the same activity in onCreateView. Without it, the activity
        // would keep delivering broadcasts to a receiver whose views are gone.
        activity!!.unregisterReceiver(batteryInfoReceiver)
    }


    /**
     * Standard linear conversion. For example, 100 °C gives 9 × 100 / 5 + 32 = 212 °F.
     */
    private fun convertCelsiusToFahrenheit(celsius: Float): Float {
        return (9 * celsius) / 5 + 32
    }

    /**
     * Inverse of the conversion above. For example, 212 °F gives (212 − 32) × 5 / 9 = 100 °C.
     */
    private fun convertFahrenheitToCelsius(fahrenheit: Float): Float {
        return (fahrenheit - 32) * 5 / 9
    }

    companion object {
        /**
         * Log tag used by the capacity and presence debug messages.
         */
        private var TAG = "FragmentBatteryInfo"
    }


}
