package com.fennevex.valreto.score

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ry.write.score.WordScore
import java.io.File

/**
 * The AI score as the app loads it (WordScoreLibrary, JNA): computed from the model strokes of 人
 * and the written ones, placed in a writing cell of the page.
 */
@RunWith(RobolectricTestRunner::class)
class WordScoreTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun seed(name: String) = File(folder.root, name.substringAfterLast('/')).apply {
        writeBytes(WordScoreTest::class.java.classLoader.getResource("stub/storage/files/$name")!!.readBytes())
    }

    /** Strokes as the copy book page saves them: cell 169..253 x 91..175, one stroke a line. */
    private fun written(vararg strokes: List<Pair<Int, Int>>) = File.createTempFile("written", ".txt", folder.root).apply {
        writeText(strokes.joinToString("") { dots ->
            "{\"page\":1,\"color\":0,\"list\":[" + dots.joinToString(",") { "{\"x\":${it.first}.0,\"y\":${it.second}.0,\"f\":200.0}" } +
                "],\"startX\":169.0,\"startY\":91.0,\"endX\":253.0,\"endY\":175.0,\"bookId\":1}\n"
        })
    }

    private val pie = listOf(211 to 99, 207 to 129, 182 to 167)
    private val na = listOf(209 to 125, 224 to 150, 240 to 167)

    private fun score(file: File) = WordScore().score(seed("valreto-standard/points/人.txt").path, file.path,
        seed("valreto-ai/strokes/1.1.1/words.txt").path, seed("valreto-ai/strokes/1.1.1/strokes.txt").path, 1)

    @Test
    fun closerStrokesScoreHigher() {
        val neat = score(written(pie, na))
        val sloppy = score(written(listOf(225 to 100, 215 to 135, 200 to 160), listOf(190 to 120, 215 to 145, 250 to 150)))
        assertTrue(neat.status)
        assertTrue("${neat.score} > ${sloppy.score}", neat.score > sloppy.score)
        assertTrue(neat.score >= 85)
        assertEquals("In order: pie, na", neat.strokeOrder)
    }

    @Test
    fun aMissingOrReversedStrokeIsNamed() {
        assertEquals(-1, score(written(pie)).strokeCountDiff)
        val reversed = score(written(na, pie))
        assertEquals(0, reversed.strokeOrderScore)
    }
}
