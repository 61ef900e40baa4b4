/*
 * Shows one chapter as a single styled, tappable text in which each verse can be selected, and
 * lets the selected verses be shared or marked as favorites from a bottom sheet that belongs to
 * the activity. onCreateView copies the fragment arguments into Globals. onViewCreated wires the
 * buttons, takes the sheet behavior and then calls clearVersiculos, which resets the view model
 * and rebuilds the text through initCapitulo. Selection lives in the selected flag of each
 * Versiculo in viewModel.versiculosObtenidos. A tap flips that flag, setTvVersiculos turns the
 * flags into a reference summary, and the sheet shows that summary. Text size and the current
 * book, chapter and verse are kept in Globals.
 */
package com.gallero.bibliacore.ui.versiculos

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.modelo.Versiculo
import com.gallero.bibliacore.ui.capitulos.CapituloListDialogFragment

import java.util.ArrayList

import kotlin.math.max
import kotlin.math.min

/**
 * Builds its views from the fragment layout, but the bottom sheet, its buttons and the bottom
 * navigation are looked up on the host activity, so it expects an activity that contains those
 * ids.
 */
class VersiculosFragment : Fragment() {
    /**
     * Assigned in onViewCreated before clearVersiculos runs. clearVersiculos and the verse click
     * handler set its state, so nothing may touch it earlier.
     */
    private lateinit var bottomSheetBehaviorVersiculo:
            BottomSheetBehavior<ConstraintLayout>
    private lateinit var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback
    private lateinit var viewModel: VersiculosViewModel
    /**
     * Assigned only when setMenuCapitulo first creates the chapter menu item. initCapitulo checks
     * isInitialized because the text can be built before the options menu is prepared.
     */
    lateinit var button:Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_versiculos, container, false)

        // Without this, onPrepareOptionsMenu is not called and neither the chapter button nor the
        // font-size items are added.
        setHasOptionsMenu(true)

        val arguments = this.arguments //Use getArguments in fragment
        if (arguments != null) {
            // Each value passes through a string template, so a missing argument is stored as the
            // four-character text "null" rather than as a null value.
            Globals.libroSelected = mapOf("ID_LIBRO" to "${arguments.getString("ID_LIBRO")}",
                                        "LIBRO" to "${arguments.getString("LIBRO")}")
            Globals.capituloSelected = "${arguments.getString("CAPITULO")}"
            Globals.versiculoSelected = "${arguments.getString("VERSICULO")}"
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so chapter data and selection flags last as long as the
        // fragment does.
        viewModel = ViewModelProvider(this).get(VersiculosViewModel::class.java)

        //Hacemos invisible el parent home y título
        val toolbar = (context as AppCompatActivity).supportActionBar
        toolbar?.setDisplayHomeAsUpEnabled(false)
        toolbar?.setDisplayShowTitleEnabled(false)

        // Only registers a layout listener here. The scroll itself happens after the text built by
        // clearVersiculos below has been laid out and has set startPositionY.
        navigateToVersiculoSelected()
        setFabs()

        // Must come before clearVersiculos, which sets the sheet state on this field.
        bottomSheetBehaviorVersiculo = setBottomSheetBehavior()
        // Hides the sheet and builds the chapter text for the first time. initNavegacion then
        // reads the prev/next chapter values and the start offset that this call leaves in the
        // view model.
        clearVersiculos()

        initNavegacion()
        setScrollView(view)

        mostrarToolbars()

        setBottomSheetActions()

    }

    private fun navigateToVersiculoSelected() {
        // Line positions exist only once the TextView has a layout, so the offset-to-pixel
        // conversion is deferred to the first global layout pass.
        val observer: ViewTreeObserver = requireView().findViewById<TextView>(R.id.tv_versiculos).viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val tvVersiculos = view?.findViewById<TextView>(R.id.tv_versiculos)
                if(tvVersiculos != null) {
                    val layout = tvVersiculos.layout
                    viewModel.positionY = layout.getLineTop(layout.getLineForOffset(viewModel.startPositionY))

                    requireView().findViewById<NestedScrollView>(R.id.scroll_versiculos).scrollTo(0, viewModel.positionY)

                    // Removed after its first successful run so that later relayouts, such as
                    // those caused by selection highlights, do not jump back to the verse. If the
                    // view is already gone, the listener stays registered.
                    tvVersiculos.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }


    private fun setBottomSheetActions(){

        // These buttons are the activity's, so each new fragment view sets its own listener on
        // them, replacing the previous one.
        requireActivity().findViewById<AppCompatImageButton>(R.id.bt_close_versiculos).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closing rebuilds the text from viewModel.versiculosUnidos, which carries no
                // background spans, so every highlight vanishes along with the hidden sheet.
                clearVersiculos()
            }
        })

        requireActivity().findViewById<AppCompatImageButton>(R.id.bt_like_versiculos).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The Snackbar undo action reverses this same call by passing false.
                viewModel.setFavoritos(true)

                Snackbar.make(requireView(), R.string.favorites_label, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.cancel, object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            viewModel.setFavoritos(false)
                        }
                    }).show()
            }
        })

        requireActivity().findViewById<AppCompatImageButton>(R.id.bt_share_facebook).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val versiculo = requireActivity().findViewById<TextView>(R.id.tv_versiculos_bottom_sheet)
                val spannable = textToShare()

                // The quote carries the selected verse texts from textToShare, and the hashtag
                // field carries the app hashtag, a newline and the reference summary shown in the
                // sheet.
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getString(R.string.google_play_link)))
                    .setQuote(spannable)
                    .setShareHashtag(ShareHashtag.Builder()
                        .setHashtag(getString(R.string.hashTagApp)+"\n"+versiculo.text).build()).build()

                ShareDialog.show(this@VersiculosFragment, content)
            }
        })

        requireActivity().findViewById<AppCompatImageButton>(R.id.bt_share_versiculos).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {

                val sendToMany = Intent()
                sendToMany.action = Intent.ACTION_SEND
                sendToMany.type = "text/plain"

                val versiculo = requireActivity().findViewById<TextView>(R.id.tv_versiculos_bottom_sheet)
                val spannable = textToShare()

                // The verse text and the reference summary are passed, in that order, as format
                // arguments of the string resource.
                val htmlAsString = getString(R.string.txtToSendHTML, spannable, versiculo.text)

                // Both an HTML and a plain-text body are attached, so the receiving app can use
                // whichever form it supports.
                sendToMany.putExtra(Intent.EXTRA_HTML_TEXT, htmlAsString) //->HTML
                sendToMany.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sagrada_biblia)+" - "+ versiculo.text)
                sendToMany.putExtra(Intent.EXTRA_TITLE, versiculo.text)
                sendToMany.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtToSend, spannable, versiculo.text)) //->TXT

                val title = getString(R.string.compartir_con)
                // Create intent to show chooser
                val chooser = Intent.createChooser(sendToMany, title)

                // Excluimos el compartir de Facebook del selector
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // EXTRA_EXCLUDE_COMPONENTS is read only from API 24, hence the version check.
                    // This share target is reached through its own button above instead.
                    chooser.putExtra(
                        Intent.EXTRA_EXCLUDE_COMPONENTS, arrayOf(
                            ComponentName(
                                "com.facebook.katana",
                                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
                            )
                        )
                    )
                }

                // Only invoke the intent if some activity can handle it.
                if (chooser.resolveActivity(requireContext().packageManager) != null) {
                    // The resolveActivity check keeps startActivity from failing when no installed
                    // app accepts the chooser intent.
                    startActivity(chooser)
                }
            }
        })

    }

    //Spannable Versículos Seleccionados
    private fun textToShare() : String{
        //Obtenemos los versículos seleccionados con espacios para su pintado en spannabel
        var spannable = ""

        // Keeps list order, so verses are shared in chapter order whatever order they were tapped
        // in.
        val versiculosSelected = viewModel.versiculosObtenidos.filter { v -> v.selected }

        for(vselected in versiculosSelected){
            // Each verse adds a space, a hash sign, its number, a space and its text. Verses 3 and
            // 4 with texts A and B give " #3 A #4 B" with a leading space, and no selection gives
            // an empty string.
            spannable = "$spannable #${vselected.versiculo} ${vselected.texto}"
        }

        return spannable
    }


    private fun clearVersiculos(){
        // Hiding the sheet fires the callback that shows the bottom navigation again.
        bottomSheetBehaviorVersiculo.state = STATE_HIDDEN
        viewModel.restartCapitulo()
        initCapitulo()
    }

    private fun mostrarToolbars(){
        // The !! operators require the fragment to be attached and the activity to contain
        // nav_view. The navigation may have been hidden while the sheet was expanded.
        val navView: BottomNavigationView? = activity!!.findViewById(R.id.nav_view)
        navView!!.visibility = View.VISIBLE

        val supportActionBar = (activity as AppCompatActivity?)!!.supportActionBar
        if (supportActionBar != null) {
            if(!supportActionBar.isShowing)
                supportActionBar.show()
        }
    }

    private fun setFabs(){
        // Scrolls back to the top of the current chapter without rebuilding its text.
        requireView().findViewById<FloatingActionButton>(R.id.fab_init_cap).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                viewModel.startPositionY = 0
                initNavegacion()
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.fab_prev_cap).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty string means there is no adjacent chapter in that direction. The fab is
                // also hidden in that case by initNavegacion.
                if(viewModel.prevCapitulo != ""){
                    // The new book and chapter are written to Globals before restartTop resets the
                    // view model.
                    Globals.libroSelected = viewModel.prevLibro
                    Globals.capituloSelected = viewModel.prevCapitulo

                    restartTop()
                }
            }

        })

        requireView().findViewById<FloatingActionButton>(R.id.fab_next_cap).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(viewModel.nextCapitulo != ""){
                    Globals.libroSelected = viewModel.nextLibro
                    Globals.capituloSelected = viewModel.nextCapitulo

                    restartTop()
                }
            }

        })
    }

    /**
     * restartCapitulo runs first so that initNavegacion reads the new prev/next values.
     * startPositionY is zeroed before the scroll so the new chapter opens at its top. initCapitulo
     * may set startPositionY again afterwards, but only after that scroll.
     */
    private fun restartTop(){
        viewModel.restartCapitulo()
        viewModel.startPositionY = 0
        initNavegacion()
        initCapitulo()
    }

    private fun setScrollView(view: View){
        view.findViewById<NestedScrollView>(R.id.scroll_versiculos).setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            val fab = this.view?.findViewById<FloatingActionButton>(R.id.fab_init_cap)

            // Scrolling down, or reaching the very top, hides the back-to-top fab. Scrolling up
            // shows it, and an unchanged non-zero position leaves it as it is.
            if ((scrollY > oldScrollY) || (scrollY == 0)) {
                fab?.hide()
            } else if (scrollY < oldScrollY) {
                fab?.show()
            }
        }
    }

    private fun initCapitulo(){

        // Styling spans are gathered here and applied only after every verse has its clickable
        // span.
        data class SpanInfo(val what: Any, val start: Int, val end: Int, val flags: Int)

        val tvLibroCapitulo = requireView().findViewById<TextView>(R.id.tv_capitulo)
        // The same book-and-chapter label is shown in the header and, once it exists, on the menu
        // button.
        tvLibroCapitulo.text = viewModel.libroCapitulo

        if(::button.isInitialized){
            button.text = viewModel.libroCapitulo
        }

        val spannable = SpannableString(viewModel.versiculosUnidos)

        val formats = ArrayList<SpanInfo>()

        //Aplicamos tamaño de texto global a los versículos
        if(Globals.textSize > 0.0f) {
            requireView().findViewById<TextView>(R.id.tv_versiculos).setTextSize(TypedValue.COMPLEX_UNIT_SP, Globals.textSize)
        }

        // The number of each verse is assumed to sit at its startPosition. For verse "12" at
        // offset 100, characters 100 to 102 get the color, 75 % size and superscript.
        val color = Color.rgb(204, 204,0)
        viewModel.versiculosObtenidos.forEach { versiculo ->
            formats.add(SpanInfo(ForegroundColorSpan(color), versiculo.startPosition, versiculo.startPosition + versiculo.versiculo.length, 0))
            formats.add(SpanInfo(RelativeSizeSpan(0.75f), versiculo.startPosition, versiculo.startPosition + versiculo.versiculo.length, 0))
            formats.add(SpanInfo(SuperscriptSpan(), versiculo.startPosition, versiculo.startPosition + versiculo.versiculo.length, 0))

            // One clickable span per verse, covering startPosition to endPosition, so a tap
            // anywhere in the verse toggles it.
            spannable.makeLinks(
                Pair(versiculo, View.OnClickListener{
                    // CLICK ON VERSICULO
                    versiculo.selected = !versiculo.selected

                    // Zero is a fully transparent ARGB color, used when the verse has just been
                    // deselected.
                    var colorBG = 0
                    if(versiculo.selected){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            colorBG = requireContext().getColor(R.color.yellowSelected)
                        else
                            colorBG = Color.YELLOW
                    }

                    // true means at least one verse is still selected and the sheet summary has
                    // been rewritten.
                    if(setTvVersiculos()){
                        // Si se ha mostrado el bottom, cambiamos el panel al estado expandido
                        if (bottomSheetBehaviorVersiculo.state != STATE_EXPANDED) {
                            val navView: BottomNavigationView? = activity!!.findViewById(R.id.nav_view)
                            // The bottom navigation is hidden while the sheet is expanded. The
                            // sheet callback shows it again when the state becomes hidden.
                            navView!!.visibility = View.GONE
                            bottomSheetBehaviorVersiculo.state = STATE_EXPANDED
                        }

                    }else{
                        // Si se ha deseleccionado todos se pone el Bottom sheet en su estado inicial
                        bottomSheetBehaviorVersiculo.state = STATE_HIDDEN
                    }

                    val tvVersiculos = requireView().findViewById<TextView>(R.id.tv_versiculos)
                    // Copies the current text with its existing spans (links, numbers, earlier
                    // highlights) and adds one background span for this verse.
                    val spanText = SpannableString(tvVersiculos.text)

                    spanText.setSpan(BackgroundColorSpan(colorBG), versiculo.startPosition, versiculo.endPosition, 0)

                    tvVersiculos.setText(spanText, TextView.BufferType.SPANNABLE)

                }))

            // Matches the verse number requested by the caller as text and records its offset for
            // the scroll done by the layout listener.
            if(versiculo.versiculo == viewModel.versiculo){
                viewModel.startPositionY = versiculo.startPosition
            }

        }

        formats.forEach{
            spannable.setSpan(it.what, it.start, it.end, it.flags)
        }

        requireView().findViewById<TextView>(R.id.tv_versiculos).setText(spannable, TextView.BufferType.SPANNABLE)
        // LinkMovementMethod is required for ClickableSpan to receive taps.
        requireView().findViewById<TextView>(R.id.tv_versiculos).movementMethod = LinkMovementMethod.getInstance()

    }

    private fun setBottomSheetBehavior(): BottomSheetBehavior<ConstraintLayout> {
        // Taken from the activity, so the behavior outlives this view, which is why onDestroyView
        // removes the callback.
        val bottomSheet = requireActivity().findViewById<ConstraintLayout>(R.id.bottom_sheet_versiculos)
        val sheetBehavior = BottomSheetBehavior.from(bottomSheet)

        bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    STATE_HIDDEN -> {
                            // Uses activity? so the callback does nothing once the fragment has no
                            // activity.
                            val navView: BottomNavigationView? = activity?.findViewById(R.id.nav_view)
                            if(navView != null){
                                navView.visibility = View.VISIBLE
                            }

                    }
                }
            }


            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
        sheetBehavior.addBottomSheetCallback(bottomSheetCallback)

        return sheetBehavior
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The bottom sheet is the activity's, so each view takes its own callback off it again.
        bottomSheetBehaviorVersiculo.removeBottomSheetCallback(bottomSheetCallback)
    }


    /**
     * Turns the selected flags into 1-based numbers and ranges. Flags T,T,F,T,F give "1-2,4", and
     * T,T,F,T,T give "1-2,4-5". The list is expected to have at least one verse, because
     * versiculos[size] is read unconditionally.
     */
    private fun setTvVersiculos(): Boolean {
        var mostrarBottomSheet = false

        val versiculos = viewModel.versiculosObtenidos

        var versiculoIn = 0
        var versiculoFin = 0
        var texto = ""
        // size is the last index, not the count. The loop stops before it, so versiculos[i + 1] is
        // always in range, and the tail check below handles the last verse.
        val size = versiculos.size-1
        for (i in versiculos.indices) {
            if(i < size ) {
                if (versiculos[i].selected) {
                    // versiculoIn holds the 1-based first verse of an open range, and 0 means no
                    // range is open.
                    if (versiculoIn == 0) versiculoIn = i + 1

                    if (versiculos[i + 1].selected) {
                        // versiculoFin is never reset. A later single verse still prints as one
                        // number because its start then exceeds the old end.
                        versiculoFin = i + 2
                        continue
                    }
                } else {
                    continue
                }

                // A range closes at the first selected verse whose neighbour is not selected.
                if (versiculos[i].selected && !versiculos[i + 1].selected) {
                    if (texto.isNotEmpty()) {
                        texto = "$texto,"
                    }

                    texto += if (versiculoFin > versiculoIn) {
                        "$versiculoIn-$versiculoFin"
                    } else {
                        versiculoIn
                    }
                    versiculoIn = 0
                }
            }
        }

        //Aseguramos que se añade al último, 25/26 o similar
        if (versiculos[size].selected) {
            if (texto.isNotEmpty()) {
                texto = "$texto,"
            }

            // Si sólo está seleccionado el último no hay inicio de rango
            if (versiculoIn == 0) versiculoIn = size + 1

            texto += if (size+1 > versiculoIn) {
                "$versiculoIn-${size+1}"
            } else {
                versiculoIn
            }
        }

        if (texto.isNotEmpty()){
            // The summary is formatted with the book, the chapter and the range text. The share
            // buttons read it back from this TextView.
            requireActivity().findViewById<TextView>(R.id.tv_versiculos_bottom_sheet).text = getString(R.string.versiculos_selected, viewModel.libro, viewModel.capitulo, texto)

            //Sólo expandimos si hay textSpan
            mostrarBottomSheet = true
        }

        return mostrarBottomSheet
    }



    /**
     * Shows each chapter fab only when the view model has an adjacent chapter. Scrolls to
     * startPositionY and hides the back-to-top fab until the user scrolls up.
     */
    private fun initNavegacion(){

        //Inicialización de Navegación por la biblia
        if(view?.findViewById<FloatingActionButton>(R.id.fab_prev_cap) != null){
            if(viewModel.prevCapitulo != ""){
                view?.findViewById<FloatingActionButton>(R.id.fab_prev_cap)?.show()
            }else{
                view?.findViewById<FloatingActionButton>(R.id.fab_prev_cap)?.hide()
            }
        }else{
            view?.findViewById<FloatingActionButton>(R.id.fab_prev_cap)?.hide()
        }

        if(view?.findViewById<FloatingActionButton>(R.id.fab_next_cap) != null){
            if(viewModel.nextCapitulo != ""){
                view?.findViewById<FloatingActionButton>(R.id.fab_next_cap)?.show()
            }else{
                view?.findViewById<FloatingActionButton>(R.id.fab_next_cap)?.hide()
            }
        }else{
            view?.findViewById<FloatingActionButton>(R.id.fab_next_cap)?.hide()
        }

        val goScrollView = requireView().findViewById<NestedScrollView>(R.id.scroll_versiculos)
        // This scroll uses whatever text layout already exists. The scroll to a specific verse
        // after a fresh build is done by the layout listener.
        goScrollView.scrollTo(0,viewModel.startPositionY)

        if(view?.findViewById<FloatingActionButton>(R.id.fab_init_cap) != null){
            view?.findViewById<FloatingActionButton>(R.id.fab_init_cap)?.hide()
        }

    }

    /**
     * Runs every time the menu is prepared. The helpers use findItem before add, so each item is
     * created only once.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setMenuCapitulo(menu)
        setMenuSize(menu)
    }

    private fun setMenuSize(menu: Menu){

        // The Elvis operator adds the item and its listener only when the id is not already in the
        // menu.
        menu.findItem(ID_SIZE_VERSICULO_SUMAR) ?:
        menu.add(Menu.NONE, ID_SIZE_VERSICULO_SUMAR, 2, null).apply {
            setIcon(R.drawable.ic_increase_font)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener{
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    val textView = requireView().findViewById<TextView>(R.id.tv_versiculos)
                    // textSize is in pixels, so dividing by scaledDensity gives sp. At 44 px and
                    // scaledDensity 2 that is 22 sp, times 1.1 gives 24.2 sp, capped at
                    // MAX_TEXT_SIZE.
                    val size = textView.textSize / resources.displayMetrics.scaledDensity * 1.1f
                    val sizeFin = min(size, Globals.MAX_TEXT_SIZE)
                    requireView().findViewById<TextView>(R.id.tv_versiculos).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFin)
                    // Stored globally so that initCapitulo applies the size to later chapters.
                    Globals.textSize = sizeFin

                    return true
                }
            })
        }


        menu.findItem(ID_SIZE_VERSICULO_RESTAR) ?:
        menu.add(Menu.NONE, ID_SIZE_VERSICULO_RESTAR, 2, null).apply {
            setIcon(R.drawable.ic_decrease_font)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener{
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    val textView = requireView().findViewById<TextView>(R.id.tv_versiculos)
                    // The same conversion scaled by 0.9. At 22 sp this gives 19.8 sp, never below
                    // MIN_TEXT_SIZE.
                    val size = textView.textSize / resources.displayMetrics.scaledDensity * 0.9f
                    val sizeFin = max(size, Globals.MIN_TEXT_SIZE)
                    requireView().findViewById<TextView>(R.id.tv_versiculos).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFin)

                    Globals.textSize = sizeFin

                    return true
                }
            })
        }

    }


    private fun setMenuCapitulo(menu: Menu){
        // Al Item del menú se le adjunta un Button como actionView
        menu.findItem(ID_MENU_CAPITULO_GO_TO) ?:
        menu.add(Menu.NONE, ID_MENU_CAPITULO_GO_TO, 1, null).apply {
            // Creating the button here assigns the lateinit field that initCapitulo later updates
            // with the chapter label.
            button = Button(context)
            button.text = viewModel.libroCapitulo
            button.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val bottomSheetFragment = CapituloListDialogFragment.newInstance()
                    // Shown with the child fragment manager, so the chapter list dialog belongs to
                    // this fragment.
                    bottomSheetFragment.show(childFragmentManager, "dialog")
                }

            })

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The two-argument getColor exists from API 23; older versions use the
                // one-argument form.
                button.setBackgroundColor(resources.getColor(R.color.colorPrimary,null))
            }else{
                button.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            }

            button.setTextColor(Color.WHITE)
            // These padding values are raw pixels, not dp.
            button.setPadding(8,0,8,0)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            button.isAllCaps = false

            val layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
            button.layoutParams = layoutParams


            setActionView(button)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
    }

    /**
     * Each pair puts one ClickableSpan over its verse range. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
     * span from growing when text is inserted at either edge.
     */
    private fun SpannableString.makeLinks(vararg links: Pair<Versiculo, View.OnClickListener>) {
        //First set all the spans
        links.forEach { pair ->
            this.setSpan(
                object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        // Not calling super leaves out both the link color and the underline, so
                        // verses look like plain text.
                        ds.isUnderlineText = false
                    }
                    override fun onClick(view: View) {
                        //first clear selection
                        Selection.setSelection((view as TextView).text as Spannable, 0)
                        view.invalidate()

                        pair.second.onClick(view)
                    }
                },
                pair.first.startPosition,
                pair.first.endPosition,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

            )
        }
    }

    /**
     * Menu item ids that findItem uses to avoid adding items twice. They must not clash with other
     * item ids in the same menu.
     */
    companion object {
        const val ID_MENU_CAPITULO_GO_TO = 101
        const val ID_SIZE_VERSICULO_SUMAR = 102
        const val ID_SIZE_VERSICULO_RESTAR = 103
    }

}
