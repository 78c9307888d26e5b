/*
 * Fetches the followed matches for one calendar day and flattens them into a display list of
 * tournament headers, matches and lone teams, and turns row clicks into one-shot navigation
 * actions. loadData runs on an IO coroutine: it raises the shared loading flag, queries the day's
 * range, decodes the JSON list, groups it in response order and posts the rows. The click handlers
 * wrap a ViewAction in an Event and publish it through event for the screen to observe.
 */
package presentation.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.match.FollowingMatch
import events.Event
import extensions.postEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import request.ApiRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarFollowingPageViewModel : BaseViewModel() {

    /**
     * Locale.ROOT keeps the formatted digits ASCII whatever the device locale is; only the date
     * part is produced here, the time bounds are appended in loadData.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

    sealed class Item {
        class TournamentItem(val tournament: FollowingMatch.Tournament) : Item()
        class MatchItem(val match: FollowingMatch) : Item()
        class TeamItem(val team: FollowingMatch.Team) : Item()
    }
    private val mutableItems = MutableLiveData<List<Item>>()
    val items: LiveData<List<Item>> = mutableItems

    sealed class ViewAction {
        class MatchSelected(val match: FollowingMatch) : ViewAction()
        class TournamentSelected(val tournament: FollowingMatch.Tournament) : ViewAction()
    }
    private val mutableEvent = MutableLiveData<Event<ViewAction>>()
    val event: LiveData<Event<ViewAction>> = mutableEvent

    fun loadData(date: Calendar) {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            try {
                val request = ApiRequest("juegos/seguidos")
                val dateString = dateFormat.format(date.time)
                // The formatted day is sent with fixed "Z" bounds, so the query spans 00:00:00 to
                // 23:59:59 UTC of that date string.
                request.addParam("start_date", "${dateString}T00:00:00Z")
                request.addParam("end_date", "${dateString}T23:59:59Z")
                request.addParam("page", 1)
                val result = request.send(5)

                val response = json().decodeFromString(ListSerializer(FollowingMatch.Companion.serializer()), result)
                val items = mutableListOf<Item>()
                // Starting from null guarantees a header before the first match; afterwards a
                // header is added only on a change, so a tournament that reappears later in the
                // response gets a second header.
                var tournamentId: String? = null
                for (followingMatch in response) {
                    // A header is added each time the tournament changes
                    if (followingMatch.tournament.id != tournamentId) {
                        items.add(Item.TournamentItem(followingMatch.tournament))
                        tournamentId = followingMatch.tournament.id
                    }
                    // With both teams present the entry becomes one MatchItem; otherwise each team
                    // that is present becomes its own TeamItem, and an entry with neither team
                    // adds only its possible header.
                    if (followingMatch.homeTeam != null && followingMatch.awayTeam != null) {
                        items.add(Item.MatchItem(followingMatch))
                        continue
                    }
                    followingMatch.homeTeam?.let { items.add(Item.TeamItem(it)) }
                    followingMatch.awayTeam?.let { items.add(Item.TeamItem(it)) }
                }
                mutableItems.postValue(items)
            } catch (e: Exception) {
                // On any failure the previous items stay posted, and loading is still cleared
                // because the reset sits outside the try.
                print(e)
            }
            loading.postValue(false)
        }
    }

    fun onMatchClick(item: Item.MatchItem) {
        mutableEvent.postEvent(ViewAction.MatchSelected(item.match))
    }

    fun onTournamentClick(item: Item.TournamentItem) {
        mutableEvent.postEvent(ViewAction.TournamentSelected(item.tournament))
    }

}
