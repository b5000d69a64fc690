/*
 * Fills a RecyclerView with one card per MemoryInfo entry, showing a coloured circular progress
 * bar for the share of memory used, plus readable used, free and total sizes. Calling
 * notifyDataChange reloads the entries from MemoryInfo.getMemoryInfos and rebinds every card.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder passes each entry to its
 * holder's setValue. setValue picks a colour band from the used percentage and keeps a pulsing
 * scale animation running on the card's background image across rebinds.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalnovex.filemanager.R
import com.amulyakhare.textdrawable.TextDrawable
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.modal.MemoryInfo
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class RecyclerMemoryProgressAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerMemoryProgressAdapter.MemoryInfoHolder>() {

    /**
     * The adapter's only data, read by position in onBindViewHolder and getItemCount; it stays
     * empty, so no cards show, until notifyDataChange runs.
     */
    private val list: ArrayList<MemoryInfo> = ArrayList()
    private var inflater: LayoutInflater? = null

    init {
        // onCreateViewHolder depends on the inflater being non-null.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Clearing before adding makes a repeated call replace the entries rather than append
     * duplicates. notifyDataSetChanged carries no positions, so every visible card is rebound.
     */
    fun notifyDataChange() {
        list.clear()
        list.addAll(MemoryInfo.getMemoryInfos(context))//Get memory information beans
        notifyDataSetChanged()//Notify the view to update data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemoryInfoHolder {
        // attachToRoot is false because the RecyclerView attaches the view itself; passing parent
        // still lets the card's layout params apply.
        val view: View = inflater!!.inflate(R.layout.card_item_memory_progress_view, parent, false)
        return MemoryInfoHolder(view)
    }

    override fun onBindViewHolder(holder: MemoryInfoHolder, position: Int) {
        holder.setValue(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * Looks up every child view once per holder, so each later bind reuses the same references.
     */
    class MemoryInfoHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var ivProgressPercentBg: ImageView = view.findViewById(R.id.iv_memory_percent_bg)
        internal var circularPbMemoryResults: CircularProgressBar = view.findViewById(R.id.pb_memory_results)
        internal var tvMemoryTypeTitle: TextView = view.findViewById(R.id.tv_memory_info_title)
        internal var tvMemoryPercentValue: TextView = view.findViewById(R.id.tv_memory_percent_used)
        internal var tvUsedMemoryValue: TextView = view.findViewById(R.id.tv_total_used_memory)
        internal var tvLeftMemoryValue: TextView = view.findViewById(R.id.tv_total_left_memory)
        internal var tvTotalAvailableMemory: TextView = view.findViewById(R.id.tv_total_available_memory)
        /**
         * Null until the first setValue. After that it holds this holder's single pulse animator.
         */
        private var pulseAnimator: ObjectAnimator? = null

        fun getContext(): Context = itemView.context

        fun setValue(memoryInfo: MemoryInfo) {

            // Scales the background up to 1.1 and back over 2 s each way, reversing endlessly. A
            // holder starts its animator on its first bind and keeps it when bound again.
            val circularProgressAnimator = pulseAnimator ?: ObjectAnimator.ofPropertyValuesHolder(
                ivProgressPercentBg,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f)
            )
            // These settings are reassigned on every bind, even for an existing animator. The
            // isStarted check below keeps a running pulse from restarting.
            circularProgressAnimator.duration = 2000
            circularProgressAnimator.repeatCount = ObjectAnimator.INFINITE
            circularProgressAnimator.repeatMode = ObjectAnimator.REVERSE
            pulseAnimator = circularProgressAnimator
            if (!circularProgressAnimator.isStarted) circularProgressAnimator.start()


            tvMemoryTypeTitle.visibility = View.VISIBLE
            /*进度百分比 */
            val progressPercent =
                if (memoryInfo.totalMemorySize == 0L) 0F else memoryInfo.usedMemorySize.toFloat() / memoryInfo.totalMemorySize * 100

            // The zero-total guard yields 0 instead of NaN. For example, 3 GB used of 4 GB gives
            // 75.0, which lands in the yellow band because that band includes 75.
            Log.d("RecyclerMemoryAdapter", "progressPercent:$progressPercent")
            // Bands use the unrounded percentage: 0–25 is green, above 25 up to 75 is yellow, and
            // above 75 up to 100 is dark red, each with a 120-pixel round background of the same
            // colour.
            if (progressPercent >= 0 && progressPercent <= 25) {
                // Math.round goes to the nearest whole number. A value of 25.4 shows "25%" but is
                // yellow, because the band test used 25.4.
                tvMemoryPercentValue.text = Math.round(progressPercent).toString() + "%"
                circularPbMemoryResults.color =
                    ContextCompat.getColor(getContext(), R.color.primary_green)
                // Animates from the bar's current progress to the new value over 1500 ms, so a
                // rebound holder sweeps from its previous entry's value.
                circularPbMemoryResults.setProgressWithAnimation(progressPercent, 1500)
                val drawable = TextDrawable.builder()
                    .beginConfig().width(120).height(120).endConfig()
                    .buildRound("", ContextCompat.getColor(getContext(), R.color.primary_green))
                ivProgressPercentBg.setImageDrawable(drawable)
            } else if (progressPercent > 25 && progressPercent <= 75) {
                tvMemoryPercentValue.text = Math.round(progressPercent).toString() + "%"
                circularPbMemoryResults.color = ContextCompat.getColor(getContext(), R.color.yellow)
                circularPbMemoryResults.setProgressWithAnimation(progressPercent, 1500)
                val drawable = TextDrawable.builder()
                    .beginConfig().width(120).height(120).endConfig()
                    .buildRound("", ContextCompat.getColor(getContext(), R.color.yellow))
                ivProgressPercentBg.setImageDrawable(drawable)
            } else if (progressPercent > 75 && progressPercent <= 100) {
                tvMemoryPercentValue.text = Math.round(progressPercent).toString() + "%"
                circularPbMemoryResults.color = ContextCompat.getColor(getContext(), R.color.dark_red)
                circularPbMemoryResults.setProgressWithAnimation(progressPercent, 1500)
                val drawable = TextDrawable.builder()
                    .beginConfig().width(120).height(120).endConfig()
                    .buildRound("", ContextCompat.getColor(getContext(), R.color.dark_red))
                ivProgressPercentBg.setImageDrawable(drawable)
            } else {
                // Reached for values outside 0..100, such as used exceeding total (5 of 4 gives
                // 125). The bar stays dark red, but the background is a smaller 54-pixel circle in
                // bg_circular_item.
                tvMemoryPercentValue.text = Math.round(progressPercent).toString() + "%"
                circularPbMemoryResults.color = ContextCompat.getColor(getContext(), R.color.dark_red)
                circularPbMemoryResults.setProgressWithAnimation(progressPercent, 1500)
                val drawable = TextDrawable.builder()
                    .beginConfig().width(54).height(54).endConfig()
                    .buildRound("", ContextCompat.getColor(getContext(), R.color.bg_circular_item))
                ivProgressPercentBg.setImageDrawable(drawable)
            }

            Log.d("dadf", "" + memoryInfo.usedMemorySize)
            // The texts below are set after the band choice and do not depend on it.
            tvMemoryTypeTitle.text = memoryInfo.title
            tvUsedMemoryValue.text =
                (SizeUnit.readableSizeUnit(memoryInfo.usedMemorySize) + " " + getContext().getString(
                    R.string.txt_total_used_memory
                ))
            // The "left" line shows availableMemorySize as reported, not total minus used.
            tvLeftMemoryValue.text =
                (SizeUnit.readableSizeUnit(memoryInfo.availableMemorySize) + " " + getContext().getString(
                    R.string.txt_total_free_memory
                ))
            // Unlike the used and free lines, the total gets no localized suffix.
            tvTotalAvailableMemory.text = SizeUnit.readableSizeUnit(memoryInfo.totalMemorySize)

        }
    }
}
