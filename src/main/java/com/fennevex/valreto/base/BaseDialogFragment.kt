package com.fennevex.valreto.base

import androidx.fragment.app.DialogFragment

/**
 * Common root of the app's dialogs. RyBaseDialogFragment builds its layout, status view and
 * dismiss result on top of it; simple dialogs such as CommDialog extend it directly.
 */
abstract class BaseDialogFragment : DialogFragment()
