/*
 * Builds the date groupings for the history screen. For each date-range label from resources
 * except SIEMPRE, it queries chapters through AuxDBQueries and then publishes the whole list
 * through LiveData.
 */
package com.gallero.bibliacore.ui.history

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.DateGrouping

class HistoryViewModel : ViewModel() {
    var dateGroups: ArrayList<String> = arrayListOf()
    private val dateGroupingList: MutableList<DateGrouping> = mutableListOf()
    var dateGroupingList2: MutableLiveData<List<DateGrouping>> = MutableLiveData()

    fun setResults(context: Context) {
        dateGroups.clear()
        context.resources.getStringArray(R.array.DateGroups).toCollection(dateGroups)

        dateGroupingList.clear()
        dateGroups.forEachIndexed { idx, dateGroup ->
            if (dateGroup != context.resources.getString(R.string.SIEMPRE)){
                val dateGrouping  = DateGrouping()
                dateGrouping.dateGroup = dateGroup //Key
                dateGrouping.capitulosList = AuxDBQueries().obtenerHistory(dateGroup, dateGroups)
                // With SIEMPRE first in the array, indices 1, 2, … map to 0, 1, … in resource
                // order; any other position would put the index past the list size.
                dateGroupingList.add(idx-1, dateGrouping)
            }
        }
        // Setting the same list object again still notifies observers.
        dateGroupingList2.value = dateGroupingList
    }

    fun vaciarHistorial() = AuxDBQueries().vaciarHistorial()
}
