/*
 * Holds the app's display and schedule preferences in memory, writes each change to the default
 * SharedPreferences, and tells weakly held listeners which category changed. The constructor loads
 * stored values through the same setters used at runtime, so a loaded value that differs from its
 * default is written back and raises an event before any listener exists. Colors come from a fixed
 * schema table, and while autoNightActivated is true the black schema overrides the chosen one
 * without touching the stored choice. Hour times form a five-entry list, re-sorted after every
 * load or edit.
 */
package ru.zaltanix.breviary.model

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager

import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.math.max

import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.util.Time
import ru.zaltanix.liturgy.LiturgyHours

class Settings(val context: Context) {
    enum class Category { FONT_SIZE, FONT_FACE, BG_COLOR, FG_COLOR, NIGHT_MODE, AUTO_NIGHT, PS_NUM, HOUR_TIMES }

    class HourTime(val hour: Int, val time: Time)

    interface Listener {
        fun onSettingChanged(category: ru.zaltanix.breviary.model.Settings.Category)
    }

    class ColorSchema(val name: String, val bgColor: Int, val fgColor: Int, val themeId: Int) {
        val nightMode
            get() = bgColor == Color.BLACK
    }

    /**
     * Array order defines currentSchemaId, but the choice is stored by name, so a renamed schema
     * makes a saved choice fall back to index 0.
     */
    private val colorSchemas = arrayOf(
            ColorSchema("White", Color.WHITE, Color.BLACK, R.style.WhiteTheme),
            ColorSchema("Yellow", 0xFFFFFFF1.toInt(), Color.BLACK, R.style.YellowTheme),
            ColorSchema("Light Gray", 0xFFEBEBEB.toInt(), Color.BLACK, R.style.LightGrayTheme),
            ColorSchema("Dark Gray", 0xFFAAAAAA.toInt(), Color.BLACK, R.style.DarkGrayTheme),
            ColorSchema("Black", Color.BLACK, 0xFFC0C0C0.toInt(), R.style.BlackTheme)
    )

    /**
     * The first schema with a black background, used as the override while auto night is active.
     */
    private val nightSchema = colorSchemas.first { it.bgColor == Color.BLACK }
    val defaultFontSize = 18

    /**
     * Not persisted; a change reuses the PS_NUM category, so PS_NUM listeners also react to it.
     */
    var debugSpeech = false
        set(value) {
            if (field != value) {
                field = value
                onSettingChanged(Category.PS_NUM)
            }
        }

    private val defaultHourTimes = listOf(
            HourTime(LiturgyHours.LAUDS, Time(3)),
            HourTime(LiturgyHours.DAYTIME, Time(11)),
            HourTime(LiturgyHours.LECTIO, Time(14)),
            HourTime(LiturgyHours.VESPERS, Time(17)),
            HourTime(LiturgyHours.COMPLINE, Time(22))
    ).sortedBy { it.time }

    /**
     * The copy shares its HourTime and Time objects with defaultHourTimes, so isNextDay flags set
     * by sortHours also appear on the defaults.
     */
    private val _hourTimes = defaultHourTimes.toMutableList()
    /**
     * A read-only view of _hourTimes rather than a snapshot, so readers see later edits and
     * re-sorts.
     */
    val hourTimes: List<HourTime> = Collections.unmodifiableList(_hourTimes)

    private val fontSizeKey = "fontSize"
    private val fontFaceKey = "fontFace"
    private val schemaKey = "schemaName"
    private val autoNightKey = "autoNight"
    private val psNumKey = "psNum"
    private val hourTimesKey = "hourTimes"
    private val startWithIntroKey = "startWithIntro"

    private val currentSchema
        get() = colorSchemas[currentSchemaId]

    /**
     * The effective schema; every public color getter goes through here so the night override
     * applies everywhere.
     */
    private val currentSchemaAuto
        get() = if (autoNightActivated) nightSchema else currentSchema

    val themeId
        get() = currentSchemaAuto.themeId

    val bgColor
        get() = currentSchemaAuto.bgColor

    val fgColor
        get() = currentSchemaAuto.fgColor

    val nightMode
        get() = currentSchemaAuto.nightMode

    private fun load() {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        this.fontSize = pref.getInt(fontSizeKey, defaultFontSize)
        this.fontFace = pref.getString(fontFaceKey, "") ?: ""

        val name = pref.getString(schemaKey, "")
        val schemaIdx = colorSchemas.indexOfFirst { it.name == name }

        // An unknown or missing name gives index -1, which max turns into 0, the White schema.
        currentSchemaId = max(0, schemaIdx)
        autoNight = pref.getBoolean(autoNightKey, false)
        hebrewNumbering = pref.getBoolean(psNumKey, true)
        startWithIntro = pref.getBoolean(startWithIntroKey, true)

        loadHourTimes(pref)
    }

