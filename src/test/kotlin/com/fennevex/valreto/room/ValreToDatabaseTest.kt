/*
 * Checks the Room database behind ValreToDatabase. A hand-built version 1 file must migrate to the
 * current schema, keep its rows and fill the new columns; the pen and copybook DAO queries must
 * pick the expected rows. The migration test closes and clears the shared instance, so getInstance
 * reopens the file it wrote. The query test uses whatever instance exists and empties the rows it
 * depends on first.
 */
package com.fennevex.valreto.room

import android.database.sqlite.SQLiteDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.room.bean.StandardWordEntity
import com.fennevex.valreto.testutil.StubServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValreToDatabaseTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a copybook cell for one fixed char with every field zero or null except the user,
     * score, singleWordType and strokeVersion, the fields the queries below filter on.
     */
    private fun cell(userId: String, score: Int, singleWordType: Int, strokeVersion: Int = 1) = CopyBookEntity(userId, "1011101",
        1, 0f, 0f, 0f, 0f, score, null, 0, null, null, null, 0, 0, 0, 0, 0, singleWordType, 0, 0, 0, 0, 0, 0, strokeVersion = strokeVersion)

    @Test
    fun aVersion1FileIsMigratedAndKeepsItsRows() {
        // The app's start opens the database too, reading the user for its storage credentials.
        StubServers.start()
        // Closes the instance the app's start opened, so the file can be deleted and rewritten
        // beneath it.
        ValreToDatabase.instance?.close()
        // deleteDatabase also removes the journal files next to the database, so no earlier schema
        // survives.
        val file = app.getDatabasePath("ValreTo.db").apply { parentFile!!.mkdirs(); SQLiteDatabase.deleteDatabase(this) }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The tables are created with only the columns this test treats as version 1. Columns
            // the current entities add are left out, so the migration has to add them.
            execSQL("CREATE TABLE user (userId TEXT NOT NULL, status INTEGER, birthday TEXT, gender INTEGER, gradeId TEXT, gradeName TEXT, head TEXT, name TEXT, phone TEXT, token TEXT, refreshToken TEXT, thirdKey TEXT, isStudy TEXT, PRIMARY KEY(userId))")
            execSQL("CREATE TABLE PenEntity (penId TEXT NOT NULL, penName TEXT, penMac TEXT, isBound INTEGER NOT NULL, PRIMARY KEY(penId))")
            execSQL("CREATE TABLE CopyBookEntity (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userId TEXT, charId TEXT, rectId INTEGER NOT NULL, startX REAL NOT NULL, startY REAL NOT NULL, endX REAL NOT NULL, endY REAL NOT NULL, score INTEGER NOT NULL, strokeCount TEXT, strokeCountDiff INTEGER NOT NULL, strokeOrder TEXT, spacingStructure TEXT, strokeLength TEXT, strokeCountScore INTEGER NOT NULL, strokeOrderScore INTEGER NOT NULL, spacingStructureScore INTEGER NOT NULL, strokeLengthScore INTEGER NOT NULL, ownLittleRedFlowerType INTEGER NOT NULL, singleWordType INTEGER NOT NULL, centerOfGravityScore INTEGER NOT NULL, centerOfGravityType INTEGER NOT NULL, fountScore INTEGER NOT NULL, fountType INTEGER NOT NULL, dataType INTEGER NOT NULL)")
            execSQL("INSERT INTO user (userId, name, token) VALUES ('200001', 'Ann', 't1')")
            // The insert is positional: 88 is the score and the final 1 is dataType, while the
            // other NOT NULL columns get zeros.
            execSQL("INSERT INTO CopyBookEntity VALUES (1, '200001', '1011101', 3, 0, 0, 1, 1, 88, NULL, 0, NULL, NULL, NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1)")
            // Setting version writes SQLite's user_version, which Room reads to choose the
            // migrations it runs.
            version = 1
            close()
        }
        // Clearing the static instance makes getInstance build a new database from this file
        // instead of returning the closed one.
        ValreToDatabase.instance = null
        val db = ValreToDatabase.getInstance(app)

        val user = db.userDao().getAll().single()
        // newUser is absent from the version 1 user table; the test expects the migration to give
        // the existing row 0.
        assertEquals(listOf("Ann", "t1", 0), listOf(user.name, user.token, user.newUser))
        val row = db.copyBookDao().getDataByCharId("200001", "1011101").single()
        // canRecognize, strokeVersion and isOutSize are missing from the version 1 table, so 1, 0
        // and 0 are the values the migration must give old rows.
        assertEquals(listOf(88, 1, 0, 0), listOf(row.score, row.canRecognize, row.strokeVersion, row.isOutSize))
        // The version 1 file has no table for standard words; inserting one and reading it back by
        // name shows the migration created that table.
        db.standardWordDao().insert(StandardWordEntity(1, "一"))
        assertEquals(1, db.standardWordDao().getStandardWordByName("一")!!.id)
    }

    @Test
    fun theQueriesOfPenListAndCopybookPickTheirRows() {
        // Nothing is closed here: the test uses whatever instance getInstance returns and clears
        // the pen table first.
        val db = ValreToDatabase.getInstance(app)
        db.penDao().clearTable()
        // getBoundAndLast returns the bound pen P2 and then the pen with id "-1", in that order;
        // the unbound P1 is left out.
        db.penDao().insert(PenEntity("-1", "last", "AA", 0), PenEntity("P1", "free", "BB", 0), PenEntity("P2", "bound", "CC", 1))
        assertEquals(listOf("P2", "-1"), db.penDao().getBoundAndLast().map { it.penId })
        // clearTableWithoutLast keeps only the "-1" row and removes every other pen, the bound one
        // included.
        db.penDao().clearTableWithoutLast()
        assertEquals(listOf("-1"), db.penDao().getBoundAndLast().map { it.penId })

        // A copybook may be committed only with few single words of this user scored below 70.
        val dao = db.copyBookDao()
        // Removes u1's earlier cells for this char, so only the cells inserted below count.
        dao.deleteByCharId("u1", "1011101")
        listOf(cell("u1", 69, 0), cell("u1", 70, 0), cell("u1", 50, 1), cell("u2", 10, 0)).forEach { dao.insert(it) }
        // Of u1's cells, score 69 is below 70 with singleWordType 0. The 70 is not below 70, the
        // 50 has singleWordType 1, and the u2 cell belongs to another user, so only 69 is
        // returned.
        assertEquals(listOf(69), dao.getDataByCharIdAndScore("u1", "1011101").map { it.score })
        // MainActivity drops the cells kept under the old stroke version.
        dao.insert(cell("u1", 90, 0, strokeVersion = 0))
        // The other cells use strokeVersion 1, so after this delete getByStrokeVersion(0) must
        // return nothing.
        dao.deleteByStrokeVersion(0)
        assertEquals(emptyList<Int>(), dao.getByStrokeVersion(0).map { it.score })
    }
}
