/*
 * Shows the list of Bible books, filtered by testament through a spinner placed in the action bar.
 * onCreateView loads every book (position 0 with the AMBOS string) into the view model before the
 * view exists, and onViewCreated binds an adapter over the view model's list. Choosing a spinner
 * entry reloads the list for that position and swaps in a new adapter over the same list object.
 * Taps on a book are handled in the adapter.
 */
package com.gallero.bibliacore.ui.libros

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.R

/**
 * A fragment representing a list of Items.
 */
class LibrosFragment : Fragment() {

    private lateinit var viewModel: LibrosViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.libros_fragment, container, false)
        // Without this call the fragment never receives onPrepareOptionsMenu, so the testament
        // spinner would not appear.
        setHasOptionsMenu(true)
        viewModel = ViewModelProvider(this).get(LibrosViewModel::class.java)
        viewModel.setLibros(0, getString(R.string.AMBOS))

        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set the adapter
        val recycleview = requireView().findViewById<RecyclerView>(R.id.recycle_libros)
        recycleview.layoutManager = LinearLayoutManager(recycleview.context)
            // The adapter holds the view model's list itself, the same object that setLibros
            // clears and refills.
            recycleview.adapter = LibrosRecyclerViewAdapter(viewModel.librosList, this)
        (context as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)

    }
    companion object {

        fun newInstance(): LibrosFragment =
            LibrosFragment()
    }

    /**
     * This can run many times, each time the menu is invalidated, which is why setMenuTestamento
     * checks first whether its item exists.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setMenuTestamento(menu)
    }

    private fun setMenuTestamento(menu: Menu) {
        // Item id 101 marks the spinner item; returning early keeps repeated menu preparation from
        // adding a second spinner.
        if (menu.findItem(101)!=null)
            return
        var item = menu.add(Menu.NONE, 101, 2, null)
        // MODE_DIALOG shows the testament choices in a dialog instead of a dropdown.
        val spinner = Spinner(context, Spinner.MODE_DIALOG)
        item.actionView = spinner
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val testamentos = resources.getStringArray(R.array.Testamentos)
        val adapter = ArrayAdapter(
            requireActivity(),
            R.layout.simple_spinner_item,
            testamentos
        )
        spinner.adapter = adapter
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val textView =
                    requireView().findViewById<TextView>(R.id.text_view_testamento)
                // The header text mirrors the chosen entry of the Testamentos array.
                textView.text = testamentos[position]
                // The spinner position goes straight to obtenerLibros as the testament code, so
                // the order of the Testamentos array must match the codes the query expects.
                viewModel.setLibros(position, getString(R.string.AMBOS))

                // Set the adapter
                var recycleview = requireView().findViewById<RecyclerView>(R.id.recycle_libros)
                // A fresh adapter rebinds every row, which also drops any highlight left from the
                // previous list.
                recycleview.adapter = LibrosRecyclerViewAdapter(viewModel.librosList, this@LibrosFragment)

            }
            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        })
    }


}
