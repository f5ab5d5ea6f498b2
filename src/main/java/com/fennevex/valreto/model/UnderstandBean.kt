/*
 * Immutable record pairing two ids with Int activation flags, a String isStudy value, a
 * CarouselBean list, and video and image URL pairs.
 */
package com.fennevex.valreto.model

data class UnderstandBean(
    val understandId: String,
    val coursePracticeId: String,
    val understandIsActivation: Int,
    val coursePracticeIsActivation: Int,
    val isStudy: String,
    val carouselArray: List<CarouselBean>,
    val guideVideoUrl: String,
    val guideImageUrl: String,
    val introduceVideoUrl: String,
    val introduceImageUrl: String
)
