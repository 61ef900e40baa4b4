/*
 * Lists favourites grouped by book and offers order, filter and empty-list actions in the options
 * menu. The view model is loaded in onViewCreated and reloaded on every resume. Each new LiveData
 * value replaces the whole adapter. The Tools menu builders read the current list and book names
 * from the view model, so setResults must have run before the menu is prepared.
 */
package com.gallero.bibliacore.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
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
import com.gallero.bibliacore.modelo.Libro
import com.gallero.bibliacore.ui.results.ParentRecyclerViewAdapter

class FavoritesFragment : Fragment() {

    companion object {
        fun newInstance(): FavoritesFragment {
            return FavoritesFragment()
        }
    }

    private lateinit var viewModel: FavoritesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.favorites_fragment, container, false)
        // Without this call, the host never calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)
        // The query runs synchronously and sets the LiveData value before the observer is
        // attached. Observing then delivers that value once the view becomes active.
        viewModel.setResults(requireContext())
        val recyclerViewParents: RecyclerView =
            requireView().findViewById(R.id.rv_favorites_parents)
        // The layout manager is set once, while the adapter is swapped on each emission.
        recyclerViewParents.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Tying the observer to viewLifecycleOwner stops updates after the view is destroyed.
        viewModel.librosList.observe(viewLifecycleOwner,
            Observer<List<Libro>> { librosList ->
                run {
                    val recyclerViewParents: RecyclerView =
                        requireView().findViewById(R.id.rv_favorites_parents)
                    // A new adapter per emission rebuilds the whole list rather than updating rows
                    // in place.
                    recyclerViewParents.adapter =
                        ParentRecyclerViewAdapter(librosList, this)
                }
            }
        )
        (context as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume shows changes made on other screens when the user returns. On first
        // display it repeats the query already run in onViewCreated.
        viewModel.setResults(requireContext())
    }

    /**
     * Used as the refresh callback for the empty-list action. Reloading after deletion emits the
     * new result, and the observer then installs a fresh adapter.
     */
    private fun setAdaptadorNull() {
        viewModel.setResults(requireContext())
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The cast throws if librosList holds no value, so this depends on setResults having run.
        val librosHeadersList = viewModel.librosList.value as List<Libro>
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_favorites_parents)
        Tools.setMenuOrder(librosHeadersList, recyclerView, menu, this)
        Tools.setMenuFilter(
            viewModel.librosArray,
            viewModel.librosList.value as List<Libro>,
            requireView().findViewById(R.id.rv_favorites_parents),
            menu,
            this,
            requireContext()
        )
        // The view model's delete and this fragment's reload are passed as function references,
        // together with the confirmation text.
        Tools.setMenuVaciarListado(menu,
            viewModel::vaciarFavorites,
            this::setAdaptadorNull,
            requireContext(),
            getString(R.string.vaciarFavoritos)
        )

    }

}
