/*
 * Shows reading history as a list of date-range rows, each holding a grid of chapters. On view
 * creation it gets HistoryViewModel, loads the groupings and observes dateGroupingList2, putting
 * in a new adapter for each list it emits. The options menu adds a filter submenu, built only
 * once, whose items swap in an adapter over one group, or over every group for the SIEMPRE entry.
 * The menu also gets an emptying action, handed to Tools along with the view model's clear
 * function and a reload callback. The menu reads the LiveData value, so loading must happen in
 * onViewCreated before the menu is prepared.
 */
package com.gallero.bibliacore.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.Tools
import com.gallero.bibliacore.modelo.DateGrouping

class HistoryFragment : Fragment() {
    companion object {
        fun newInstance() = HistoryFragment()
    }

    /**
     * Assigned in onViewCreated; onPrepareOptionsMenu and setAdaptadorNull read it, so neither may
     * run before the view is created.
     */
    private lateinit var viewModel: HistoryViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.history_fragment, container, false)
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)
        // Loads synchronously and sets the LiveData value, so that value is already non-null when
        // the menu is first prepared.
        viewModel.setResults(requireContext())

        val rvHistory: RecyclerView = requireView().findViewById(R.id.rv_history_parents)
        rvHistory.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Each emission replaces the whole adapter rather than updating it, so any filter picked
        // from the menu is dropped on reload.
        val resultsObserver = Observer<List<DateGrouping>> {
            requireView().findViewById<RecyclerView>(R.id.rv_history_parents).adapter = ParentHistRecyclerViewAdapter(it, this)
        }

        viewModel.dateGroupingList2.observe(viewLifecycleOwner, resultsObserver)

        // The cast requires the host activity to be an AppCompatActivity and throws otherwise.
        val actionBar = (context as AppCompatActivity).supportActionBar
        actionBar?.setDisplayShowTitleEnabled(true)
    }

    //Poder Realizar el vaciado en la vista y realizar el reload del menú
    private fun setAdaptadorNull(){
        // Rebuilds the groupings from the database; the observer set up in onViewCreated then
        // installs an adapter over the new list.
        viewModel.setResults(requireContext())
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The !! relies on setResults having set a value in onViewCreated.
        setMenuFilter(viewModel.dateGroups, viewModel.dateGroupingList2.value!!, menu)
        Tools.setMenuVaciarListado(menu, viewModel::vaciarHistorial, this::setAdaptadorNull, requireContext(), getString(R.string.vaciarHistorial))
    }

    private fun setMenuFilter(
        dateGroups: ArrayList<String>,
        listDateGrouping: List<DateGrouping>,
        menu: Menu
    ) {
        // onPrepareOptionsMenu runs on every menu refresh, so the fixed id 103 keeps the filter
        // submenu from being added twice.
        if (menu.findItem(103) == null) {
            val menuFilterList = menu.addSubMenu(Menu.NONE, 103, 1, null)
            menuFilterList.setIcon(R.drawable.ic_baseline_filter_list_24)
            menuFilterList.item.setShowAsAction(SHOW_AS_ACTION_IF_ROOM)
            // Item ids start at 301, so the date group at index 2 gets id 303.
            dateGroups.forEachIndexed { index, libro ->
                menuFilterList.add(Menu.NONE, index + 301, 1, libro).also {
                    it.setOnMenuItemClickListener {
                        // Compares the item title with the SIEMPRE string: a match shows all
                        // groupings, and any other title shows only groupings whose dateGroup
                        // equals it.
                        if (it.toString() != getString(R.string.SIEMPRE)) {
                            val listDateGroupingNew = listDateGrouping.filter { grouping -> grouping.dateGroup == it.toString() }
                            requireView().findViewById<RecyclerView>(R.id.rv_history_parents).adapter = ParentHistRecyclerViewAdapter(listDateGroupingNew, this)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rv_history_parents).adapter = ParentHistRecyclerViewAdapter(listDateGrouping, this)
                        }
                        // Returning true marks the click as handled.
                        return@setOnMenuItemClickListener true
                    }
                }
            }
        }

    }
}
