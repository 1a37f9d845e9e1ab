/*
 * Immutable record of an event's session id, timestamp and a map of additional custom keys.
 */
package app.events

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<*, *>
)
