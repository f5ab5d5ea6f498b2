/*
 * Converts between epoch milliseconds, second counts and formatted text with SimpleDateFormat and
 * Calendar in the default locale and time zone. Each formatting method builds a new formatter per
 * call. The UTC helpers shift an instant by formatting it in one zone and parsing the text in
 * another.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Leftover seconds are dropped and minutes padded to two digits: 3725 seconds gives hour 1,
     * minute "2" padded to "02", so "1:02".
     */
    fun formatDuration(seconds: Long): String {
        val hour = (seconds / 3600).toInt()
        var minute = ((seconds % 3600) / 60).toInt().toString()
        if (minute.length == 1) {
            minute = "0$minute"
        }
        return "$hour:$minute"
    }

    fun formatDate(value: Date, format: String): String {
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(value)
    }

    fun formatDate(value: Long, format: String): String {
        val dateValue = Date(value)
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(dateValue)
    }

    /**
     * Formats the instant as UTC wall-clock text in the default pattern, then parses that text in
     * the default zone, so the result moves by the local offset and keeps only the fields that
     * pattern prints.
     */
    fun toUtcTimestamp(value: Long): Long {
        var date = SimpleDateFormat()
        date.timeZone = TimeZone.getTimeZone("UTC")
        val formatDateTime = date.format(value)
        date = SimpleDateFormat()
        val parse = date.parse(formatDateTime)
        return parse.time
    }

    /**
     * Zero means unknown and returns 0; a birth instant after now throws. Age is the year
     * difference, less one if this year's birthday has not come yet: birthday month 6 day 15
     * checked on month 6 day 10 gives one less.
     */
    fun getAge(birthDay: Long): Int {
        if (birthDay == 0L) {
            return 0
        }
        val birthay = Date(birthDay)
        val cal = Calendar.getInstance()

        if (cal.time.before(birthay)) {
            throw IllegalArgumentException(
                "The birthDay is before Now.It's unbelievable!")
        }

        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)
        cal.time = birthay

        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)

        var age = yearNow - yearBirth

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--
                }
            } else {
                // monthNow<monthBirth
                age--
            }
        }

        return age
    }

    fun formatDay(value: Long): String {
        return formatDate(value, "dd")
    }

    fun formatMonthDay(value: Long): String {
        return formatDate(
            value,
            if (AppHelper.isChineseLocale()) "MM月dd日" else "MM/dd"
        )
    }

    fun formatMonth(value: Long): String {
        return formatDate(value, if (AppHelper.isChineseLocale()) "MM月" else "MM")
    }

    fun getWeekRange(timestamp: Long): Array<Long> {
        var date = Date(timestamp)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // Sunday maps to 0 and is treated as 7: a Wednesday gives 3 and moves back 2 days, a
        // Sunday moves back 6, so the start is always Monday at midnight.
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1
        cal.add(Calendar.DAY_OF_MONTH, 1 - if (dayOfWeek == 0) dayOfWeek + 7 else dayOfWeek)

        date = cal.time
        val from: Long = date.time

        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        // Adding 13 more days puts the end on the Sunday of the following week at 23:59:59, so the
        // range spans two weeks.
        cal.add(Calendar.DAY_OF_WEEK, 13)

        date = cal.time
        val to = date.time

        return arrayOf(from, to)
    }

    fun formatDurationHms(timestamp: Long): String {
        val h = timestamp / 3600
        val m = timestamp % 3600 / 60
        val s = timestamp % 60
        // 3725 seconds gives "01:02:05"; hours past 99 print with more digits rather than
        // wrapping.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
    }

    /**
     * @param format use for example: yyyy-M-d HH:mm:ss
     */
    fun parseDate(date: String, format: String): Long {
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        val parse = formatter.parse(date)
        return parse.time
    }

    fun parseHourMinute(time: String): Int {
        val items = time.split(':')
        // "08:30" gives 8*3600 + 30*60 = 30600 seconds; text without a colon throws.
        return items[0].toInt() * 3600 + items[1].toInt() * 60
    }

    /**
     * noramilize to {yyyy-MM-dd HH:mm:00} in utc time
     */
    fun normalizeToMinute(time: Long): Long {
        // Local wall-clock time cut to the minute is reparsed as UTC, so seconds and milliseconds
        // are dropped and the instant moves by the local offset.
        val text = formatDate(time, "yyyy-MM-dd HH:mm")
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        val date = fmt.parse(text)
        return date.time
    }
}
