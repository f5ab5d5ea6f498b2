/*
 * An empty FileProvider subclass; all of its behaviour comes from androidx.
 */
package com.fennevex.valreto

import androidx.core.content.FileProvider

class ValreToFileProvider : FileProvider() {

}
