/*
 * Names each stage a file download can be in, ending in DOWNLOAD_ERROR or COMPLETED, and gives
 * each stage a display label.
 */
package com.fennevex.valreto.oss

import com.fennevex.valreto.R
import com.fennevex.valreto.ValreToApplication

/**
 * toString returns localized resource text, so it needs ValreToApplication.instance to be set and
 * changes with locale. Use name for stable keys.
 */
enum class FileDownloadStatus {
    /**
     * This is the only state whose label needs no resource lookup, so its toString works even
     * before ValreToApplication.instance is set.
     */
    NOT_STARTED {
        override fun toString(): String {

            return ""
        }
    },
    PENDING {
        override fun toString(): String {
            return ValreToApplication.instance.resources.getString(R.string.file_download_line_up)
        }
    },
    CONNECTED {
        override fun toString(): String {
            return ValreToApplication.instance.resources.getString(R.string.file_download_connected)
        }
    },
    DOWNLOADING {
        override fun toString(): String {
            return ValreToApplication.instance.resources.getString(R.string.file_downloading)
        }
    },
    DOWNLOAD_ERROR {
        override fun toString(): String {
            return ValreToApplication.instance.resources.getString(R.string.file_download_error)
        }
    },
    COMPLETED {
        override fun toString(): String {
            return ValreToApplication.instance.resources.getString(R.string.file_download_ok)
        }
    }
}
