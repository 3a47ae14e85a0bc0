/*
 * Drives a paged verification form. A ScrollDownPagination asks VerificationViewModel for pages,
 * and results arriving on dataFlow fill a NewVerificationAdapter and tell the pager whether the
 * page finished or failed. Item clicks open a group picker for dropdown fields, and results
 * returned from that picker or from a removal edit the adapter's items in place. The send button
 * calls viewModel.send; once a success result is flagged as sent, the entered first and last name
 * are stored, the "info" verification screen is removed and navigation moves on. The button stays
 * disabled while any required field is blank.
 */
package com.elberex.authorization.screens.verification

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupScreen
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.module.accesscode.modules.screens.AccessCodeResultScreenArguments
import com.elberex.core.screens.select_screen.RemoveGroupArguments
import com.elberex.core.screens.select_screen.SelectResultArguments
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.string
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.view.ToolbarController
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * The same instance receives both keyboard show/hide events and the adapter's item callbacks.
 */
class VerificationScreen : ElberexScreen(), KeyboardVisibilityEventListener,
    NewVerificationAdapter.OnItemClickListener {

    private val toolbarController =
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    private val isTablet = BaseApp.getApplication().assembly.getNamedInstance(
        Boolean::class.java, IsTablet::class
            .java
    )
    private val networkProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    /**
     * Handle for the keyboard listener, kept so the registration can be undone before registering
     * again.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_verification, container, false)

    private val viewModel: VerificationViewModel by viewModels()
    private val verificationStorage =
        BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val userStorage =
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    override fun onCreate() {
        super.onCreate()
        val progress_bar = root.findViewById<DrawableProgressView>(R.id.progress_bar)
        val send_button = root.findViewById<ElberexButtonView>(R.id.send_btn)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)


        // The adapter reports clicks back to this screen and receives the pager; paging is already
        // built because property initializers run before onCreate.
        val adapter = NewVerificationAdapter(this, paging)
        val args = arguments as? Arguments
        // Without Arguments, the progress bar keeps its layout defaults.
        if (args != null) {
            progress_bar.setMax(args.maxProgress)
            progress_bar.setProgress(args.currentProgress)
        }

        root.isFocusableInTouchMode = true
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        toolbar.setNavigationOnClickListener {
            // The back arrow returns to the "router_screen_login" destination.
            navigate(Navigation.Back("router_screen_login"))
        }
        send_button.setOnClickListener { viewModel.send() }

        toolbarController.setBackIconToClose()
        send_button.setText(context.string(R.string.auth_info_user_next_button))


        // This is the single place where view-model results reach the UI; the pager learns of
        // success or error here, not through the onLoadCallback it hands out.
        lifeCycleScope.launch {
            viewModel.dataFlow.collect {
                when (it) {
                    is VerificationViewModel.Result.Error -> {
                        paging.onLoadPageError()
                        showMessage(CommonMessage.error(it.t))
                    }
                    is VerificationViewModel.Result.Success -> {
                        adapter.setData(it.data)
                        paging.onLoadPageFinished(it.isLastPage)
                        // Only a sent result leaves the screen; a plain page load just refreshes
                        // the list.
                        if (it.isSended) {
                            // Missing name fields fall back to empty strings, so storage always
                            // gets two non-null values.
                            val firstName = it.data.find { it.type == ProfileBean.FIELD_FIRST_NAME }?.input ?: ""
                            val lastName = it.data.find { it.type == ProfileBean.FIELD_LAST_NAME }?.input ?: ""
                            userStorage.setFirstAndLastName(firstName, lastName)
                            verificationStorage.removeScreen("info")
                            navigate(AuthRouter.toAfterLoginScreen())
                        }
                    }
                }
            }
        }
        // Drops any earlier registration so repeated onCreate calls do not stack listeners.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(
            context as Activity,
            this
        )
        // Starts the first load: the pager calls onLoadPage, which forwards the page number to
        // viewModel.request.
        paging.reloadPage()
    }

    override fun onVisibilityChanged(isOpen: Boolean) {
        val send_button = root.findViewById<ElberexButtonView>(R.id.send_btn)
        // On tablets, the send button is hidden while the keyboard is open and shown again when it
        // closes; on other devices the event changes nothing.
        if (isTablet) {
            if (isOpen) {
                send_button.gone()
            } else {
                send_button.visible()
            }
        }
    }

    /**
     * "click" only matters for dropdown items with a categoryId; "update" rechecks whether sending
     * is allowed after an edit.
     */
    override fun onItemClick(item: VerificationModel, action: String) {
        when (action) {
            "click" -> {
                if (item.inputType == "dropdown") {
                    item.categoryId?.let {
                        onGroupDropDownClick(item.description, it, item.dropDownSelectedId)
                    }
                }
            }
            "update" -> {
                invalidateSendDtn()
            }
        }
    }

    private fun onGroupDropDownClick(title: String, parentId: Int, id: Int?) {
        view.hideKeyboard()
        // Anything thrown while navigating is also reported as a network error, so the user always
        // sees a message.
        try {
            if (isOnline) {
                navigate(
                    AuthRouter.toInfoGroupScreen(
                        title,
                        parentId,
                        id
                    )
                )
            } else {
                showMessage(CommonMessage.NoNetworkError())
            }
        } catch (th: Throwable) {
            showMessage(CommonMessage.NoNetworkError())
            th.printStackTrace()
        }
    }

    /**
     * The getter reads the provider on each access, so the check in onGroupDropDownClick reflects
     * the current connection.
     */
    val isOnline: Boolean get() = networkProvider.isConnected

    override fun setResultArguments(arguments: ResultScreenArguments) {
        super.setResultArguments(arguments)
        // An access-code result restarts paging from scratch, then falls through to the other
        // checks.
        if (arguments is AccessCodeResultScreenArguments) {
            paging.reset()
            paging.reloadPage()
        }
        val list = root.findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as NewVerificationAdapter
        val items = adapter.items
        // Each branch finds the item by categoryId; if none matches, indexOfFirst returns -1 and
        // the select and remove results are ignored.
        if (arguments is SelectResultArguments) {
            val index = items.indexOfFirst {
                it.categoryId != null && it.categoryId == arguments.parentId
            }
            if (index == -1) return
            // Selecting a value stores both the chosen id and its display name, then redraws only
            // that row.
            items[index].dropDownSelectedId = arguments.id
            items[index].input = arguments.name
            adapter.notifyItemChanged(index)
            return
        } else if (arguments is RemoveGroupArguments) {
            val index = items.indexOfFirst {
                it.categoryId != null && it.categoryId == arguments.id
            }
            if (index == -1) return
            // Removing a row shifts later positions, hence the full notifyDataSetChanged instead
            // of notifyItemChanged.
            items.removeAt(index)
            adapter.notifyDataSetChanged()
            return
        } else if (arguments is SelectVerificationGroupScreen.ResultArguments) {
            // Unlike the branches above, the index is found before the id is checked; a null id
            // resets the pager and calls onScrollIsDown instead of editing an item.
            val index = items.indexOfFirst {
                it.categoryId != null && it.categoryId == arguments.rootId
            }
            if (arguments.id == null) {
                paging.reset()
                paging.onScrollIsDown()
            } else {
                items[index].dropDownSelectedId = arguments.id
                // A null name is stored as an empty string, which counts as blank for
                // invalidateSendDtn.
                items[index].input = arguments.name ?: ""
                adapter.notifyItemChanged(index)
            }
            return
        }
    }

    /**
     * The onLoadCallback is not used; completion is reported from the dataFlow collector in
     * onCreate.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            viewModel.request(page)
        }
    })

    private fun invalidateSendDtn() {
        val list = root.findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as NewVerificationAdapter
        val items = adapter.items
        val send_button = root.findViewById<ElberexButtonView>(R.id.send_btn)
        // Enabled only if no item has blank input, ignoring items whose formType is "ui" or "btn".
        // For example, a "text" item with input "  " disables the button, while the same input on
        // a "btn" item does not.
        send_button.isEnabled = items.none { (it.input.isBlank() && it.formType != "ui" && it.formType != "btn") }
    }

    /**
     * Values passed to the progress bar's setProgress and setMax in onCreate.
     */
    class Arguments(val currentProgress: Int, val maxProgress: Int) : ScreenArguments
}
