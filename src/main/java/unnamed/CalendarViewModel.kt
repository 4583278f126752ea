/*
 * Holds the calendar screen's state in MutableLiveData fields: the selected year and month,
 * the month grid, the upcoming events, the loading and error flags, and an image load state.
 * refreshEvents is the entry point. It builds a CalendarRepository for a year and loads festivals
 * in viewModelScope as the month events. It then builds the 42-cell grid of the selected month
 * from them and computes the nearest upcoming events. changeMonth moves the selected month
 * and rebuilds the grid from the cached month events, and loadImage fetches a bitmap with Coil
 * into _imageState, then saves or shares it through shareImage. setFilterCategory rebuilds the grid
 * and the upcoming list from the events of one category. Dates are matched throughout as
 * yyyy-MM-dd strings.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.ImageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Manages the state of the calendar and events list,
 * and the loading state of event images.
 */
class CalendarViewModel : ViewModel() {

    // Repository instance
    var eventRepository: CalendarRepository? = null

    // Live data for all events
    private val _allEvents = MutableLiveData<List<Festival>>(emptyList())

    // Selected month and year
    private val _selectedYear = MutableLiveData<Int>()
    private val _selectedMonth = MutableLiveData<Int>() // 0-11

    // Filter category
    private val _filterCategory = MutableLiveData<String>("all")

    // Upcoming events for the header
    private val _upcomingEvents = MutableLiveData<List<Pair<Festival, Int>>>(emptyList())

    // Calendar days
    private val _calendarDays = MutableLiveData<List<CalendarDay>>(emptyList())

    // Loading state
    private val _loading = MutableLiveData<Boolean>(false)

    // Error message of the last load, null when there is none
    private val _error = MutableLiveData<String?>(null)

    // Loading state of an event image
    private val _imageState = MutableLiveData<ImageLoadState>(ImageLoadState.Idle)

    // Events for specific month
    private val _monthEvents = MutableLiveData<List<Festival>>(emptyList())

    // Read-only views for the screen; imageState stays mutable for shareImage
    val allEvents: LiveData<List<Festival>> = _allEvents
    val selectedYear: LiveData<Int> = _selectedYear
    val selectedMonth: LiveData<Int> = _selectedMonth
    val filterCategory: LiveData<String> = _filterCategory
    val upcomingEvents: LiveData<List<Pair<Festival, Int>>> = _upcomingEvents
    val calendarDays: LiveData<List<CalendarDay>> = _calendarDays
    val loading: LiveData<Boolean> = _loading
    val error: LiveData<String?> = _error
    val imageState: MutableLiveData<ImageLoadState> = _imageState

    /**
     * The selected year and month start from the device clock, so the first grid shows the current
     * month.
     */
    init {
        val calendar = Calendar.getInstance()
        _selectedYear.value = calendar.get(Calendar.YEAR)
        _selectedMonth.value = calendar.get(Calendar.MONTH)
    }

    /**
     * Loads the upcoming events list from a list of Festivals.
     */
    private fun loadUpcoming(events: List<Festival>) {
        // Today's midnight is the lower bound, so events dated today count as 0 days away rather
        // than being dropped as past.
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // Events with a null date or a confidence of "TBA" never reach this parser, and any date
        // it cannot parse is dropped by the catch.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        val upcomingEvents = events
            .filter { it.date != null && it.confidence != "TBA" }
            .mapNotNull { festival ->
                try {
                    val eventDate = sdf.parse(festival.date!!)
                    if (eventDate != null && !eventDate.before(today.time)) {
                        // Whole days come from rounding the millisecond gap divided by
                        // 86,400,000; for example, an event three days after today's midnight
                        // gives 3.
                        val daysUntil = Math.round((eventDate.time - today.time.time)
                                / (1000.0 * 60 * 60 * 24)).toInt()
                        Pair(festival, daysUntil)
                    } else null
                } catch (e: Exception) { null }
            }
            .sortedBy { it.second }
            .take(10)

        // The posted list holds at most ten events, nearest first.
        _upcomingEvents.postValue(upcomingEvents)
    }


