/*
 * Persists the search record under the key searchRecord, starting from an empty list when nothing
 * is stored.
 */
package com.calvonex.smart.kz.m.util

import com.calvonex.smart.kz.m.bean.SearchRecord
import com.calvonex.zwf.okpreference.PreferenceHolder

object SearchConfig : PreferenceHolder() {

    var searchRecord: SearchRecord by bindToPreferenceField(
        SearchRecord(ArrayList()),
        "searchRecord")
}
