/*
 * Holds the app-wide state behind the reader: settings, models, and the current content, which is
 * a date plus an hour. Every change of date or hour goes through setContentId, which rebuilds the
 * HTML with the TextProcessor and refreshes the title; each of these fires its callback only when
 * the value actually changes. Property initializers run top to bottom and the init block depends
 * on them, so the declaration order matters. JsSelector receives text choices from page JavaScript
 * and stores them per hour in the default shared preferences.
 */
package ru.zaltanix.breviary.viewmodel

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.SpeechService
import ru.zaltanix.breviary.model.DataModel
import ru.zaltanix.breviary.model.FontModel
import ru.zaltanix.breviary.model.LuminosityModel
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.model.SpeechModel
import ru.zaltanix.breviary.util.Date
import ru.zaltanix.breviary.util.FileResolver
import ru.zaltanix.breviary.util.Time
import ru.zaltanix.io.BinResource
import ru.zaltanix.io.TextImporterDummy
import ru.zaltanix.io.TextProcessor
import ru.zaltanix.liturgy.LiturgicalYear
import ru.zaltanix.liturgy.LiturgyHours

class RootViewModel(val context: Context): Settings.Listener {
	//---------- Common
	companion object {
		private var sharedRootViewModel: WeakReference<RootViewModel>? = null
		/**
		 * Returns the cached instance while something else still holds it strongly; otherwise it
		 * builds a new one around the given context.
		 */
		fun get(context: Context): RootViewModel {
			sharedRootViewModel?.get()?.apply{ return this }
			val rvm = RootViewModel(context)
			sharedRootViewModel = WeakReference(rvm)
			return rvm
		}
	}

	//---------- Data elements
	// speech - always first!!!
	val speech = SpeechModel()

	val settings = Settings(context)

	val dataModel = DataModel(context)

	// depends on settings
	val fontModel = FontModel(settings)

	val calendarViewModel = CalendarViewModel()

	private val luminosityModel = LuminosityModel(settings)

	private var timeLastClosed = 0L
	/**
	 * One hour, which is 3,600,000 ms.
	 */
	private val timeToGoHome = 1000L * 60 * 60 // 1 hour

	val jsSelector = JsSelector()

	//---------- State & Content

	inner class ContentId(val date: Date, val hour: Int)

	/**
	 * This must come before liturgicalYear, whose initializer reads date through contentId;
	 * getAutoDate and getAutoHour rely on settings, which is already set.
	 */
	private var contentId = ContentId(getAutoDate(), getAutoHour())
	private val liturgicalYear = LiturgicalYear(date.year())

	/**
	 * After updateHoursList, this holds INTRO followed by the configured hours in settings order;
	 * it stays empty until init runs.
	 */
	val hoursList: MutableList<Int> = ArrayList()

	private fun setContentId(value: ContentId) {
		// This is true whenever the hour or the date differs, so a ContentId equal to the current
		// one causes no rebuild.
		if (contentId.hour != value.hour && contentId.date == value.date || contentId.date != value.date) {
			val scrollDir = if (value.date != contentId.date) {
				value.date.compareTo(contentId.date)
			} else {
				// For the same date, the direction is 1 when the new hour sits later in hoursList.
				// With [INTRO, a, b], moving from b to a gives -1.
				if (hourId(value.hour) > hourId(contentId.hour)) 1 else -1
			}
			contentId = value
			updateHtml(scrollDir)
			updateTitle()
		}
	}

	/**
	 * indexOf returns -1 for an hour that is not in the list, which is clamped here to 0.
	 */
	private fun hourId(hour: Int): Int = Math.max(0, hoursList.indexOf(hour))

	//---------- Properties and Listeners

	// mandatory listeners
	var html: String? = null
		private set(value) {
			if (field != value) {
				field = value
				onHtmlChanged?.invoke()
			}
		}

	var onHtmlChanged: (() -> Unit)? = null

	/**
	 * Holds the sign of the last navigation direction. It is 0 after init and null after a
	 * settings-driven refresh.
	 */
	var scrollDir: Int? = null
		private set

	var title: String = ""
		private set(value) {
			if (field != value) {
				field = value
				onTitleChanged?.invoke()
			}
		}

	var onTitleChanged: (() -> Unit)? = null

