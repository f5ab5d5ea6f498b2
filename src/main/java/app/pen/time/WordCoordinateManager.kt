/*
 * Holds fixed tables of rectangular cells for several page layouts and maps a pen position or a
 * cell number back to one cell. getInstance builds one shared instance lazily. Its init block
 * fills eight lists once with hard-coded CoordinateBean values, and nothing in the class changes
 * them afterwards. cellAt and cellByNumber both pick one list from the layout selector i (and,
 * when i is 2, also from type), then scan it in order, so the earliest matching entry wins.
 * getTileCell reads the tile list by position, and isValidIndex is a standalone range check.
 */
package app.pen.time

import app.ink.model.CoordinateBean

/**
 * The constructor is public, so calling WordCoordinateManager() directly builds a separate copy of
 * every table; callers that share one instance use getInstance.
 */
class WordCoordinateManager {
    /**
     * Default table, used for every i other than 2 to 5: ids 1–21 form three rows of seven, then
     * ids 22 and 23 follow. The element type is nullable, but init adds only non-null beans, which
     * the !! in both lookups relies on.
     */
    private val topCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Holds one entry, id 25. Layout 2 with type 3..8 searches only this list, so cellByNumber
     * succeeds there only for rectId 25.
     */
    private val headerCells: MutableList<CoordinateBean> = ArrayList()
    /**
     * Layout 2 table for type 10..20: ids 1–24 in three rows of eight, plus id 25.
     */
    private val bottomCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Layout 2 table for type 22..54, and in cellByNumber for every other type outside 3..8 and
     * 10..20. Ids 1–21 are followed by 25–28, and ids 22–24 are absent.
     */
    private val middleCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Layout 3: 72 cells in nine rows of eight, where each id equals its list index plus one.
     */
    private val gridCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Layout 4: 16 cells in two rows of eight, each also carrying one character of text. The same
     * character can sit in more than one cell, so lookups go by position or id, never by text.
     */
    private val characterCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Read only through getTileCell, by list position; it holds 17 small cells.
     */
    private val tileCells: MutableList<CoordinateBean?> = ArrayList()
    /**
     * Layout 5: 36 cells in four rows of nine, each carrying a character.
     */
    private val symbolCells: MutableList<CoordinateBean?> = ArrayList()

    companion object {
        private val TAG = WordCoordinateManager::class.java.simpleName

        // @Volatile makes one thread's write to instance visible to other threads, which the
        // unlocked first check in getInstance depends on.
        @kotlin.jvm.Volatile
        private var instance: WordCoordinateManager? = null

        // Double-checked lazy creation: the fast path returns an existing instance without
        // locking. Only a caller that sees null locks the companion and checks again, so
        // concurrent first calls construct a single instance.
        fun getInstance(): WordCoordinateManager {
            return instance ?: synchronized(this) {
                // The object is assigned only after its init block has filled every list.
                instance ?: WordCoordinateManager().also { instance = it }
            }
        }
    }

