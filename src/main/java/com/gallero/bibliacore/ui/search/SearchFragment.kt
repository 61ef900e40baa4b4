/*
 * Runs a search from the action bar and lists the returned Libro items in a RecyclerView, keeping
 * the query, the results and the abbreviated-search flag in SearchViewModel so they outlive the
 * fragment's view. Submitting a query stores it in the view model and calls setResults. If the
 * list comes back null or empty, the no-results card is shown; otherwise the card is hidden and
 * the list goes to Tools for the order and filter menus. Each new librosList value replaces the
 * RecyclerView's adapter through an observer. Menu setup reads viewModel, so it depends on
 * onViewCreated having assigned it first.
 */
package com.gallero.bibliacore.ui.search

import android.app.SearchManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.Tools
import com.gallero.bibliacore.modelo.Libro
import com.gallero.bibliacore.ui.results.ParentRecyclerViewAdapter

class SearchFragment : Fragment() {

    companion object {
        fun newInstance() = SearchFragment()
    }


    /**
     * Null until the options menu is built, which is why onOptionsItemSelected only reaches it
     * through a safe call.
     */
    private var searchView: SearchView? = null
    private lateinit var queryTextListener: SearchView.OnQueryTextListener
    private lateinit var viewModel: SearchViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.search_fragment, container, false)
        // Without this call onCreateOptionsMenu is never invoked, so neither the search bar nor
        // the checkbox would appear.
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHelp()
        // Scoped to this fragment, so the same instance, with its query and results, is returned
        // after the view is recreated.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        setObserver()
        (context as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    private fun setObserver() {
        // The layout manager is set once here, while the adapter is swapped for every emitted
        // list.
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_search_parents)
        rv.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Builds a fresh adapter for each list instead of updating the old one, which also resets
        // the scroll position.
        val resultsObserver = Observer<MutableList<Libro>> { nuevaLista ->
            val rv2 = requireView().findViewById<RecyclerView>(R.id.rv_search_parents)
            rv2.adapter =
                ParentRecyclerViewAdapter(nuevaLista, this)
        }
        // Tied to the view lifecycle, so observation stops when the view is destroyed. A recreated
        // view receives the current value again, which refills the list.
        viewModel.librosList.observe(viewLifecycleOwner, resultsObserver)
    }

    private fun setHelp() {
        // The flagged fromHtml overload needs API 24. Older devices use the single-argument form,
        // and both yield a Spanned that stands as help text until a search runs.
        val HMTextHelp:Spanned= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.helpQuery), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(getString(R.string.helpQuery));
        }
        val textViewSinResultado = requireView().findViewById<TextView>(R.id.text_view_sin_resultados)
        textViewSinResultado.text = HMTextHelp
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)
        setMenuSearch(menu)
    }

    /**
     * The view model flag is updated even when item is null. The item's checked state and the
     * CheckBox in its action view are then set to the same value.
     */
    private fun setActionBarCheckboxChecked(item: MenuItem?, isChecked: Boolean) {
        with(viewModel){
            busquedaAbreviada = isChecked
        }
        if (item == null) return
        item.isChecked = isChecked
        val checkbox = item.actionView!!.findViewById<CheckBox>(R.id.abrev_type)
        checkbox.isChecked = isChecked
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The new state is the inverse of the item's current one. For example, false becomes
            // true, and the saved query is re-submitted so the results follow the new mode.
            item.itemId == R.id.abrev_type -> {
                //on/off on each item
                setActionBarCheckboxChecked(item, !item.isChecked)
                searchView?.setQuery(viewModel.query, true)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setMenuSearch(menu: Menu) {
        val searchManager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.search_bar)
        searchView = searchItem.actionView as SearchView
        searchView?.apply {
            // Links the SearchView to the searchable configuration of the hosting activity.
            setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
            queryHint = getString(R.string.search_hint)
            //Si el viewModel no tiene querys, no establecerlas ni abrir las listas
            if (viewModel.query != "") {
                // Restores a previous search after the menu is rebuilt by hiding the card and
                // recreating the order and filter menus from the stored results.
                requireView().findViewById<CardView>(R.id.card_no_results).visibility =
                    View.GONE
                //Establecer títulos
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_search_parents)
                Tools.setMenuOrder(viewModel.librosList.value!!, recyclerView, menu, this@SearchFragment)
                //configurar menú de filtros
                Tools.setMenuFilter(
                    viewModel.librosArray,
                    viewModel.librosList.value!!,
                    requireView().findViewById<RecyclerView>(R.id.rv_search_parents),
                    menu,
                    this@SearchFragment,
                    requireContext()
                )
                //UI update for typing the query made with VM
                isFocusable = false
                // Expands the SearchView. The following setQuery passes false, so the text is
                // shown again without running a new search, and clearFocus keeps the keyboard
                // closed.
                isIconified = false
                searchView?.setQuery(viewModel.query, false)
                searchView?.clearFocus()
            }//fin abrir queries guardadas
        }
        queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Tools.hideKeyboard(view, context)
                // The query must be stored before setResults, because setResults reads it from the
                // view model.
                viewModel.query = query
                viewModel.setResults(requireContext())
                //Control en vacío
                if (viewModel.librosList.value.isNullOrEmpty()) {
                    val HMTextNoEncontrado:Spanned= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The query is inserted into the no-results string as a format argument.
                        Html.fromHtml(getString(R.string.textViewNoResults, query), Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(getString(R.string.textViewNoResults, query));
                    }
                    requireView().findViewById<TextView>(R.id.text_view_sin_resultados).text =
                        HMTextNoEncontrado
                    requireView().findViewById<CardView>(R.id.card_no_results).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<CardView>(R.id.card_no_results).visibility =
                        View.GONE
                    //Establecer títulos
                    val recyclerView =
                        requireView().findViewById<RecyclerView>(R.id.rv_search_parents)
                    Tools.setMenuOrder(viewModel.librosList.value!!, recyclerView, menu,  this@SearchFragment)
                    //configurar menú de filtros
                    Tools.setMenuFilter(
                        viewModel.librosArray,
                        viewModel.librosList.value!!,
                        requireView().findViewById<RecyclerView>(R.id.rv_search_parents),
                        menu,
                        this@SearchFragment,
                        requireContext()
                    )
                    searchView!!.clearFocus()
                }

                // Returning true marks the submit as handled, so SearchView performs no default
                // search action of its own.
                return true
            }

            // Typing does nothing, and searches run only on submit.
            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }
        }

        // Attached after the restore block, so the setQuery call made while restoring cannot reach
        // this listener.
        searchView!!.setOnQueryTextListener(queryTextListener)
        setCheckBoxAbreviatura(menu)
    }

    private fun setCheckBoxAbreviatura(menu: Menu) {
        val checkAbrevItem = menu.findItem(R.id.abrev_type)
        val checkbox = menu.findItem(R.id.abrev_type).actionView as CheckBox
        checkbox.text = getString(R.string.busqueda_abreviada)
        // A recreated menu shows the mode that the view model kept.
        setActionBarCheckboxChecked(checkAbrevItem, viewModel.busquedaAbreviada)
        // Clicks land on the CheckBox action view, and forwarding them keeps a single toggle path.
        // The CheckBox flips itself first, say to true, and the toggle then sets the flag, the
        // item and the CheckBox to !item.isChecked, which is also true.
        checkbox.setOnClickListener{
            onOptionsItemSelected(checkAbrevItem)
        }


    }
}
