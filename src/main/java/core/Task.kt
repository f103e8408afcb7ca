package core

/**
 * A piece of work that a thread controller runs.
 */
interface Task : Runnable
