package yo.lib.mp.model.location.moment

/**
 * What changed in a moment model: [all] when the location, its zone or weather did, not only the
 * moment.
 */
class MomentModelDelta(val all: Boolean)
