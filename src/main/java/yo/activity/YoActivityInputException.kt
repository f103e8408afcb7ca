package yo.activity

/** The intent that started the main screen can not be read. */
class YoActivityInputException(message: String) : Exception(message)
