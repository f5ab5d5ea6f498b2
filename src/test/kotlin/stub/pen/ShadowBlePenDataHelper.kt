// Stand-in for the pen SDK's native noise filter library (libnative-lib): a Robolectric shadow.
package stub.pen

import com.lanritix.blepen.bean.OID_DOT_VAL
import com.lanritix.blepen.bean.PRE_STROKE_USEFUL_DOT_SET
import com.lanritix.blepen.bean.S_STROKE_STRUCT
import com.lanritix.blepen.bean.S_STROKE_TIME
import com.lanritix.blepen.helper.BlePenDataHelper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the pen SDK's native noise filter (System.loadLibrary("native-lib"), not in the
 * tree): hands the dots back unfiltered. robolectric.properties instruments BlePenDataHelper, which
 * turns its library load into a no-op and its native methods into calls to this shadow.
 */
@Implements(BlePenDataHelper::class)
class ShadowBlePenDataHelper {

    @Implementation
    protected fun filterNoiseFromJNI(
        newDotArr: MutableList<OID_DOT_VAL>?,
        isNewStroke: Boolean,
        strokeTime: S_STROKE_TIME?,
        preStroke: S_STROKE_STRUCT?,
        tmpDotArray: MutableList<OID_DOT_VAL>?,
        sset: PRE_STROKE_USEFUL_DOT_SET?
    ): MutableList<OID_DOT_VAL> = ArrayList(newDotArr.orEmpty())
}
