package com.fennevex.valreto.base

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Common root of the app's dialogs. RyBaseDialogFragment builds its layout, status view and
 * dismiss result on top of it; simple dialogs such as CommDialog extend it directly.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * A dialog that the system re-creates after a rotation or a restored process has lost the
     * values and callbacks it was shown with, so it closes; its screen shows it again when needed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }
}
