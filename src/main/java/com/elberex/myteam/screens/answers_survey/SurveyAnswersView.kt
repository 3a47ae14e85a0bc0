/*
 * Survey answers list screen: it binds the toolbar, the floating action button and the exit button
 * to presenter callbacks, passes answer and header data to SurveyAnswersAdapter, and switches
 * between a loading placeholder and the list container. The base class's progress hooks are routed
 * to the placeholder methods, which do nothing while bySwipe is true. Errors are shown as long
 * notifications attached to root.
 */
package com.elberex.myteam.screens.answers_survey

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.gone
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Отображает список ответов
 */
class SurveyAnswersView : 
    ElberexListView<SurveyAnswersPresenter, SurveyAnswersAdapter>() {

    private val actions: FloatingActionButton by bind(R.id.actions)
    private val emptyLayout: LinearLayout by bind(R.id.empty_view)
    private val listItems: RecyclerView by bind(R.id.list)
    private val screenList: View by bind(R.id.screen_list)
    private val listPlaceholder: View by bind(R.id.list_placeholder)
    private val toolbar: ElberexToolbar by bind(R.id.toolbar)
    private val btnExit: ElberexButtonView by bind(R.id.button_exit)
    private val exitBtnContainer: View by bind(R.id.bottom_btn_container)

    override fun getLayoutId() = R.layout.screen_answers_survey_list

    override fun bindView(view: View) {
        super.bindView(view)
        
        // Reassigning the same params object makes the list wrap its content height instead of
        // keeping the height from the layout file.
        recyclerView.layoutParams = recyclerView.layoutParams.apply { 
            height = ViewGroup.LayoutParams.WRAP_CONTENT 
        }

        actions.setOnClickListener { presenter.onFabClick() }
        
        // The toolbar navigation and the bottom exit button call the same presenter method, so
        // either one leaves the screen the same way.
        toolbar.setNavigationOnClickListener {
            presenter.onExitBtnCLick()
        }

        btnExit.setOnClickListener {
            presenter.onExitBtnCLick()
        }
    }

    /**
     * The whole bottom container is hidden, not only the button inside it.
     */
    fun hideExitBtn() {
        exitBtnContainer.gone()
    }

    override fun setTitle(title: String?) {
        super.setTitle(title) 
        // A null title becomes an empty string in the toolbar.
        toolbar.title = (title ?: "")
    }

    /**
     * The adapter gets the presenter so its items can call back into it.
     */
    override fun createAdapter() = SurveyAnswersAdapter(presenter)

    /**
     * Показываем ответы
     */
    fun showAnswers(questions: List<ComponentData>) {
        adapter.showAnswers(questions)
    }

    /**
     * Показываем ошибку
     */
    fun showErrorCode() {
        Notifier.notify(root, R.string.common_internal_server_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Отображаем заголовок
     */
    fun showHeader(headerComponentData: ComponentData) {
        adapter.showHeader(headerComponentData)
    }

    /**
     * Ошибка соединения с интернетом
     */
    fun showConnectionError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Удаляем все данные из экрана
     */
    fun clearView() {
        adapter.clearItems()
    }

    /**
     * Убираем заглушку
     */
    fun hideEmptyView() {
        emptyLayout.visibility = View.GONE
    }

    /**
     * Показываем список
     */
    fun showList() {
        listItems.visibility = View.VISIBLE
    }

    /**
     * Отображаем плейсхолдер
     */
    fun showPlaceholder() {
        // The placeholder replaces the whole screen_list container, not just the RecyclerView, so
        // toolbar-independent content inside it is hidden too.
        if (!bySwipe) {
            listPlaceholder.visibility = View.VISIBLE
            screenList.visibility = View.GONE
        }
    }

    /**
     * Скрываем плейсхолдер
     */
    fun hidePlaceholder() {
        if (!bySwipe) {
            listPlaceholder.visibility = View.GONE
            screenList.visibility = View.VISIBLE
        }
    }

    /**
     * Progress is shown as the placeholder rather than a spinner, so it follows the same bySwipe
     * rule.
     */
    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }

    /**
     * show() and hide() on the FloatingActionButton animate the change instead of switching
     * visibility at once.
     */
    fun showRewardAction() {
        actions.show()
    }

    fun hideRewardAction() {
        actions.hide()
    }

}
