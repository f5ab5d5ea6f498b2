/*
 * Holds one handwriting grading result that Gson fills from the native comparison's JSON, with a
 * text verdict and a numeric score for each criterion.
 */
package ry.write.score

data class RecognitionResultBean(
        val status:Boolean,
        val score: Int,
        val strokeCount: String,
        val strokeOrder: String,
        val spacingStructure: String,
        val strokeLength: String,
        val strokeCountScore: Int,
        val strokeOrderScore: Int,
        val spacingStructureScore: Int,
        val strokeLengthScore: Int,
        val strokeCountDiff: Int,
        val centerOfGravityType: Int,
        val centerOfGravityScore: Int,
        val fountType: Int,
        val fountScore: Int,
        val fontSize: Int,
        val fontSizeScore: Int,
        val error: Int
)
