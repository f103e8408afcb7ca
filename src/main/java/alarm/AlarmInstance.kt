package alarm

/** An alarm that rings, by its id. */
class AlarmInstance(val id: Long)
