package app.pen.sdk.core.model

/**
 * Event posted on the EventBus when the note image on a page is selected or deselected.
 */
class EventType<T>(val data: T? = null)
