/*
 * Callback contract for a trash scan: start, each found item, final list.
 */
package com.evnelio.framework.memorycleaner.callback

import com.evnelio.framework.memorycleaner.modal.trash.TrashInfo

interface IScanCallback {
    fun onBegin()
    fun onProgress(info: TrashInfo)
    fun onFinish(children: ArrayList<TrashInfo>)
}
