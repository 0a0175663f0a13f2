/*
 * Builds, in code, a RecyclerView grid inside a SwipeRefreshLayout, optionally under a search bar.
 * These sit in a FrameLayout that can hold one loading or error overlay. sectionAdapter maps flat
 * adapter positions to TMIndexPath values and takes every count, view type, view holder and
 * binding from the delegate. The span lookup and the item decoration ask that adapter whether a
 * row is a header or ends its section. Refresh, search text, the search button and reaching either
 * end of the list are passed back to the delegate. setDelegate must come before the view is
 * created, because layout settings are read only then.
 */
package com.velvotec.tmuikit.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvotec.tmuikit.R

/**
 * A sectioned list driven by a TMECollectionDelegate: each section is an optional header (item -1,
 * when enableHeaderView) followed by its items, laid out in spanCount columns with headers across
 * the whole row. It offers pull to refresh, an optional search bar, and loading and error overlays.
 */
open class TMECollectionFragment : Fragment() {
    /**
     * The adapter, decoration and listeners read this live, but spanCount, padding, colors and the
     * search bar are taken from it only in onCreateView.
     */
    private var collectionDelegate: TMECollectionDelegate? = null
    /**
     * Null until onCreateView runs and again after onDestroyView.
     */
    var collectionView: RecyclerView? = null
        private set
    private var refreshLayout: SwipeRefreshLayout? = null
    private var searchEditText: EditText? = null
    private var overlayView: View? = null
    private var containerView: FrameLayout? = null