    var fontSize: Int = defaultFontSize
        set(value) {
            if (field != value) {
                field = value
                editPref { it.putInt(fontSizeKey, value) }
                onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.FONT_SIZE)
            }
        }
    var fontFace: String = ""
        set(value) {
            if (field != value) {
                field = value
                editPref { it.putString(fontFaceKey, value) }
                onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.FONT_FACE)
            }
        }
    /**
     * Compares the effective schema before and after, so while auto night is active no color
     * events fire, though the new name is still stored. Example: White to Yellow changes only the
     * background, so only BG_COLOR fires.
     */
    var currentSchemaId: Int = 0
        set(value) {
            if (field != value) {
                val oldSchema = currentSchemaAuto
                field = value
                editPref { it.putString(schemaKey, currentSchema.name) }
                val newSchema = currentSchemaAuto
                if (oldSchema.bgColor != newSchema.bgColor)
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.BG_COLOR)
                if (oldSchema.fgColor != newSchema.fgColor)
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.FG_COLOR)
                if (oldSchema.nightMode != newSchema.nightMode)
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.NIGHT_MODE)
            }
        }
    var autoNight: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                editPref { it.putBoolean(autoNightKey, value) }
                onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.AUTO_NIGHT)
            }
        }

    /**
     * Runtime-only and never stored. Events fire only when the chosen schema is not already night,
     * because otherwise the effective colors stay the same.
     */
    var autoNightActivated: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (!currentSchema.nightMode) {
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.BG_COLOR)
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.FG_COLOR)
                    onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.NIGHT_MODE)
                }
            }
        }
    var hebrewNumbering: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                editPref { it.putBoolean(psNumKey, value) }
                onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.PS_NUM)
            }
        }

    /**
     * Persisted only; no listener category exists for it.
     */
    var startWithIntro: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                editPref { it.putBoolean(startWithIntroKey, value) }
            }
        }

    private val listeners = arrayListOf<WeakReference<Listener>>()

    init {
        load()
    }

    /**
     * Dead references are purged on each add. Only a weak reference is kept, so the caller must
     * hold the listener strongly or it stops receiving events.
     */
    fun addListener(listener: ru.zaltanix.breviary.model.Settings.Listener) {
        purgeListeners()
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: ru.zaltanix.breviary.model.Settings.Listener) {
        // Matches by equals, so an equal but distinct listener is removed too.
        listeners.removeAll { it.get() == listener }
    }

    /**
     * The hour must be one of the five list entries; otherwise idx is -1 and the assignment
     * throws. Saving re-sorts the list.
     */
    fun setHourTime(hour: Int, time: Time) {
        val idx = _hourTimes.indexOfFirst { it.hour == hour }
        _hourTimes[idx] = HourTime(hour, time)
        saveHourTimes()
        onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.HOUR_TIMES)
    }

    fun resetHourTimes() {
        _hourTimes.clear()
        _hourTimes.addAll(defaultHourTimes)
        saveHourTimes()
        onSettingChanged(ru.zaltanix.breviary.model.Settings.Category.HOUR_TIMES)
    }

    /**
     * Reads legacy keys only when the major version is missing, unparsable or below 3. Example:
     * "2.5" gives 2 and imports, "3.1" gives 3 and does nothing. Current values serve as defaults,
     * so absent legacy keys change nothing.
     */
    fun import(oldVersion: String?) {
        val vp = oldVersion?.split(Regex("\\."))
        val major = vp?.first()?.toIntOrNull()
        when {
            (major == null || major < 3) -> {
                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                fontSize = pref.getInt("fontsz", fontSize)
                fontFace = pref.getString("fontName", fontFace) ?: fontFace
                val bgColor = pref.getInt("bgColor", currentSchema.bgColor)
                val schemaIdx = colorSchemas.indexOfFirst { it.bgColor == bgColor }
                // A legacy color that matches no schema leaves the current choice unchanged.
                if (schemaIdx >= 0) {
                    currentSchemaId = schemaIdx
                }
            }
        }
    }

    private fun editPref(f: (SharedPreferences.Editor) -> Unit) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = pref.edit()
        f(editor)
        // apply writes to disk asynchronously and does not report failure.
        editor.apply()
    }

    private fun onSettingChanged(category: ru.zaltanix.breviary.model.Settings.Category) {
        // Cleared references are skipped here but removed only by purgeListeners.
        listeners.forEach { it.get()?.onSettingChanged(category) }
    }

    private fun purgeListeners() {
        listeners.removeAll { it.get() === null }
    }

    private fun loadHourTimes(pref: SharedPreferences) {
        // The stored form is "hour=time" pairs joined by commas. An empty string splits into one
        // piece, which fails the count check and keeps the defaults.
        val pieces = (pref.getString(hourTimesKey, "") ?: "").split(",")
        if (pieces.size != _hourTimes.size) return
        for (piece in pieces) {
            val s = piece.split("=")
            // An early return keeps any entries already replaced and skips sorting. A non-numeric
            // hour makes toInt throw.
            if (s.size < 2) return
            val h = s[0].toInt()
            val t = Time(s[1])
            val idx = _hourTimes.indexOfFirst { it.hour == h }
            if (idx < 0) return
            _hourTimes[idx] = HourTime(h, t)
        }
        sortHours()
    }

    private fun saveHourTimes() {
        // Sorting before serializing makes the stored order match the list order.
        sortHours()
        val s = _hourTimes.map { "${it.hour}=${it.time}" }.joinToString(",")
        editPref { it.putString(hourTimesKey, s) }
    }

    // Hours earlier than the earlier of hours 2 and 1 are moved to the next day before sorting
    private fun sortHours() {
        // Clears the flags left by the previous sort so they do not affect the comparisons below.
        for (h in _hourTimes) h.time.isNextDay = false
        // Both hours must be present, or the non-null assertion throws; setHourTime and
        // loadHourTimes only replace entries, so they stay.
        val laudsTime = _hourTimes.find { it.hour == LiturgyHours.LAUDS }!!.time
        val lectioTime = _hourTimes.find { it.hour == LiturgyHours.LECTIO }!!.time
        val firstTime = minOf(laudsTime, lectioTime)
        // Example: with lauds at 5, lectio at 14 and compline at 2, firstTime is 5, so only
        // compline is flagged as next day.
        for (h in _hourTimes) if (h.time < firstTime) h.time.isNextDay = true
        _hourTimes.sortBy { it.time }
    }
}
