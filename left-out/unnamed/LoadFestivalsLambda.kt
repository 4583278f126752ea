/*
 * Loads a year's festival events for the calendar view model and pushes them into its state. The
 * repository is created once and kept on the view model, and the fetch runs on the IO dispatcher.
 * The filtered events then feed the month list, calendar days and upcoming list before loading is
 * cleared.
 */
package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadFestivalsTask(
    private val viewModel: AiCalendarViewModel,
    private val context: Context,
    private val year: Int,
    private val forceRefresh: Boolean
) {
    suspend operator fun invoke() {
        try {
            val repository = viewModel.eventRepository ?: CalendarRepository(context.applicationContext).also {
                viewModel.eventRepository = it
            }

            val events = withContext(Dispatchers.IO) {
                FetchFestivalsTask(repository, year, forceRefresh).invoke()
            }
            viewModel.allEvents.value = events
            viewModel.monthEvents.value = viewModel.getFilteredEvents()
            viewModel.buildCalendarDays(viewModel.getFilteredEvents())
            viewModel.loadUpcoming(viewModel.getFilteredEvents())
            viewModel.loading.value = false
        } catch (e: Exception) {
            Log.e("AiCalendarViewModel", "Error loading festivals", e)
            // On any failure, an error message is posted and loading is cleared from whatever
            // thread the task is on.
            viewModel.error.postValue("Failed to load calendar data. Please check connection.")
            viewModel.loading.postValue(false)
        }
    }
}
