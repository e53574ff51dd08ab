/*
 * Lists the start time of each liturgical hour from the settings and lets the user change one by
 * tapping it, which opens a 24-hour time picker. onItemClick remembers the tapped hour in
 * currentHour, onTimeSet stores the chosen time for it, and loadData rebuilds the whole list from
 * settings after each change. onDefault restores the default times and turns the intro option back
 * on. onStartWithIntroClicked saves the checkbox state.
 */
package ru.zaltanix.breviary

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.SimpleAdapter
import android.widget.TimePicker
import java.util.TreeMap
import ru.zaltanix.breviary.databinding.ActivityHoursTimeBinding
import ru.zaltanix.breviary.model.Settings
import ru.zaltanix.breviary.util.HomeCompatActivity
import ru.zaltanix.breviary.util.Time
import ru.zaltanix.breviary.viewmodel.RootViewModel
import ru.zaltanix.liturgy.LiturgyHours

class HoursTimeActivity : HomeCompatActivity(), AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Resolved when the activity object is constructed, before onCreate runs. All changes go
     * straight to this object.
     */
    private val settings: Settings = RootViewModel.get(this).settings
    private val data = ArrayList<Map<String, Any>>()
    private val hourKey = "hour"
    private lateinit var binding: ActivityHoursTimeBinding
    /**
     * The hour picked in onItemClick, read by onTimeSet, since the picker callback carries only
     * the time.
     */
    private var currentHour = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHoursTimeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.hoursListView.onItemClickListener = this
        loadData()
    }

    private fun loadData() {
        val prefix = resources.getString(R.string.txt_hour_time_start) +
                " "
        data.clear()
        val from = arrayOf("name", "time")
        val to = intArrayOf(R.id.item_name, R.id.item_time)
        for (ht in settings.hourTimes) {
            val map: MutableMap<String, Any> = TreeMap()
            map[from[0]] = LiturgyHours.hourName(ht.hour)
            map[from[1]] = prefix + ht.time
            // The HourTime is stored under a key the adapter does not display, so onItemClick can
            // read it back.
            map[hourKey] = ht
            data.add(map)
        }
        binding.hoursListView.adapter = SimpleAdapter(this, data, R.layout.hours_list_item, from, to)
        binding.startWithIntro.isChecked = settings.startWithIntro
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // SimpleAdapter uses a row's position as its id, so the id indexes data directly.
        val ht = data[id.toInt()][hourKey] as Settings.HourTime
        currentHour = ht.hour
        // The final true selects the 24-hour view.
        val dialog = TimePickerDialog(this, this, ht.time.hour, ht.time.min, true)
        dialog.show()
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        settings.setHourTime(currentHour, Time(hourOfDay, minute))
        // Rebuilds the list so the new time is shown.
        loadData()
    }

    fun onDefault(v: View) {
        settings.resetHourTimes()
        settings.startWithIntro = true
        loadData()
    }

    fun onStartWithIntroClicked(v: View) {
        settings.startWithIntro = binding.startWithIntro.isChecked
    }
}
