package extensions

import androidx.lifecycle.MutableLiveData
import events.Event

/** Posts the value as a one-shot [Event] (from any thread). */
fun <T> MutableLiveData<Event<T>>.postEvent(content: T) = postValue(Event(content))
