/*
 * Pairs each file kind with a string key and an integer code, where UNKNOWN has an empty key and
 * code 0.
 */
package com.fennevex.valreto.oss

enum class FileType( var s: String, var value: Int) {
    UNKNOWN("", 0),
    PORTRAIT_IMG_PATH("portrait_img_path", 1),
    WORK_IMG_PATH("word_img_path", 2),
    WORK_POINTS_PATH("word_points_path", 3),
    GRID_IMG_PATH("grid_img_path", 4),
    GRID_POINTS_PATH("grid_points_path", 5),
    STANDARD_POINTS_PATH("standard_points_path", 6),

    AI_FILES_PATH("ai_files_path",0x07)
}