    fun setDelegate(delegate: TMECollectionDelegate) {
        collectionDelegate = delegate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val delegate = collectionDelegate
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Read once here, so changing enableSearchBar later has no effect until the view is
        // rebuilt.
        if (delegate?.enableSearchBar == true) column.addView(buildSearchBar(context, delegate))
        val recyclerView = RecyclerView(context).apply {
            // With clipToPadding off, items scroll through the padding instead of being cut off at
            // it.
            clipToPadding = false
            setPadding(delegate?.sidePadding ?: 0, delegate?.verticalPadding ?: 0, delegate?.sidePadding ?: 0, delegate?.verticalPadding ?: 0)
            val spanCount = delegate?.spanCount ?: 1
            layoutManager = GridLayoutManager(context, spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Headers span the full row: with spanCount 3, a header takes 3 spans and each
                    // item takes 1.
                    override fun getSpanSize(position: Int): Int = if (sectionAdapter.isHeader(position)) spanCount else 1
                }
            }
            this.adapter = sectionAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position == RecyclerView.NO_POSITION) return
                    val spacing = collectionDelegate ?: return
                    // A row that ends its section gets sectionSpacing below it, and other rows get
                    // lineSpacing. The header of a section with no items counts as its last row,
                    // since -1 equals 0 - 1.
                    outRect.bottom = if (sectionAdapter.isLastOfSection(position)) spacing.sectionSpacing else spacing.lineSpacing
                    if (!sectionAdapter.isHeader(position)) {
                        // Half the spacing on each side gives full itemSpacing between neighbours,
                        // so 10 becomes 5 + 5, with half of it at the outer edges. Headers get no
                        // side insets.
                        outRect.left = spacing.itemSpacing / 2
                        outRect.right = spacing.itemSpacing / 2
                    }
                }
            })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires on every downward scroll event once the list cannot scroll further
                    // down, not just once per arrival, and the same holds at the top.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) collectionDelegate?.onScrollToBottom()
                    if (dy < 0 && !recyclerView.canScrollVertically(-1)) collectionDelegate?.onScrollToTop()
                }
            })
        }
        val refresh = SwipeRefreshLayout(context).apply {
            // Without a delegate, pull to refresh stays enabled.
            isEnabled = delegate?.enableRefresh ?: true
            delegate?.refreshColors?.let { setColorSchemeColors(*it) }
            delegate?.refreshBackgroundColor?.let { setProgressBackgroundColorSchemeColor(it) }
            // After a pull, the spinner keeps turning until setRefreshing(false) is called.
            setOnRefreshListener { collectionDelegate?.onRefreshing() }
            addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Height 0 with weight 1 lets the list take all the height left under the search bar.
        column.addView(refresh, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        collectionView = recyclerView
        refreshLayout = refresh
        return FrameLayout(context).apply {
            delegate?.let { setBackgroundColor(it.backgroundColor) }
            addView(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            containerView = this
        }
    }

    private fun buildSearchBar(context: Context, delegate: TMECollectionDelegate): View {
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // These colors are strings parsed by Color.parseColor, such as "#RRGGBB"; a malformed
            // one throws while the view is being built.
            setBackgroundColor(Color.parseColor(delegate.searchBackgroundColor))
            setPadding(delegate.sidePadding, delegate.verticalPadding, delegate.sidePadding, delegate.verticalPadding)
        }
        val editText = EditText(context).apply {
            hint = delegate.searchPlaceHolderText
            setHintTextColor(Color.parseColor(delegate.searchIconColor))
            setTextColor(Color.WHITE)
            setSingleLine()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Null text is reported as an empty string.
                    collectionDelegate?.onSearchTextChanged(s?.toString() ?: "")
                }
            })
        }
        bar.addView(editText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (delegate.enableSearchBtn) {
            bar.addView(Button(context).apply {
                text = "\uD83D\uDD0D"
                setTextColor(delegate.searchBtnColors.first)
                setBackgroundColor(delegate.searchBtnColors.second)
                setOnClickListener { collectionDelegate?.onSearchBtnClick() }
            })
        }
        // Kept so getSearchBarEditTextView and resignSearchBar can reach it; it stays null when
        // there is no search bar.
        searchEditText = editText
        return bar
    }

    fun getSearchBarEditTextView(): EditText? = searchEditText

    fun resignSearchBar() {
        val editText = searchEditText ?: return
        // Clearing focus alone leaves the keyboard up, so the keyboard is also hidden through the
        // window token.
        editText.clearFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    open fun reloadData() {
        // Every count and row is read again from the delegate; there is no finer update.
        sectionAdapter.notifyDataSetChanged()
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    fun showLoadingView(isLoading: Boolean, image: Drawable?) {
        // A loading view has no text and ignores taps.
        showOverlay(isLoading, image, "", null)
    }

    fun showErrorView(isShow: Boolean, image: Drawable?, text: String, clickBlock: (() -> Unit)? = null) {
        showOverlay(isShow, image, text, clickBlock)
    }

    /** retryEnabled false shows the text alone: tapping it does nothing. */
    fun showErrorView(isShow: Boolean, image: Drawable?, text: String, retryEnabled: Boolean, clickBlock: (() -> Unit)?) {
        showOverlay(isShow, image, text, if (retryEnabled) clickBlock else null)
    }

    // One overlay at a time: loading and error views replace each other.
    private fun showOverlay(isShow: Boolean, image: Drawable?, text: String, retry: (() -> Unit)?) {
        // Before onCreateView or after onDestroyView, this does nothing.
        val root = containerView ?: return
        overlayView?.let { root.removeView(it) }
        overlayView = null
        if (!isShow) return
        val overlay = layoutInflater.inflate(R.layout.view_info_tm, root, false).apply {
            collectionDelegate?.let { setBackgroundColor(it.backgroundColor) }
            findViewById<ImageView>(R.id.infoImageView)?.setImageDrawable(image)
            findViewById<TextView>(R.id.infoTextView)?.text = text
            // Clickable so taps land on the overlay and not on the list beneath it, even when
            // there is no retry.
            isClickable = true
            setOnClickListener {
                if (retry != null) {
                    // The overlay is removed before retry runs, so retry may show a new loading or
                    // error view.
                    showOverlay(false, null, "", null)
                    retry()
                }
            }
        }
        root.addView(overlay)
        overlayView = overlay
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view references lets the old view hierarchy go while the fragment lives on;
        // the delegate is kept.
        collectionView = null
        refreshLayout = null
        searchEditText = null
        overlayView = null
        containerView = null
    }

    private val sectionAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // The flat positions of each section's rows, header first when there is one.
        private fun indexPath(position: Int): TMIndexPath {
            // Without a delegate, every position maps to (0, 0).
            val delegate = collectionDelegate ?: return TMIndexPath(0, 0)
            var start = 0
            val header = if (delegate.enableHeaderView) 1 else 0
            for (section in 0 until delegate.numberOfSection()) {
                val size = header + delegate.itemCount(section)
                // With headers on and sections of 2 and 3 items, the section sizes are 3 and 4.
                // Position 3 is then section 1's header (item -1), and position 5 is section 1,
                // item 1.
                if (position < start + size) return TMIndexPath(section, position - start - header)
                start += size
            }
            // Positions past the last row also map to (0, 0).
            return TMIndexPath(0, 0)
        }

        fun isHeader(position: Int): Boolean = collectionDelegate?.enableHeaderView == true && indexPath(position).item == -1

        fun isLastOfSection(position: Int): Boolean {
            val path = indexPath(position)
            return path.item == (collectionDelegate?.itemCount(path.section) ?: 0) - 1
        }

        override fun getItemCount(): Int {
            val delegate = collectionDelegate ?: return 0
            val header = if (delegate.enableHeaderView) 1 else 0
            // With headers on and sections of 2 and 3 items, this gives 3 + 4 = 7 rows.
            return (0 until delegate.numberOfSection()).sumOf { header + delegate.itemCount(it) }
        }

        // Headers reach the delegate as item -1, so the view type can tell them apart.
        override fun getItemViewType(position: Int): Int = collectionDelegate?.getItemViewType(indexPath(position)) ?: 0

        // Only called when getItemCount is above zero, which needs a delegate.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            collectionDelegate!!.onCreatingViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The delegate gets both the section path and the flat position.
            collectionDelegate?.onBindingViewHolder(holder, indexPath(position), position)
        }
    }
}
