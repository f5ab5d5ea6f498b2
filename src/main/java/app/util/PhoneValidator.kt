/*
 * Checks phone numbers against a per-country pattern, and only "+86" has a rule.
 */
package app.util

import java.util.regex.Matcher
import java.util.regex.Pattern

object PhoneValidator {

    /**
     * 验证手机号
     */
    fun isValidPhone(countryCode: String, phone: String): Boolean {
        // Any country code other than "+86" returns true unchecked. "+86" needs a 1 followed by
        // exactly ten digits, so 13800000000 passes.
        var result = true
        when (countryCode) {
            "+86" -> {
                val pmCN: Pattern = Pattern.compile("^1[0-9]{10}$")
                val mCN: Matcher = pmCN.matcher(phone)
                result = mCN.matches()
            }

        }

        return result
    }
}