    /**
     * Runs once per instance and is the only place the tables are filled. Each add passes the next
     * free index, which ArrayList.add(index, element) treats as an append. An index larger than
     * the current size throws IndexOutOfBoundsException, so inserting or removing a line means
     * renumbering every line after it in that list.
     */
    init {
        // Within each row here the second and fourth values stay fixed while the first and third
        // step by about 95–98. The two pairs always differ by 84, so all 21 row cells have the
        // same span.
        this.topCells.add(0, CoordinateBean(1, 169.0f, 91.0f, 253.0f, 175.0f))
        this.topCells.add(1, CoordinateBean(2, 267.0f, 91.0f, 351.0f, 175.0f))
        this.topCells.add(2, CoordinateBean(3, 363.0f, 91.0f, 447.0f, 175.0f))
        this.topCells.add(
            3,
            CoordinateBean(4, 461.0f, 91.0f, 545.0f, 175.0f)
        )
        this.topCells.add(
            4,
            CoordinateBean(5, 556.0f, 91.0f, 640.0f, 175.0f)
        )
        this.topCells.add(5, CoordinateBean(6, 654.0f, 91.0f, 738.0f, 175.0f))
        this.topCells.add(6, CoordinateBean(7, 750.0f, 91.0f, 834.0f, 175.0f))
        // Second row, ids 8–14: the same columns as the first row, with 212 and 296 in place of 91
        // and 175.
        this.topCells.add(7, CoordinateBean(8, 169.0f, 212.0f, 253.0f, 296.0f))
        this.topCells.add(8, CoordinateBean(9, 267.0f, 212.0f, 351.0f, 296.0f))
        this.topCells.add(9, CoordinateBean(10, 363.0f, 212.0f, 447.0f, 296.0f))
        this.topCells.add(10, CoordinateBean(11, 461.0f, 212.0f, 545.0f, 296.0f))
        this.topCells.add(11, CoordinateBean(12, 556.0f, 212.0f, 640.0f, 296.0f))
        this.topCells.add(12, CoordinateBean(13, 654.0f, 212.0f, 738.0f, 296.0f))
        this.topCells.add(13, CoordinateBean(14, 750.0f, 212.0f, 834.0f, 296.0f))
        // Third row, ids 15–21, again reusing the first row's columns.
        this.topCells.add(14, CoordinateBean(15, 169.0f, 427.0f, 253.0f, 511.0f))
        this.topCells.add(15, CoordinateBean(16, 267.0f, 427.0f, 351.0f, 511.0f))
        this.topCells.add(16, CoordinateBean(17, 363.0f, 427.0f, 447.0f, 511.0f))
        this.topCells.add(17, CoordinateBean(18, 461.0f, 427.0f, 545.0f, 511.0f))
        this.topCells.add(18, CoordinateBean(19, 556.0f, 427.0f, 640.0f, 511.0f))
        this.topCells.add(19, CoordinateBean(20, 654.0f, 427.0f, 738.0f, 511.0f))
        this.topCells.add(20, CoordinateBean(21, 750.0f, 427.0f, 834.0f, 511.0f))
        // Ids 22 and 23 break the row pattern: their first and third values differ by 137 and 132,
        // while their second and fourth differ only by 47 and 38.
        this.topCells.add(21, CoordinateBean(22, 11.0f, 245.0f, 148.0f, 292.0f))
        this.topCells.add(22, CoordinateBean(23, 13.0f, 532.0f, 145.0f, 570.0f))

        // The sole header cell, id 25; layout 2 with type 3..8 can match nothing else.
        this.headerCells.add(
            0,
            CoordinateBean(25, 802.0f, 121.0f, 936.0f, 164.0f)
        )

        // Rows of eight with a stride of 102 and a span of 96 in both directions; the rows start
        // at 841, 984 and 1127, which are 143 apart.
        this.bottomCells.add(0, CoordinateBean(1, 149.0f, 841.0f, 245.0f, 937.0f))
        this.bottomCells.add(1, CoordinateBean(2, 251.0f, 841.0f, 347.0f, 937.0f))
        this.bottomCells.add(2, CoordinateBean(3, 353.0f, 841.0f, 449.0f, 937.0f))
        this.bottomCells.add(3, CoordinateBean(4, 455.0f, 841.0f, 551.0f, 937.0f))
        this.bottomCells.add(4, CoordinateBean(5, 557.0f, 841.0f, 653.0f, 937.0f))
        this.bottomCells.add(5, CoordinateBean(6, 659.0f, 841.0f, 755.0f, 937.0f))
        this.bottomCells.add(6, CoordinateBean(7, 761.0f, 841.0f, 857.0f, 937.0f))
        this.bottomCells.add(7, CoordinateBean(8, 863.0f, 841.0f, 959.0f, 937.0f))
        // Second bottom row, ids 9–16.
        this.bottomCells.add(8, CoordinateBean(9, 149.0f, 984.0f, 245.0f, 1080.0f))
        this.bottomCells.add(9, CoordinateBean(10, 251.0f, 984.0f, 347.0f, 1080.0f))
        this.bottomCells.add(10, CoordinateBean(11, 353.0f, 984.0f, 449.0f, 1080.0f))
        this.bottomCells.add(
            11,
            CoordinateBean(12, 455.0f, 984.0f, 551.0f, 1080.0f)
        )
        this.bottomCells.add(
            12,
            CoordinateBean(13, 557.0f, 984.0f, 653.0f, 1080.0f)
        )
        this.bottomCells.add(
            13,
            CoordinateBean(14, 659.0f, 984.0f, 755.0f, 1080.0f)
        )
        this.bottomCells.add(
            14,
            CoordinateBean(15, 761.0f, 984.0f, 857.0f, 1080.0f)
        )
        this.bottomCells.add(
            15,
            CoordinateBean(16, 863.0f, 984.0f, 959.0f, 1080.0f)
        )
        // Third bottom row, ids 17–24.
        this.bottomCells.add(
            16,
            CoordinateBean(17, 149.0f, 1127.0f, 245.0f, 1223.0f)
        )
        this.bottomCells.add(
            17,
            CoordinateBean(18, 251.0f, 1127.0f, 347.0f, 1223.0f)
        )
        this.bottomCells.add(
            18,
            CoordinateBean(19, 353.0f, 1127.0f, 449.0f, 1223.0f)
        )
        this.bottomCells.add(
            19,
            CoordinateBean(20, 455.0f, 1127.0f, 551.0f, 1223.0f)
        )
        this.bottomCells.add(
            20,
            CoordinateBean(21, 557.0f, 1127.0f, 653.0f, 1223.0f)
        )
        this.bottomCells.add(
            21,
            CoordinateBean(22, 659.0f, 1127.0f, 755.0f, 1223.0f)
        )
        this.bottomCells.add(
            22,
            CoordinateBean(23, 761.0f, 1127.0f, 857.0f, 1223.0f)
        )
        this.bottomCells.add(
            23,
            CoordinateBean(24, 863.0f, 1127.0f, 959.0f, 1223.0f)
        )
        // Id 25 sits apart from the three rows, with values within a few units of the header
        // cell's, so a point there can match in layout 2 whether type selects the header or the
        // bottom table.
        this.bottomCells.add(
            24,
            CoordinateBean(25, 800.0f, 123.0f, 935.0f, 163.0f)
        )

        // Seven columns 97 apart, each cell spanning 84; the rows begin at 828, 1011 and 1194,
        // which are 183 apart.
        this.middleCells.add(
            0,
            CoordinateBean(1, 241.0f, 828.0f, 325.0f, 912.0f)
        )
        this.middleCells.add(
            1,
            CoordinateBean(2, 338.0f, 828.0f, 422.0f, 912.0f)
        )
        this.middleCells.add(
            2,
            CoordinateBean(3, 435.0f, 828.0f, 519.0f, 912.0f)
        )
        this.middleCells.add(
            3,
            CoordinateBean(4, 532.0f, 828.0f, 616.0f, 912.0f)
        )
        this.middleCells.add(
            4,
            CoordinateBean(5, 629.0f, 828.0f, 713.0f, 912.0f)
        )
        this.middleCells.add(
            5,
            CoordinateBean(6, 726.0f, 828.0f, 810.0f, 912.0f)
        )
        this.middleCells.add(
            6,
            CoordinateBean(7, 823.0f, 828.0f, 907.0f, 912.0f)
        )
        // Second middle row, ids 8–14.
        this.middleCells.add(
            7,
            CoordinateBean(8, 241.0f, 1011.0f, 325.0f, 1095.0f)
        )
        this.middleCells.add(
            8,
            CoordinateBean(9, 338.0f, 1011.0f, 422.0f, 1095.0f)
        )
        this.middleCells.add(
            9,
            CoordinateBean(10, 435.0f, 1011.0f, 519.0f, 1095.0f)
        )
        this.middleCells.add(
            10,
            CoordinateBean(11, 532.0f, 1011.0f, 616.0f, 1095.0f)
        )
        this.middleCells.add(
            11,
            CoordinateBean(12, 629.0f, 1011.0f, 713.0f, 1095.0f)
        )
        this.middleCells.add(
            12,
            CoordinateBean(13, 726.0f, 1011.0f, 810.0f, 1095.0f)
        )
        this.middleCells.add(
            13,
            CoordinateBean(14, 823.0f, 1011.0f, 907.0f, 1095.0f)
        )
        // Third middle row, ids 15–21.
        this.middleCells.add(
            14,
            CoordinateBean(15, 241.0f, 1194.0f, 325.0f, 1278.0f)
        )
        this.middleCells.add(
            15,
            CoordinateBean(16, 338.0f, 1194.0f, 422.0f, 1278.0f)
        )
        this.middleCells.add(
            16,
            CoordinateBean(17, 435.0f, 1194.0f, 519.0f, 1278.0f)
        )
        this.middleCells.add(
            17,
            CoordinateBean(18, 532.0f, 1194.0f, 616.0f, 1278.0f)
        )
        this.middleCells.add(
            18,
            CoordinateBean(19, 629.0f, 1194.0f, 713.0f, 1278.0f)
        )
        this.middleCells.add(
            19,
            CoordinateBean(20, 726.0f, 1194.0f, 810.0f, 1278.0f)
        )
        this.middleCells.add(
            20,
            CoordinateBean(21, 823.0f, 1194.0f, 907.0f, 1278.0f)
        )
        // Ids jump from 21 to 25 here, so from this entry on, list position plus one no longer
        // equals the id. These three entries share the values 88 and 185, and each starts a few
        // units before one of the rows above.
        this.middleCells.add(21, CoordinateBean(25, 88.0f, 821.0f, 185.0f, 955.0f))
        this.middleCells.add(22, CoordinateBean(26, 88.0f, 1005.0f, 185.0f, 1138.0f))
        this.middleCells.add(23, CoordinateBean(27, 88.0f, 1188.0f, 185.0f, 1321.0f))
        // Id 28 (102, 349, 199, 470) lies well above the three middle rows.
        this.middleCells.add(24, CoordinateBean(28, 102.0f, 349.0f, 199.0f, 470.0f))

        //田字格
        this.gridCells.add(0, CoordinateBean(1, 112.0f, 210.0f, 196.0f, 294.0f))
        // Grid layout: eight columns 99 apart and nine rows 121 apart, each cell spanning 84.
        // Worked example: id 19 is index 18, which gives row 18 / 8 = 2 and column 18 % 8 = 2.
        // That yields 112 + 2×99 = 310 and 210 + 2×121 = 452, matching the entry with id 19.
        this.gridCells.add(1, CoordinateBean(2, 211.0f, 210.0f, 295.0f, 294.0f))
        this.gridCells.add(2, CoordinateBean(3, 310.0f, 210.0f, 394.0f, 294.0f))
        this.gridCells.add(3, CoordinateBean(4, 409.0f, 210.0f, 493.0f, 294.0f))
        this.gridCells.add(4, CoordinateBean(5, 508.0f, 210.0f, 592.0f, 294.0f))
        this.gridCells.add(5, CoordinateBean(6, 607.0f, 210.0f, 691.0f, 294.0f))
        this.gridCells.add(6, CoordinateBean(7, 706.0f, 210.0f, 790.0f, 294.0f))
        this.gridCells.add(7, CoordinateBean(8, 805.0f, 210.0f, 889.0f, 294.0f))
        this.gridCells.add(8, CoordinateBean(9, 112.0f, 331.0f, 196.0f, 415.0f))
        this.gridCells.add(9, CoordinateBean(10, 211.0f, 331.0f, 295.0f, 415.0f))
        this.gridCells.add(10, CoordinateBean(11, 310.0f, 331.0f, 394.0f, 415.0f))
        this.gridCells.add(11, CoordinateBean(12, 409.0f, 331.0f, 493.0f, 415.0f))
        this.gridCells.add(12, CoordinateBean(13, 508.0f, 331.0f, 592.0f, 415.0f))
        this.gridCells.add(13, CoordinateBean(14, 607.0f, 331.0f, 691.0f, 415.0f))
        this.gridCells.add(14, CoordinateBean(15, 706.0f, 331.0f, 790.0f, 415.0f))
        this.gridCells.add(15, CoordinateBean(16, 805.0f, 331.0f, 889.0f, 415.0f))
        this.gridCells.add(16, CoordinateBean(17, 112.0f, 452.0f, 196.0f, 536.0f))
        this.gridCells.add(17, CoordinateBean(18, 211.0f, 452.0f, 295.0f, 536.0f))
        this.gridCells.add(18, CoordinateBean(19, 310.0f, 452.0f, 394.0f, 536.0f))
        this.gridCells.add(19, CoordinateBean(20, 409.0f, 452.0f, 493.0f, 536.0f))
        this.gridCells.add(20, CoordinateBean(21, 508.0f, 452.0f, 592.0f, 536.0f))
        this.gridCells.add(21, CoordinateBean(22, 607.0f, 452.0f, 691.0f, 536.0f))
        this.gridCells.add(22, CoordinateBean(23, 706.0f, 452.0f, 790.0f, 536.0f))
        this.gridCells.add(23, CoordinateBean(24, 805.0f, 452.0f, 889.0f, 536.0f))
        // Row starts keep stepping by 121: 573, 694, 815, 936, 1057 and 1178.
        this.gridCells.add(24, CoordinateBean(25, 112.0f, 573.0f, 196.0f, 657.0f))
        this.gridCells.add(25, CoordinateBean(26, 211.0f, 573.0f, 295.0f, 657.0f))
        this.gridCells.add(26, CoordinateBean(27, 310.0f, 573.0f, 394.0f, 657.0f))
        this.gridCells.add(27, CoordinateBean(28, 409.0f, 573.0f, 493.0f, 657.0f))
        this.gridCells.add(28, CoordinateBean(29, 508.0f, 573.0f, 592.0f, 657.0f))
        this.gridCells.add(29, CoordinateBean(30, 607.0f, 573.0f, 691.0f, 657.0f))
        this.gridCells.add(30, CoordinateBean(31, 706.0f, 573.0f, 790.0f, 657.0f))
        this.gridCells.add(31, CoordinateBean(32, 805.0f, 573.0f, 889.0f, 657.0f))
        this.gridCells.add(32, CoordinateBean(33, 112.0f, 694.0f, 196.0f, 778.0f))
        this.gridCells.add(33, CoordinateBean(34, 211.0f, 694.0f, 295.0f, 778.0f))
        this.gridCells.add(34, CoordinateBean(35, 310.0f, 694.0f, 394.0f, 778.0f))
        this.gridCells.add(35, CoordinateBean(36, 409.0f, 694.0f, 493.0f, 778.0f))
        this.gridCells.add(36, CoordinateBean(37, 508.0f, 694.0f, 592.0f, 778.0f))
        this.gridCells.add(37, CoordinateBean(38, 607.0f, 694.0f, 691.0f, 778.0f))
        this.gridCells.add(38, CoordinateBean(39, 706.0f, 694.0f, 790.0f, 778.0f))
        this.gridCells.add(39, CoordinateBean(40, 805.0f, 694.0f, 889.0f, 778.0f))
        this.gridCells.add(40, CoordinateBean(41, 112.0f, 815.0f, 196.0f, 899.0f))
        this.gridCells.add(41, CoordinateBean(42, 211.0f, 815.0f, 295.0f, 899.0f))
        this.gridCells.add(42, CoordinateBean(43, 310.0f, 815.0f, 394.0f, 899.0f))
        this.gridCells.add(43, CoordinateBean(44, 409.0f, 815.0f, 493.0f, 899.0f))
        this.gridCells.add(44, CoordinateBean(45, 508.0f, 815.0f, 592.0f, 899.0f))
        this.gridCells.add(45, CoordinateBean(46, 607.0f, 815.0f, 691.0f, 899.0f))
        this.gridCells.add(46, CoordinateBean(47, 706.0f, 815.0f, 790.0f, 899.0f))
        this.gridCells.add(47, CoordinateBean(48, 805.0f, 815.0f, 889.0f, 899.0f))
        this.gridCells.add(48, CoordinateBean(49, 112.0f, 936.0f, 196.0f, 1020.0f))
        this.gridCells.add(49, CoordinateBean(50, 211.0f, 936.0f, 295.0f, 1020.0f))
        this.gridCells.add(50, CoordinateBean(51, 310.0f, 936.0f, 394.0f, 1020.0f))
        this.gridCells.add(51, CoordinateBean(52, 409.0f, 936.0f, 493.0f, 1020.0f))
        this.gridCells.add(52, CoordinateBean(53, 508.0f, 936.0f, 592.0f, 1020.0f))
        this.gridCells.add(53, CoordinateBean(54, 607.0f, 936.0f, 691.0f, 1020.0f))
        this.gridCells.add(54, CoordinateBean(55, 706.0f, 936.0f, 790.0f, 1020.0f))
        this.gridCells.add(55, CoordinateBean(56, 805.0f, 936.0f, 889.0f, 1020.0f))
        this.gridCells.add(56, CoordinateBean(57, 112.0f, 1057.0f, 196.0f, 1141.0f))
        this.gridCells.add(57, CoordinateBean(58, 211.0f, 1057.0f, 295.0f, 1141.0f))
        this.gridCells.add(58, CoordinateBean(59, 310.0f, 1057.0f, 394.0f, 1141.0f))
        this.gridCells.add(59, CoordinateBean(60, 409.0f, 1057.0f, 493.0f, 1141.0f))
        this.gridCells.add(60, CoordinateBean(61, 508.0f, 1057.0f, 592.0f, 1141.0f))
        this.gridCells.add(61, CoordinateBean(62, 607.0f, 1057.0f, 691.0f, 1141.0f))
        this.gridCells.add(62, CoordinateBean(63, 706.0f, 1057.0f, 790.0f, 1141.0f))
        this.gridCells.add(63, CoordinateBean(64, 805.0f, 1057.0f, 889.0f, 1141.0f))
        this.gridCells.add(64, CoordinateBean(65, 112.0f, 1178.0f, 196.0f, 1262.0f))
        this.gridCells.add(65, CoordinateBean(66, 211.0f, 1178.0f, 295.0f, 1262.0f))
        this.gridCells.add(66, CoordinateBean(67, 310.0f, 1178.0f, 394.0f, 1262.0f))
        this.gridCells.add(67, CoordinateBean(68, 409.0f, 1178.0f, 493.0f, 1262.0f))
        this.gridCells.add(68, CoordinateBean(69, 508.0f, 1178.0f, 592.0f, 1262.0f))
        this.gridCells.add(69, CoordinateBean(70, 607.0f, 1178.0f, 691.0f, 1262.0f))
        this.gridCells.add(70, CoordinateBean(71, 706.0f, 1178.0f, 790.0f, 1262.0f))
        // Id 72 is the last grid cell, so cellByNumber with i set to 3 throws for any id outside
        // 1–72.
        this.gridCells.add(71, CoordinateBean(72, 805.0f, 1178.0f, 889.0f, 1262.0f))

        // 汉字练习
        this.characterCells.add(
            0,
            CoordinateBean(1, 151.0f, 453.0f, 233.0f, 535.0f, "一")
        )
        // First character row: the columns step by 122 or 123 and span 82, and each cell takes its
        // character as a sixth argument.
        this.characterCells.add(
            1,
            CoordinateBean(2, 274.0f, 453.0f, 356.0f, 535.0f, "二")
        )
        this.characterCells.add(
            2,
            CoordinateBean(3, 397.0f, 453.0f, 479.0f, 535.0f, "上")
        )
        this.characterCells.add(
            3,
            CoordinateBean(4, 519.0f, 453.0f, 601.0f, 535.0f, "金")
        )
        this.characterCells.add(
            4,
            CoordinateBean(5, 642.0f, 453.0f, 724.0f, 535.0f, "木")
        )
        this.characterCells.add(
            5,
            CoordinateBean(6, 764.0f, 453.0f, 846.0f, 535.0f, "水")
        )
        this.characterCells.add(
            6,
            CoordinateBean(7, 886.0f, 453.0f, 968.0f, 535.0f, "火")
        )
        this.characterCells.add(
            7,
            CoordinateBean(8, 1009.0f, 453.0f, 1091.0f, 535.0f, "土")
        )

        // 第二行
        this.characterCells.add(
            8,
            CoordinateBean(9, 151.0f, 637.0f, 233.0f, 719.0f, "字")
        )
        // Second character row at 637–719, with the same columns as the first, ids 9–16.
        this.characterCells.add(
            9,
            CoordinateBean(10, 274.0f, 637.0f, 356.0f, 719.0f, "如")
        )
        this.characterCells.add(
            10,
            CoordinateBean(11, 397.0f, 637.0f, 479.0f, 719.0f, "其")
        )
        this.characterCells.add(
            11,
            CoordinateBean(12, 519.0f, 637.0f, 601.0f, 719.0f, "人")
        )
        this.characterCells.add(
            12,
            CoordinateBean(13, 642.0f, 637.0f, 724.0f, 719.0f, "练")
        )
        // This text repeats that of id 9; neither lookup reads the text, so the repeat does not
        // change which cell is found.
        this.characterCells.add(
            13,
            CoordinateBean(14, 764.0f, 637.0f, 846.0f, 719.0f, "字")
        )
        this.characterCells.add(
            14,
            CoordinateBean(15, 886.0f, 637.0f, 968.0f, 719.0f, "正")
        )
        this.characterCells.add(
            15,
            CoordinateBean(16, 1009.0f, 637.0f, 1091.0f, 719.0f, "心")
        )

        // Tiles come in three groups: ids 1–6 in two rows of three, 7–12 likewise, and 13–17 as a
        // row of three and a row of two. Each tile spans 26 or 27 units, far smaller than the
        // cells in the other tables.
        this.tileCells.add(
            0,
            CoordinateBean(1, 452.0f, 1113.0f, 478.0f, 1139.0f)
        )
        this.tileCells.add(
            1,
            CoordinateBean(2, 702.0f, 1113.0f, 728.0f, 1139.0f)
        )
        this.tileCells.add(
            2,
            CoordinateBean(3, 953.0f, 1113.0f, 979.0f, 1139.0f)
        )
        this.tileCells.add(
            3,
            CoordinateBean(4, 452.0f, 1150.0f, 478.0f, 1176.0f)
        )
        this.tileCells.add(
            4,
            CoordinateBean(5, 702.0f, 1150.0f, 728.0f, 1176.0f)
        )
        this.tileCells.add(
            5,
            CoordinateBean(6, 953.0f, 1150.0f, 979.0f, 1176.0f)
        )

        // Second tile group, with rows at 1243 and 1279.
        this.tileCells.add(
            6,
            CoordinateBean(7, 454.0f, 1243.0f, 480.0f, 1269.0f)
        )
        this.tileCells.add(
            7,
            CoordinateBean(8, 654.0f, 1243.0f, 680.0f, 1269.0f)
        )
        this.tileCells.add(
            8,
            CoordinateBean(9, 839.0f, 1243.0f, 865.0f, 1269.0f)
        )
        this.tileCells.add(
            9,
            CoordinateBean(10, 454.0f, 1279.0f, 480.0f, 1305.0f)
        )
        this.tileCells.add(
            10,
            CoordinateBean(11, 654.0f, 1279.0f, 681.0f, 1305.0f)
        )
        this.tileCells.add(
            11,
            CoordinateBean(12, 839.0f, 1279.0f, 865.0f, 1305.0f)
        )

        // Third tile group has only five entries, so the last valid getTileCell index is 16.
        this.tileCells.add(
            12,
            CoordinateBean(13, 314.0f, 1515.0f, 340.0f, 1541.0f)
        )
        this.tileCells.add(
            13,
            CoordinateBean(14, 579.0f, 1515.0f, 605.0f, 1541.0f)
        )
        this.tileCells.add(
            14,
            CoordinateBean(15, 858.0f, 1515.0f, 885.0f, 1541.0f)
        )
        this.tileCells.add(
            15,
            CoordinateBean(16, 314.0f, 1581.0f, 340.0f, 1607.0f)
        )
        this.tileCells.add(
            16,
            CoordinateBean(17, 579.0f, 1581.0f, 605.0f, 1607.0f)
        )

        // Symbol rows: nine cells each spanning 81, where each cell's third value equals the next
        // cell's first. When those shared values are the X bounds, cellAt's inclusive checks let a
        // point on the shared value match both neighbours, and the earlier list entry is returned.
        this.symbolCells.add(
            0,
            CoordinateBean(1, 297.0f, 357.0f, 378.0f, 438.0f, "少")
        )
        this.symbolCells.add(
            1,
            CoordinateBean(2, 378.0f, 357.0f, 459.0f, 438.0f, "少")
        )
        this.symbolCells.add(
            2,
            CoordinateBean(3, 459.0f, 357.0f, 540.0f, 438.0f, "少")
        )
        this.symbolCells.add(
            3,
            CoordinateBean(4, 540.0f, 357.0f, 621.0f, 438.0f, "少")
        )
        this.symbolCells.add(
            4,
            CoordinateBean(5, 621.0f, 357.0f, 702.0f, 438.0f, "少")
        )
        // In each symbol row the sixth and eighth cells carry a different character from the rest
        // of the row.
        this.symbolCells.add(
            5,
            CoordinateBean(6, 702.0f, 357.0f, 783.0f, 438.0f, "不")
        )
        this.symbolCells.add(
            6,
            CoordinateBean(7, 783.0f, 357.0f, 864.0f, 438.0f, "少")
        )
        this.symbolCells.add(
            7,
            CoordinateBean(8, 864.0f, 357.0f, 945.0f, 438.0f, "不")
        )
        this.symbolCells.add(
            8,
            CoordinateBean(9, 945.0f, 357.0f, 1026.0f, 438.0f, "少")
        )

        // Second symbol row, ids 10–18; the rows start 213 apart, at 357, 570, 783 and 996.
        this.symbolCells.add(
            9,
            CoordinateBean(10, 297.0f, 570.0f, 378.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            10,
            CoordinateBean(11, 378.0f, 570.0f, 459.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            11,
            CoordinateBean(12, 459.0f, 570.0f, 540.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            12,
            CoordinateBean(13, 540.0f, 570.0f, 621.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            13,
            CoordinateBean(14, 621.0f, 570.0f, 702.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            14,
            CoordinateBean(15, 702.0f, 570.0f, 783.0f, 651.0f, "水")
        )
        this.symbolCells.add(
            15,
            CoordinateBean(16, 783.0f, 570.0f, 864.0f, 651.0f, "牛")
        )
        this.symbolCells.add(
            16,
            CoordinateBean(17, 864.0f, 570.0f, 945.0f, 651.0f, "水")
        )
        this.symbolCells.add(
            17,
            CoordinateBean(18, 945.0f, 570.0f, 1026.0f, 651.0f, "牛")
        )

        // Third symbol row, ids 19–27.
        this.symbolCells.add(
            18,
            CoordinateBean(19, 297.0f, 783.0f, 378.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            19,
            CoordinateBean(20, 378.0f, 783.0f, 459.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            20,
            CoordinateBean(21, 459.0f, 783.0f, 540.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            21,
            CoordinateBean(22, 540.0f, 783.0f, 621.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            22,
            CoordinateBean(23, 621.0f, 783.0f, 702.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            23,
            CoordinateBean(24, 702.0f, 783.0f, 783.0f, 864.0f, "水")
        )
        this.symbolCells.add(
            24,
            CoordinateBean(25, 783.0f, 783.0f, 864.0f, 864.0f, "果")
        )
        this.symbolCells.add(
            25,
            CoordinateBean(26, 864.0f, 783.0f, 945.0f, 864.0f, "水")
        )
        this.symbolCells.add(
            26,
            CoordinateBean(27, 945.0f, 783.0f, 1026.0f, 864.0f, "果")
        )

        // Fourth symbol row, ids 28–36; since 36 is the last id, cellByNumber with i set to 5
        // throws for any id above it.
        this.symbolCells.add(
            27,
            CoordinateBean(28, 297.0f, 996.0f, 378.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            28,
            CoordinateBean(29, 378.0f, 996.0f, 459.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            29,
            CoordinateBean(30, 459.0f, 996.0f, 540.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            30,
            CoordinateBean(31, 540.0f, 996.0f, 621.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            31,
            CoordinateBean(32, 621.0f, 996.0f, 702.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            32,
            CoordinateBean(33, 702.0f, 996.0f, 783.0f, 1077.0f, "小")
        )
        this.symbolCells.add(
            33,
            CoordinateBean(34, 783.0f, 996.0f, 864.0f, 1077.0f, "鸟")
        )
        this.symbolCells.add(
            34,
            CoordinateBean(35, 864.0f, 996.0f, 945.0f, 1077.0f, "小")
        )
        this.symbolCells.add(
            35,
            CoordinateBean(36, 945.0f, 996.0f, 1026.0f, 1077.0f, "鸟")
        )
    }

    /**
     * 根据手写笔X,Y轴坐标获取表格位置对象
     * @param X
     * @param Y
     * @param i
     * @return
     */
    fun cellAt(X: Float, Y: Float, i: Int = 0, type:Int=-1): CoordinateBean? {
        // When i is 2, the table also depends on type. Type values outside 3..8, 10..20 and 22..54
        // (including 9, 21 and the default -1) leave wordCells null, so the method returns null
        // without scanning. Values 3, 4 and 5 pick their own tables, and every other i, including
        // the default 0, uses topCells.
        var wordCells=when(i) {
            2-> {
                when(type) {
                    in 3..8->{headerCells}
                    in 10..20->{bottomCells}
                    in 22..54->{middleCells}
                    else->{null}
                }
            }
            3->{gridCells}
            4->{characterCells}
            5->{symbolCells}
            else->{topCells}
        }
        // Keeps every bean whose startX..endX and startY..endY ranges contain the point, both ends
        // inclusive, then takes the first, so overlapping cells resolve to the lower list index;
        // no match gives null. Worked example: a bean with startX 169, endX 253, startY 91 and
        // endY 175 matches X = 200, Y = 130, but not X = 253.5.
        return wordCells?.filter { X >= it!!.startX && X <= it.endX && Y >= it.startY && Y <= it.endY }?.firstOrNull()
    }

    /**
     * Uses the same selection as cellAt, except that when i is 2 every type outside 3..8 and
     * 10..20 falls back to middleCells, so the list is never null here.
     */
    fun cellByNumber(rectId: Int,  i: Int = 0, type:Int=-1): CoordinateBean {
        val wordCells=when(i) {
            2->{
                when(type) {
                    in 3..8->{headerCells}
                    in 10..20->{bottomCells}
                    else->{middleCells}
                }
            }
            3->{gridCells}
            4->{characterCells}
            5->{symbolCells}
            else->{topCells}
        }
        // Takes the first bean whose rectId equals the argument. With no match the filtered list
        // is empty, and [0] throws IndexOutOfBoundsException instead of returning null. For
        // example, rectId 23 with i set to 2 and type 30 searches middleCells, which has no id 23.
        return wordCells.filter { rectId == it!!.rectId }[0]!!
    }

    fun getTileCell(index: Int): CoordinateBean? {
        // Looks up by list position, not by id: index 0 returns id 1 and index 16 returns id 17,
        // while any index below 0 or above 16 throws IndexOutOfBoundsException.
        return tileCells[index]
    }

    fun isValidIndex(i: Int): Boolean {
        // True for 1 through 14 inclusive, so 0 and 15 both give false; the bounds are literals
        // and do not follow the size of any table here.
        return i in 1..14
    }
}
