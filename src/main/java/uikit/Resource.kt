package uikit

/** A value being loaded: loading, loaded (its data), or failed. */
class Resource<T>(val state: ViewState, val data: T?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(ViewState.PROGRESS, null)
        fun <T> success(data: T): Resource<T> = Resource(ViewState.SUCCESS, data)
        /**
         * Unlike success, the data here may be null; loading never carries any.
         */
        fun <T> error(data: T?): Resource<T> = Resource(ViewState.ERROR, data)
    }
}
