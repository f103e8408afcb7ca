package yo.lib.mp.model.database

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import platform.AppContextProvider
import java.io.File

/**
 * Opens the options database, a file in the app's files folder, on first use.
 */
object MpOptionsDatabaseAccess {
    private const val FILE_NAME = "options.db"

    /**
     * Created on first use, so AppContextProvider needs its context by then; the schema is made on
     * that first use.
     */
    val driver: SqlDriver by lazy {
        val file = File(AppContextProvider.get().context.filesDir, FILE_NAME)
        JdbcSqliteDriver("jdbc:sqlite:" + file.absolutePath).also { MpOptionsDatabase.createSchema(it) }
    }

    val db: MpOptionsDatabase by lazy { MpOptionsDatabase(driver) }
}