    /**
     * Changes the month.
     */
    fun changeMonth(direction: Int) {
        // Without a selected month or year, the call does nothing.
        val currentMonth = _selectedMonth.value ?: return
        val currentYear = _selectedYear.value ?: return

        // Calendar.add carries over into the year, so December with direction 1 becomes January of
        // the next year, and January with -1 becomes December of the previous one.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, currentYear)
            set(Calendar.MONTH, currentMonth)
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, direction)
        }

        _selectedMonth.value = calendar.get(Calendar.MONTH)

        // When the year changes, _selectedYear is set too; either way the grid is rebuilt at once
        // from the cached _monthEvents (the loaded year's festivals match only its own months).
        if (calendar.get(Calendar.YEAR) != currentYear) {
            _selectedYear.value = calendar.get(Calendar.YEAR)
        }
        buildCalendarDays(_monthEvents.value ?: emptyList())
    }

    /**
     * Builds the calendar grid.
     */
    private fun buildCalendarDays(events: List<Festival>) {
        val year = _selectedYear.value ?: 2026
        val month = _selectedMonth.value ?: 10

        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, 1)
        }

        // DAY_OF_WEEK runs from 1 for Sunday, so the grid's columns start on Sunday.
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Stepping back one month from day 1 reads the previous month's length, and stepping
        // forward again restores the calendar.
        calendar.add(Calendar.MONTH, -1)
        val daysInPrevMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar.add(Calendar.MONTH, 1)

        val days = mutableListOf<CalendarDay>()
        val todayCalendar = Calendar.getInstance()
        val isCurrentMonth = todayCalendar.get(Calendar.YEAR) == year &&
                todayCalendar.get(Calendar.MONTH) == month
        val todayDay = if (isCurrentMonth) todayCalendar.get(Calendar.DAY_OF_MONTH) else -1

        // Calendar months are 0-based, so month + 1 gives the two-digit month used in the
        // yyyy-MM-dd keys.
        val monthStr = String.format(java.util.Locale.US, "%02d", month + 1)
        val yearStr = year.toString()

        // Previous month days
        for (i in firstDayOfWeek - 2 downTo 0) {
            // There are firstDayOfWeek - 1 leading cells. A month starting on Wednesday (4) adds
            // 29, 30 and 31 from a 31-day previous month, while a Sunday start adds none because
            // the range is empty.
            days.add(CalendarDay(
                dayOfMonth = daysInPrevMonth - i,
                isCurrentMonth = false,
                isToday = false,
                dateString = null,
                festivals = emptyList()
            ))
        }

        // Current month days
        for (day in 1..daysInMonth) {
            val dayStr = String.format(java.util.Locale.US, "%02d", day)
            // Events are matched to a day by exact string equality with this key.
            val dateStr = "$yearStr-$monthStr-$dayStr"
            days.add(CalendarDay(
                dayOfMonth = day,
                isCurrentMonth = true,
                isToday = isCurrentMonth && day == todayDay,
                dateString = dateStr,
                festivals = events.filter { it.date == dateStr }
            ))
        }

        // Next month days
        val remainingDays = 42 - days.size
        // The grid always has 42 cells, six rows of seven; continuing the Wednesday example, 3
        // leading cells plus 31 days leave 8 trailing cells numbered 1 to 8.
        for (i in 1..remainingDays) {
            days.add(CalendarDay(
                dayOfMonth = i,
                isCurrentMonth = false,
                isToday = false,
                dateString = null,
                festivals = emptyList()
            ))
        }

        _calendarDays.postValue(days)
    }



    /**
     * Gets the filtered list of events.
     */
    fun getFilteredEvents(): List<Festival> {
        // A null filter is treated as "all"; otherwise, only events whose category contains the
        // filter value are returned.
        val category = _filterCategory.value ?: "all"
        val events = _allEvents.value ?: emptyList()

        return if (category == "all") {
            events
        } else {
            events.filter { it.category.contains(category) }
        }
    }

    /**
     * Sets the category filter, then rebuilds the month events, the grid and the upcoming list
     * from the events of that category.
     */
    fun setFilterCategory(category: CategoryItem) {
        _filterCategory.value = category.id
        _monthEvents.value = getFilteredEvents()
        buildCalendarDays(getFilteredEvents())
        loadUpcoming(getFilteredEvents())
    }

    fun refreshEvents(context: Context, year: Int, forceRefresh: Boolean) {
        // Loading, error and year are set before the coroutine starts, so observers see the
        // loading state at once.
        _loading.value = true
        _error.value = null
        _selectedYear.value = year

        viewModelScope.launch {
            try {
                // A new repository, bound to the requested year, is created on every call.
                eventRepository = CalendarRepository(context, year)
                val result = eventRepository?.getFestivals(forceRefresh)

                // On success, month events are all the year's festivals, as after a category filter:
                // buildCalendarDays keeps those of the shown month, so stepping months finds them.
                // The grid and the upcoming list are rebuilt before loading is cleared.
                result?.onSuccess { festivals ->
                    _allEvents.value = festivals
                    _monthEvents.value = festivals
                    buildCalendarDays(_monthEvents.value ?: emptyList())
                    loadUpcoming(festivals)
                    _loading.postValue(false)
                    _error.postValue(null)
                }?.onFailure { exception ->
                    _loading.postValue(false)
                    // A failed result clears loading and posts its message, or a fixed text when
                    // the message is null.
                    _error.postValue(exception.message ?: "Failed to load events")
                }

            } catch (e: Exception) {
                // Exceptions from creating the repository or loading are logged and reported the
                // same way as a failed result.
                Log.e("EVENT_VIEWMODEL", e.message, e)
                _loading.postValue(false)
                _error.postValue(e.message ?: "An unexpected error occurred while loading events")
            }
        }
    }

    /**
     * Loads an image for an event.
     */
    fun loadImage(
        context: Context,
        imageUrl: String,
        shareAfter: Boolean = false,
    ) {
        // Mark the image as loading before the request starts
        _imageState.value = ImageLoadState.Loading

        viewModelScope.launch {
            // A fresh ImageLoader is built for each request.
            val imageLoader = ImageLoader(context)
            // Hardware bitmaps are disabled so the decoded result is an ordinary software bitmap
            // whose pixels can be read.
            val request = ImageRequest.Builder(context)
                .data(imageUrl)
                .allowHardware(false)
                .build()

            when (val result = imageLoader.execute(request)) {
                is SuccessResult -> {
                    // Only a BitmapDrawable yields a bitmap; any other drawable type is reported
                    // as an invalid format.
                    val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
                    if (bitmap != null) {
                        // Success also records the time the image finished loading.
                        _imageState.postValue(ImageLoadState.Success(bitmap, Date()))
                        // Then the image is saved to Downloads, or shared when shareAfter is set.
                        shareImage(shareAfter, this@CalendarViewModel, context, imageUrl)
                    } else {
                        _imageState.postValue(ImageLoadState.Error("Invalid image format"))
                    }
                }
                is ErrorResult -> {
                    _imageState.postValue(ImageLoadState.Error(
                        result.throwable?.message ?: "Failed to load image"
                    ))
                }
            }
        }
    }
}
