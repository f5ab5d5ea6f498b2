/*
 * Holds one user's mutable view state: channel, names, optional screen and camera surfaces, and
 * display, zoom, selection and flip flags.
 */
package com.fennevex.valreto.model

import org.webrtc.sdk.SophonSurfaceView

/**
 * Only mUserId is a constructor property, so equals, hashCode and copy use it alone, and copy
 * resets every body property to its default.
 */
data class ChartUserBean(var mUserId: String) {

    var mChannelId: String = ""

    var mUserName: String = ""

    var mStrokeFileName: String = ""

    var mParentId: String = ""

    var mScreenSurface: SophonSurfaceView? = null

    var mCameraSurface: SophonSurfaceView? = null

    var mViewDisplayType = 0

    var mShowZoomIcon = false

    var mIsSelected = false

    var mIsDefaultItem = false

    var mIsCameraFlip = false

    var mIsScreenFlip = false

 }
