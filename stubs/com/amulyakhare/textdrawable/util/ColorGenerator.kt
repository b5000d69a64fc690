// Stand-in for TextDrawable's colour helper (com.amulyakhare.textdrawable.util.ColorGenerator),
// which is not served. Written from this app's calls; not the library's code.
package com.amulyakhare.textdrawable.util

import java.util.Random

/**
 * Picks colours at random from a fixed palette.
 */
class ColorGenerator private constructor(private val colors: List<Int>) {

    private val random = Random()

    val randomColor: Int
        get() = colors[random.nextInt(colors.size)]

    companion object {
        /** A palette of material-design tones. */
        @JvmField
        val MATERIAL = ColorGenerator(listOf(
            0xFFE57373.toInt(), 0xFFF06292.toInt(), 0xFFBA68C8.toInt(), 0xFF9575CD.toInt(),
            0xFF7986CB.toInt(), 0xFF64B5F6.toInt(), 0xFF4FC3F7.toInt(), 0xFF4DD0E1.toInt(),
            0xFF4DB6AC.toInt(), 0xFF81C784.toInt(), 0xFFAED581.toInt(), 0xFFFF8A65.toInt(),
            0xFFD4E157.toInt(), 0xFFFFD54F.toInt(), 0xFFFFB74D.toInt(), 0xFFA1887F.toInt()
        ))
    }
}
