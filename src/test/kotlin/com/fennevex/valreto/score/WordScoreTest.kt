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
 * The AI score as the app loads it (WordScoreLibrary, JNA): computed from the model strokes of 十
 * and the written ones, placed in a writing cell of the page.
 */
@RunWith(RobolectricTestRunner::class)
class WordScoreTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun seed(name: String) = File(folder.root, name).apply {
        writeBytes(javaClass.classLoader!!.getResource("stub/storage/files/$name")!!.readBytes())
    }

    /** Strokes as the copy book page saves them: cell 169..253 x 91..175, one stroke a line. */
    private fun written(vararg strokes: List<Pair<Int, Int>>) = File.createTempFile("written", ".txt", folder.root).apply {
        writeText(strokes.joinToString("") { dots ->
            "{\"page\":1,\"color\":0,\"list\":[" + dots.joinToString(",") { "{\"x\":${it.first}.0,\"y\":${it.second}.0,\"f\":200.0}" } +
                "],\"startX\":169.0,\"startY\":91.0,\"endX\":253.0,\"endY\":175.0,\"bookId\":1}\n"
        })
    }

    private fun score(file: File) = WordScore().score(seed("valreto-points/standard/十.txt").path, file.path,
        seed("valreto-ai/strokes/1.1.1/words.txt").path, seed("valreto-ai/strokes/1.1.1/strokes.txt").path, 1)

    @Test
    fun closerStrokesScoreHigher() {
        val neat = score(written(listOf(182 to 133, 211 to 132, 240 to 133), listOf(211 to 100, 212 to 133, 211 to 166)))
        val sloppy = score(written(listOf(180 to 110, 205 to 140, 240 to 170), listOf(235 to 100, 215 to 130, 190 to 160)))
        assertTrue(neat.status)
        assertTrue("${neat.score} > ${sloppy.score}", neat.score > sloppy.score)
        assertTrue(neat.score >= 85)
        assertEquals("In order: heng, shu", neat.strokeOrder)
    }

    @Test
    fun aMissingOrReversedStrokeIsNamed() {
        val oneStroke = score(written(listOf(182 to 133, 211 to 132, 240 to 133)))
        assertEquals(-1, oneStroke.strokeCountDiff)
        val reversed = score(written(listOf(211 to 100, 212 to 133, 211 to 166), listOf(182 to 133, 211 to 132, 240 to 133)))
        assertEquals(0, reversed.strokeOrderScore)
    }
}
