package events;

/**
 * A one-shot event carried by a LiveData (a tap to act on once): its content is handed out the first
 * time only, so a screen that observes it again does not act twice.
 */
public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /** The content, or null once it has been handed out. */
    public T getContentIfNotHandled() {
        if (handled) return null;
        handled = true;
        return content;
    }
}