	val baseUrl = "file:///android_asset/html/"

	// mutable
	var hour: Int
		get() = contentId.hour
		set(value) {
			if (value != hour)
				setContentId(ContentId(contentId.date, value))
		}

	var date: Date
		get() = contentId.date
		set(value) {
			if (value != date)
				setContentId(ContentId(value, contentId.hour))
		}

	//---------- Init

	private var breviaryProcessor: TextProcessor? = null

	/**
	 * The processor must exist before updateHtml, and hoursList must be filled before any
	 * navigation.
	 */
	init {
		restartTextProcessor()
		updateHoursList()
		updateTitle()
		updateHtml(0)
		settings.addListener(this)
	}

	//---------- Methods

	fun restartTextProcessor() {
		// The previous processor is closed before it is replaced.
		breviaryProcessor?.close()
		breviaryProcessor = TextProcessor(TextProcessor.STATE_READ, BinResource(FileResolver(context)), TextImporterDummy()).apply {
			m_htmlSelectNative = false
			// The processor and JsSelector share one map, so stored selections reach the rendered
			// text.
			m_selectorMap = jsSelector.selectorMap
		}
	}

	private fun getHtmlStyleString(): String {
		val ff = fontModel.currentFontFace
		return "<style type=\"text/css\">" +
			"@font-face {font-family: ${ff.familyName};src: url(\"file:///android_asset/${ff.fileName}\")}" +
			"body {font-family: ${ff.familyName};font-size: medium;}" +
			"</style>"
	}

	fun previous() {
		hourId(hour).let { i ->
			if (i - 1 >= 0) {
				hour = hoursList[i - 1]
			} else {
				setContentId(ContentId(date.addDays(-1), hoursList.last()))
			}
		}
	}

	fun next() {
		hourId(hour).let { i ->
			if (i + 1 < hoursList.size) {
				hour = hoursList[i + 1]
			} else {
				setContentId(ContentId(date.addDays(1), hoursList.first()))
			}
		}
	}

	fun hourName(hour: Int): String = LiturgyHours.hourName(hour)

	fun today() {
		setContentId(ContentId(getAutoDate(), getAutoHour()))
	}

	fun getDebugText(): String {
		return "${date.toString()} - ${hourName(hour)}"
	}

	fun onResume() {
		// timeLastClosed starts at 0, so the first resume always jumps to today.
		if (System.currentTimeMillis() - timeLastClosed > timeToGoHome) {
			today()
		}
	}

	fun onPause() {
		timeLastClosed = System.currentTimeMillis()
	}

	fun getPlainText() = getFullText(true) ?: ""

	// Save settings
	fun checkAppVersion(): Boolean = with (PreferenceManager.getDefaultSharedPreferences(context)) {
		val appVersion = dataModel.getAppVersion()
		val prevAppVersion = getString("appVersion", "")
		if (prevAppVersion != appVersion) {
			edit().run {
				putString("appVersion", appVersion)
				apply()
			}
			settings.import(prevAppVersion)
		}
		(appVersion == null || prevAppVersion == null || dataModel.matchVersions(prevAppVersion, appVersion) < 2)
	}

	//---------- Implementation

	inner class JsSelector: Any() {

		val selectorMap: MutableMap<String, Int> = ConcurrentHashMap()

		/**
		 * This is called from WebView JavaScript. The speech service is stopped even when strValue
		 * is not numeric and the call is ignored.
		 */
		@JavascriptInterface
		fun onSelect(key: String, strValue: String) {
			SpeechService.stop(context)
			val value = try { strValue.toInt() } catch (ex: NumberFormatException) { return }
			selectorMap[key] = value
			save()
		}

		/**
		 * Selections are saved as "key=value,key=value" under a key that includes the current
		 * hour, so each hour keeps its own choices.
		 */
		private fun save() {
			if (selectorMap.isEmpty()) return
			val arr = ArrayList<String>().apply {
				for (entry in selectorMap)
					add("${entry.key}=${entry.value}")
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
				putString("text_selector_$hour", arr.joinToString(","))
				apply()
			}
		}

		/**
		 * Loading replaces the map contents with the choices saved for the current hour.
		 */
		fun load() {
			selectorMap.clear()
			val prefs = PreferenceManager.getDefaultSharedPreferences(context)
			val strMap = prefs.getString("text_selector_$hour", null)
			strMap?.split(",")?.forEach {
				val entry = it.split("=")
				if (entry.size < 2) return
				selectorMap[entry[0]] = entry[1].toInt()
			}
		}
	}

