/*
 * Callback for an Int result that ignores both success and error outcomes.
 */
package com.calvonex.smart.kz.m.ui.fg

import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack

class AddVisitCallback: OnResultCallBack<Int> {
    override fun onSuccess(t: Int){

    }

    override fun onError(code: Int, errorMsg: String) {
    }
}
