package badge

import rs.lib.mp.event.Event

/** A badge's change. */
class BadgeEvent(val badge: Badge) : Event("badgeChange")