	/**
	 * Font, night-mode and psalm-numbering changes re-render the HTML with a null scroll
	 * direction. Hour-time changes rebuild only the list, and other categories are ignored.
	 */
	override fun onSettingChanged(category: Settings.Category) {
		when(category) {
			Settings.Category.FONT_FACE,
			Settings.Category.FONT_SIZE,
			Settings.Category.NIGHT_MODE,
			Settings.Category.PS_NUM -> updateHtml(null)
			Settings.Category.HOUR_TIMES -> updateHoursList()
			Settings.Category.AUTO_NIGHT -> luminosityModel.configure()
			else -> return
		}
	}

	private fun updateHoursList() {
		hoursList.clear()
		hoursList.add(LiturgyHours.INTRO)
		hoursList.addAll(settings.hourTimes.map{ it.hour })
	}

	/**
	 * In debugSpeech mode, the speech-mode text is shown with newlines turned into <br>.
	 */
	fun updateHtml(scrollDir: Int?) {
		this.scrollDir = scrollDir
		jsSelector.load()
		getFullText(settings.debugSpeech).apply {
			html = if (settings.debugSpeech) this?.replace("\n", "<br>") else this
		}
	}

	private fun updateTitle() {
		title = "${date.toString()}\n${hourName(hour)}"
	}

	/**
	 * The processor flags are set from the settings, and then the head, body and tail are joined.
	 * Any exception, including a null processor, is printed and yields null.
	 */
	private fun getFullText(speechMode: Boolean): String? {
		try {
			breviaryProcessor!!.apply {
				if (liturgicalYear.year() != date.year())
					liturgicalYear.setYear(date.year())
				m_dropdown_icon = dropdownIcon
				m_speechMode = speechMode
				m_greekPsalmNumbers = !settings.hebrewNumbering
				return StringBuilder(getHtmlHead(cssName, getHtmlStyleString()))
					.append(getHtmlBody(liturgicalYear, date.month1(), date.dayOfMonth(), hour))
					.append(htmlTail)
					.toString()
			}
		} catch (ex: Exception) { ex.printStackTrace() }
		return null
	}

	/**
	 * Before the first configured hour time, the current day counts as yesterday. For example,
	 * with the first hour at 05:00, 02:00 gives yesterday's date.
	 */
	private fun getAutoDate(): Date = if (Time().compareTo(settings.hourTimes.first().time) < 0) Date().addDays(-1) else Date()

	private val cssName: String get() = if (settings.nightMode) "night.css" else "day.css"

	private val dropdownIcon: String get() = if (settings.nightMode) "dropdown_night.png" else "dropdown.png"

	private fun getAutoHour(): Int {
		val hourId = getAutoHourHelper()
		// When startWithIntro is set, INTRO replaces the first configured hour.
		return if (settings.startWithIntro && hourId == settings.hourTimes.first().hour) LiturgyHours.INTRO else hourId
	}

	/**
	 * The result is the hour whose time was passed most recently. With 06:00, 12:00 and 18:00, a
	 * time of 13:00 first falls below 18:00 at i=2 and returns the 12:00 hour. A time of 05:00
	 * stops at i=0 and returns the 18:00 hour, and 19:00 exits the loop and also returns 18:00.
	 */
	private fun getAutoHourHelper(): Int {
		val times = settings.hourTimes.sortedBy { it.time.totalMinutes }
		val curTime = Time()
		for (i in 0..times.lastIndex) {
			if (curTime < times[i].time)
				return if (i > 0) times[i-1].hour else times.last().hour
		}
		return times.last().hour
	}

	/**
	 * The theme is applied first. In night mode the action bar, and on Lollipop or later the
	 * navigation bar, are also given the night colour.
	 */
	fun setContextTheme(activity: AppCompatActivity) {
		activity.setTheme(settings.themeId)
		if (settings.nightMode) {
			try {
				activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(activity.resources.getColor(R.color.night)))
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				activity.window.navigationBarColor = activity.resources.getColor(R.color.night)
			}
		}
	}
}
