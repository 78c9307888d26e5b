/*
 * Loads one match and its minute-by-minute events and turns the events into display rows grouped
 * under result-name headers. loadData makes two sequential requests on an IO coroutine: the match
 * is posted first, then the events are parsed, interleaved with headers and posted as items. Each
 * MinuteItem precomputes its time and text strings once, when it is created.
 */
package presentation.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ServiceParser
import app.match.MinuteEvent
import events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.Match
import request.ApiRequest

class MinuteByMinuteViewModel : BaseViewModel() {

    sealed class Item {
        class MinuteItem(val minuteByMinute: MinuteEvent) : Item() {
            /**
             * No zero padding: minute 12, second 5 gives "12m5s".
             */
            val time: String = "${minuteByMinute.minute}m${minuteByMinute.second}s"
            /**
             * A null or empty prefix leaves the description alone; prefix "A" with description "B"
             * gives "A. B". The secondary text follows the same rule.
             */
            val primaryText = if (minuteByMinute.primaryPrefix.isNullOrEmpty()) {
                minuteByMinute.primaryDescription
            } else {
                "${minuteByMinute.primaryPrefix}. ${minuteByMinute.primaryDescription}"
            }
            val secondaryText = if (minuteByMinute.secondaryPrefix.isNullOrEmpty()) {
                minuteByMinute.secondaryDescription
            } else {
                "${minuteByMinute.secondaryPrefix}. ${minuteByMinute.secondaryDescription}"
            }
        }
        class TextItem(val name: String) : Item()
    }

    private val mutableGame = MutableLiveData<Match>()
    val game: LiveData<Match> = mutableGame

    private val mutableItems = MutableLiveData<List<Item>>()
    val items: LiveData<List<Item>> = mutableItems

    private val mutableEvent = MutableLiveData<Event<Any>>()
    private val event: LiveData<Event<Any>> = mutableEvent

    fun loadData(gameId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            try {
                val gameRequest = ApiRequest("juegos")
                gameRequest.addParam("juego_id", gameId)

                // If this request or its parsing throws, the minute-by-minute request is never
                // made.
                val game = ServiceParser.parseMatch(gameRequest.send())
                mutableGame.postValue(game)

                val request = ApiRequest("juegos/minuto_minuto")
                request.addParam("juego_id", gameId)
                val result = request.send(5)
                val parseResult = ServiceParser.parseMinuteByMinute(result)

                val minuteByMinuteList = mutableListOf<Item>()
                // Zero acts as the "no result yet" value, so a first event whose resultId is 0
                // gets no header.
                var previousResultId = 0
                for (minuteEvent in parseResult) {
                    // A header with the result name is added each time the result changes
                    if (previousResultId != minuteEvent.resultId) {
                        minuteByMinuteList.add(Item.TextItem(minuteEvent.nombreResultado))
                        previousResultId = minuteEvent.resultId
                    }
                    minuteByMinuteList.add(Item.MinuteItem(minuteEvent))
                }

                // Two empty text rows are appended after the last event; an empty event list stays
                // empty.
                if (minuteByMinuteList.isNotEmpty()) {
                    minuteByMinuteList.add(Item.TextItem(""))
                    minuteByMinuteList.add(Item.TextItem(""))
                }

                mutableItems.postValue(minuteByMinuteList)
            } catch (e : Exception) {
                print(e)
            }
            loading.postValue(false)
        }
    }

}
