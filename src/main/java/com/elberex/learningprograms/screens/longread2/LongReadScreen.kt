/*
 * Wires the newer longread reader to LongReadViewModel. onCreate builds a horizontal list that
 * snaps by page, whose LongReadPagesAdapter reports next, progress and image actions. It then
 * collects the view model's state into the loader, error text and pages, and its canGoBack flow
 * into leaving. Back takes two steps: canGoBack() first hands the request to the view model, which
 * later signals through canGoBack, and only then does the screen leave. request(args.id) is called
 * last, after both collectors are launched.
 */
package com.elberex.learningprograms.screens.longread2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.dialogs.LongReadContentDialog
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * A longread material ([Arguments]): its pages side by side, one on screen; "next" (enabled once
 * the page is read to its end) goes on, the last page's "finish" closes it. The contents sheet
 * (the toolbar's menu) jumps to a page open to the user. How far each page is read and the time
 * spent are stored when the screen pauses; files fetched for the reading are removed on back.
 */
class LongReadScreen : ElberexScreen() {
    /** Longread material [id] titled [title], in download state [downloadStatus]. */
    class Arguments(val id: Int, val title: String, val downloadStatus: String) : ScreenArguments

    /**
     * Scoped to this screen, so the state survives as long as the screen does.
     */
    private val viewModel: LongReadViewModel by viewModels()
    /**
     * Throws if the screen was opened with arguments of another type.
     */
    private val args: Arguments get() = arguments as Arguments
    private lateinit var pages: RecyclerView
    private lateinit var adapter: LongReadPagesAdapter
    /**
     * Set only once the view model allows leaving; from then on canGoBack() lets the router close
     * the screen.
     */
    private var leaving = false

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_longread2, container, false)

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val progress = root.findViewById<View>(R.id.progress)
        val error = root.findViewById<TextView>(R.id.error)
        toolbar.title = args.title
        // The first tap only starts the view model's clean-up, because canGoBack() returns false
        // until leaving is set.
        toolbar.setNavigationOnClickListener { if (canGoBack()) router.back() }
        pages = root.findViewById(R.id.pages)
        // pages change by their buttons and the contents only, not by a swipe past an unread page
        pages.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            // scrollToPosition still moves the list, since it jumps to a page instead of dragging.
            override fun canScrollHorizontally(): Boolean = false
        }
        // Keeps exactly one page centred whenever the list settles.
        PagerSnapHelper().attachToRecyclerView(pages)
        // Every adapter action reports the page item, the action and the page position.
        adapter = LongReadPagesAdapter(BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)) { item, action, position ->
            when (action) {
                is LongReadPagesAdapter.Action.NextPage ->
                    if (item.nextPage == null) {
                        // The last page has no nextPage, so its button finishes the material.
                        viewModel.onFinishClick(args.id)
                    } else {
                        // The view model is told of the move before the list jumps to the next
                        // position.
                        viewModel.onNextPageClick(args.id)
                        pages.scrollToPosition(position + 1)
                    }
                is LongReadPagesAdapter.Action.Progress -> viewModel.onPageProgressChanged(args.id, item, action.progress)
                is LongReadPagesAdapter.Action.Image -> (router as BaseRouter).startFullImageScreen(Image(action.url))
            }
        }
        pages.adapter = adapter
        toolbar.inflateMenu(R.menu.menu_longread2)
        toolbar.setOnMenuItemClickListener {
            (viewModel.stateFlow.value as? LongReadViewModel.State.Success)?.let(::showContents)
            true
        }
        // Collected for the screen's lifecycle; every Success replaces the pages and jumps to
        // state.page.
        getLifeCycleScope().launch {
            viewModel.stateFlow.collect { state ->
                progress.visibility = if (state is LongReadViewModel.State.Loading) View.VISIBLE else View.GONE
                // The loader and the error text are each visible only in their own state, so
                // neither stays on screen after Success.
                error.visibility = if (state is LongReadViewModel.State.Error) View.VISIBLE else View.GONE
                if (state is LongReadViewModel.State.Success) {
                    adapter.setItems(state.pages)
                    pages.scrollToPosition(state.page)
                }
            }
        }
        getLifeCycleScope().launch {
            viewModel.canGoBack.collect { canGoBack ->
                if (canGoBack) {
                    // Set before router.back(), so that the canGoBack() check it triggers returns
                    // true.
                    leaving = true
                    router.back()
                }
            }
        }
        // Started after the collectors are launched, so the state it produces reaches them.
        viewModel.request(args.id)
    }

    private fun showContents(state: LongReadViewModel.State.Success) {
        // findFirstVisibleItemPosition gives -1 when no page is laid out, so the dialog opens at
        // page 0.
        val current = (pages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition().coerceAtLeast(0)
        showDialog(LongReadContentDialog(state.title, state.pages, state.canSkip, current) { page ->
            pages.scrollToPosition(page.order)
        })
    }

    /** Back first removes the files fetched for this reading, then leaves. */
    override fun canGoBack(): Boolean {
        // Once leaving is set, back goes through at once.
        if (leaving) return true
        // Otherwise the view model does its work and answers through canGoBack, which calls
        // router.back() again.
        viewModel.onBackPressed()
        return false
    }

    override fun onResume() {
        // The view model is told of each resume and pause with the material id.
        viewModel.onResume(args.id)
    }

    override fun onPause() {
        viewModel.onPause(args.id)
    }
}
