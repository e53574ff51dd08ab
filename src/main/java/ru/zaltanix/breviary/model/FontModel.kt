package ru.zaltanix.breviary.model

/**
 * Font model.
 * Handles font zooming and face
 */

class FontModel(val settings: Settings) {
    val minFontSize = -5.0
    val maxFontSize = 11.0

    val fontFaces = listOf(FontFace("arial.ttf", "Arial"),
                           FontFace("times.ttf", "Times New Roman"),
                           FontFace("inglobal.ttf", "Inglobal"),
                           FontFace("georgia.ttf", "Georgia"))

    var currentFontFaceId: Int
        get() { return Math.max(0, fontFaces.indexOfFirst { it.fileName == settings.fontFace }) }
        set(value) { settings.fontFace = fontFaces[value].fileName }

    val currentFontFace: FontFace
        get() { return fontFaces[currentFontFaceId] }

    // Technicalities
    private val fontSizeStep = 1.15

    /**
     * Log scale where each unit is 15% larger, clamped to about 0.5x to 4.65x the default. Storage
     * rounds to the nearest Int, so a step in and a step out come back to the same size; at a limit
     * it rounds away from the default, so the size reads back at or past that limit.
     */
    var currentFontSize: Double
        get() { return logFontSize(settings.fontSize.toDouble()) }
        set(value) {
            val clipped = Math.min(maxFontSize, Math.max(minFontSize, value))
            val size = expFontSize(clipped)
            settings.fontSize = when (clipped) {
                minFontSize -> Math.floor(size)
                maxFontSize -> Math.ceil(size)
                else -> Math.rint(size)
            }.toInt()
        }

    /**
     * Translate font size in points into "logarithmic scale".
     * The logarithmic scale is zero centered and is 0 at the default font size.
     */
    private fun logFontSize(size: Double): Double {
        val defaultSize = settings.defaultFontSize.toDouble()
        return Math.log(size / defaultSize) / Math.log(fontSizeStep)
    }

    /**
     * Translate "logarithmic scale" value into font size in points.
     */
    private fun expFontSize(size: Double): Double {
        val defaultSize = settings.defaultFontSize.toDouble()
        return Math.exp(size * Math.log(fontSizeStep)) * defaultSize
    }

    class FontFace(val fileName: String, val familyName: String) {
    }
}
