/*
 * Runs the navigation drawer. It builds a profile header from the stored user and loads module
 * rows off the main thread into a RecyclerView adapter. Clicks on rows, the header, the rating
 * block and the sync image are routed to module switching, external links, a profile link or a
 * full sync. Drawer state, scrolling, sync callbacks and app events keep the highlighted row, edge
 * shadows, "new sections" hint, sync widget and header text up to date. The shared state is the
 * items list, the headItem and syncItem component bags and selectedModuleId. The items list is
 * filled only when the coroutine started in init completes, so selection, scroll and new-count
 * lookups find no rows until then.
 */
package com.elberex.view.menu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatisticComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.RatingComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.gone
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.quantityString
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.string
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.core.view.adapters.drawermenu.DrawerMenuAdapter
import com.elberex.core.visible
import com.elberex.modules.ModuleManager
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.screens.android.view.ToolbarController
import com.elberex.view.SyncClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the click listener for the adapter and the views, as the sync and full-sync callback
 * target and as the app event listener, so all outside input ends up in the methods below.
 */
class DrawerMenuController(
    private val view: DrawerLayout,
    private val moduleManager: ModuleManager
) : OnComponentClickListener,
    SyncClickListener,
    FullSyncListener,
    CoroutineScope,
    AppEventListener {

    /**
     * Each read of this property builds a new Job, so every launch(coroutineContext) call runs
     * under its own unrelated parent job on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * The adapter is given this controller as its listener, so row clicks come back through
     * onComponentClick with their own argument string.
     */
    private val adapter = DrawerMenuAdapter(this)
    private val fullSyncService = BaseApp.application.assembly.getInstance(FullSyncService::class.java)
    private val analyticService = BaseApp.application.assembly.getInstance(CoreAnalyticService::class.java)
    /**
     * Indices in this list are used as adapter positions by the scroll listener,
     * checkVisibleNewSections and scrollToLastNewPosition.
     */
    private val items = mutableListOf<ComponentData>()
    private val userStorage = BaseApp.application.assembly.getInstance(UserStorage::class.java)
    private val menuItemProvider = BaseApp.application.assembly.getInstance(MenuItemProvider::class.java)
    private val configurationManager by lazy {
        BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)
    }

    /**
     * The value -1 matches no row unless some row has a parent id of -1, so nothing is highlighted
     * until a module is chosen or set from outside.
     */
    private var selectedModuleId: Int = -1
    /**
     * The one scroller is reused: its targetPosition is set right before each startSmoothScroll.
     */
    private val smoothScroller = object : LinearSmoothScroller(view.context) {}

    private val toolbarController by lazy {
        BaseApp.application.assembly.getInstance(ToolbarController::class.java)
    }
    private val isNewMenuProvider by lazy {
        BaseApp.application.assembly.getInstance(IsNewMenuProvider::class.java)
    }

    /**
     * An empty bag used as a flag holder: the presence of HasStatisticComponent decides whether
     * the sync widget shows, and the bag is the item passed for "sync" clicks.
     */
    private val syncItem = ComponentData { }

    /**
     * Built once from userStorage.user when the controller is created. TypeId 1 keeps it apart
     * from menu rows, which use 3.
     */
    private val headItem = ComponentData {
        val user = userStorage.user
        +TypeIdComponent(1)
        +TypeStringComponent("dashboard")
        +TitleComponent("${user.lastName} ${user.firstName}")
        +IdComponent(user.id)
        +ImageComponent(Image(user.avatar))
        +ImageErrorComponent(R.drawable.ic_avatar_dark)
        // Rating and points are added only for a positive rating, so points are dropped when there
        // is no rating. For example, rating 0 with 50 points adds neither, and the header then
        // hides the rating container.
        user.rating?.takeIf { it > 0 }?.let { rating ->
            +RatingComponent(rating)
            user.points?.let { points ->
                +PointsComponent(points)
            }
        }
    }

    /**
     * These view references are cached in init and stay nullable because any findViewById lookup
     * may find nothing.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var headerItemName: TextView? = null
    private var headerImageView: ElberexImageComponentView? = null
    private var headerItemRating: TextView? = null
    private var headerItemPoints: TextView? = null
    private var headerItemRatingContainer: View? = null
    private var syncWidget: View? = null
    private var syncImage: AppCompatImageView? = null

    private var topShadow: View? = null
    private var bottomShadow: View? = null


    init {
        view.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
                    // The highlight is reapplied as soon as the drawer starts moving, so a
                    // selection made through clicks or setSelectedModuleId is in place before the
                    // menu becomes visible.
                    selectItemInMenu(selectedModuleId)
                }
                super.onDrawerStateChanged(newState)

            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // Sync state is refreshed on each open, and the sync callbacks below then show or
                // hide the widget.
                fullSyncService.refreshUpdateState()
            }
        })
        val newSections = view.findViewById<TextView>(R.id.new_sections)
        newSections.setOnClickListener {
            analyticService.sendDrawerMenuClickNew()
            // Scrolls to the last row that has new content. The hint itself is shown or hidden by
            // the scroll listener.
            scrollToLastNewPosition()
        }
        view.findViewById<RecyclerView>(R.id.menu).apply {
            layoutManager = LinearLayoutManager(this.context)
            // A typed reference is kept for the scroll listener and the visibility and scroll
            // helpers, which need the find*VisibleItemPosition methods.
            this@DrawerMenuController.layoutManager = this.layoutManager as LinearLayoutManager
            adapter = this@DrawerMenuController.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private val ALPHA_100 = 1f

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@DrawerMenuController.layoutManager?.apply {
                        val first = findFirstVisibleItemPosition()
                        val last = findLastVisibleItemPosition()
                        val scrollOffset = recyclerView.computeVerticalScrollOffset()
                        if (first == 0) {
                            // The top shadow fades in with the offset while the first row is still
                            // partly on screen. For example, a 200px row scrolled by 50px gives
                            // alpha 0.25. Once the offset reaches the row height, takeIf fails and
                            // alpha keeps its last value.
                            getChildAt(first)?.takeIf { scrollOffset < it.height }?.apply {
                                topShadow?.alpha = scrollOffset.toFloat() / height
                            }
                        }
                        if (last == items.size - 1) {
                            getChildAt(childCount - 1)?.apply {
                                // The range minus the last row's height is where that row starts,
                                // and the offset plus the list height is the viewport bottom.
                                // Delta is therefore how many pixels of the last row are visible.
                                // For example, a 100px row with 40px showing gives alpha 0.6, and
                                // a fully shown row gives 0.
                                val delta = scrollOffset + recyclerView.height -
                                        (recyclerView.computeVerticalScrollRange() - height)
                                if (delta > 0) {
                                    bottomShadow?.alpha = ALPHA_100 - delta.toFloat() / height
                                }
                            }
                        }
                    }
                    // The hint is re-evaluated on every scroll event, so it disappears once the
                    // last row with new content scrolls into view.
                    if (checkVisibleNewSections()) {
                        newSections.visible()
                    } else {
                        newSections.gone()
                    }
                }
            })
        }

        view.findViewById<FrameLayout>(R.id.header).apply {
            headerItemName = findViewById(R.id.name)
            headerImageView = findViewById<ElberexImageComponentView>(R.id.image)
            // The image and the title are read back from headItem. A missing component sets null
            // on the view.
            headerImageView?.let { image ->
                headItem.data[ImageComponent::class.java]?.let { it as? ImageComponent }.let { value ->
                    image.setImage(value?.image)
                }
            }
            headerItemName?.let {
                headItem.data[TitleComponent::class.java]?.let { it as? TitleComponent }.let { value ->
                    it.text = value?.title
                }
            }
            headerItemRating = findViewById(R.id.rating)
            headerItemPoints = findViewById(R.id.points)

            val rating = headItem.data[RatingComponent::class.java]?.let {
                it as? RatingComponent
            }?.rating

            // The text is formatted even when the rating is null. The view is then made visible
            // and hidden again right after when there is no rating.
            headerItemRating?.let {
                it.text = String.format(
                    string(context, R.string.common_rating_place_text),
                    rating
                )
            }
            headerItemRating?.visible()

            if (rating == null) {
                headerItemRating?.gone()
            }

            // The points text uses a plural resource with the count passed both as quantity and as
            // format argument. With no PointsComponent the view is hidden.
            headItem.data[PointsComponent::class.java]?.let { it as? PointsComponent }?.let { value ->
                val points = value.points
                headerItemPoints?.let {
                    it.text = quantityString(
                        context,
                        R.plurals.common_point_number_text,
                        points,
                        points
                    )
                }
                headerItemPoints?.visible()
            } ?: headerItemPoints?.gone()

            headerItemRatingContainer = findViewById<View>(R.id.rating_container)?.apply {
                setOnClickListener {
                    onComponentClick(headItem, "rating")
                }
            }
            // The container is hidden only when both the rating and the points views are gone.
            if (headerItemRating?.visibility == View.GONE && headerItemPoints?.visibility == View.GONE) {
                headerItemRatingContainer?.gone()
            } else {
                headerItemRatingContainer?.visible()
            }
            this.setOnClickListener {
                // A tap anywhere on the header opens the profile, while a tap on the rating
                // container goes to achievements.
                onComponentClick(headItem, "profile")
            }
        }
        syncWidget = view.findViewById(R.id.sync_widget)
        // the drawer's own: the dashboard shown under it has a sync image too
        syncImage = syncWidget?.findViewById<AppCompatImageView>(R.id.sync_image)?.apply {
            // The click goes through onComponentClick so that it takes the same path as other
            // "sync" clicks. The spin runs 360° over 1.5 seconds.
            setOnClickListener { image ->
                onComponentClick(syncItem, "sync")
                image.animate()
                    .rotationBy(360f)
                    .setDuration(1500)
                    .start()
            }
        }
        topShadow = view.findViewById(R.id.top_shadow)
        bottomShadow = view.findViewById(R.id.bottom_shadow)
        // Rows are fetched on IO and appended on the main thread, so items receives exactly one
        // batch. The toolbar icon is switched to the menu icon, with the new-content flag from
        // isNewMenuProvider, only when the router length is exactly 1 and the toolbar controller
        // supports drawables.
        launch(coroutineContext) {
            items += withContext(Dispatchers.IO) {
                getItems()
            }
            if (moduleManager.router?.length == 1 && toolbarController is ToolbarControllerWithDrawable) {
                (toolbarController as ToolbarControllerWithDrawable).setBackIconToMenu(isNewMenuProvider.existAnyIsNew())
            }
            // The adapter is filled only after items holds the rows, so its positions match the
            // indices used elsewhere.
            adapter.setItems(items)
        }


        view.findViewById<ElberexImageComponentView>(R.id.drawer_background).apply {
            setImage(configurationManager.configuration.sidebarImage)
        }
    }

    /**
     * TypeId 3 is the value that selectItemInMenu filters on, and ParentIdComponent carries the
     * module id used for navigation, selection and new-count updates. Icon and link are optional
     * per module.
     */
    private suspend fun getItems(): List<ComponentData> {
        return menuItemProvider.getModules()
            .map { item ->
                ComponentData {
                    +TypeIdComponent(3)
                    +IdComponent(item.id)
                    +ParentIdComponent(item.moduleId)
                    +TypeStringComponent(item.type)
                    +TitleComponent(item.title)
                    +OrderComponent(item.order)
                    +ImageErrorComponent(item.iconResource)
                    +IsNewCountComponent(item.newCount)
                    +item.icon?.let { icon -> ImageComponent(Image("$icon")) }
                    +item.link?.let { link -> LinkComponent(link) }
                }
            }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // An unknown or null argument falls through and does nothing.
        when (argument) {
            "item" -> {
                // The target module comes from the row's parent id or, failing that, from the
                // configured module for its type string. If neither resolves, the method returns
                // without closing the drawer, even for rows that have a link.
                val id = item.data[ParentIdComponent::class.java]?.let { it as? ParentIdComponent }?.id
                    ?: item.data[TypeStringComponent::class.java].let { it as? TypeStringComponent }.let { value ->
                        value?.type?.let { type ->
                            configurationManager.getSupportModuleConfiguration(type)?.id
                        }
                    } ?: return
                // Link rows open an ACTION_VIEW intent through the view's context cast to Activity
                // and leave selectedModuleId unchanged. Other rows switch module and record the
                // selection. The drawer closes in both cases.
                item.data[LinkComponent::class.java]?.let { it as? LinkComponent }?.let { value ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(value.url))
                    (view.context as Activity).startActivity(intent)
                } ?: run {
                    moduleManager.replaceModule(id, null)
                    selectedModuleId = id
                }
                view.closeDrawers()
            }
            "sync" -> {
                fullSyncService.sync()
            }
            "profile" -> {
                // Builds the dashboard module's INFO profile page and opens it through
                // OpenLinkAction. This branch neither closes the drawer nor changes the selection.
                // If no dashboard module is configured, nothing happens.
                configurationManager.getSupportModuleConfiguration("dashboard")?.id?.also { moduleId ->
                    val profilePage = ProfileFormatter().format(
                        ProfileFormatterArguments(
                            moduleId,
                            ProfilePage.INFO
                        )
                    )
                    BaseApp.application.assembly.getInstance(OpenLinkAction::class.java).open(profilePage)
                }
            }
            "rating" -> {
                // Switches to the achievements module and closes the drawer only if that module is
                // configured.
                configurationManager.getSupportModuleConfiguration(
                    "achievements"
                )?.id?.also { moduleId ->
                    moduleManager.replaceModule(moduleId, null)
                    selectedModuleId = moduleId
                    view.closeDrawers()
                }
            }
        }
    }

    /**
     * Picks the first menu row (type 3) whose parent id equals moduleId. When none matches, for
     * example with -1 or before rows load, the adapter's current selection is left as it is.
     */
    private fun selectItemInMenu(moduleId: Int) {
        val selectedItem = items.firstOrNull {
            val typeId = it.data[TypeIdComponent::class.java]?.let { component ->
                component as? TypeIdComponent
            }?.typeId
            val parentId = it.data[ParentIdComponent::class.java]?.let { component -> component as? ParentIdComponent }?.id
            typeId == 3 && parentId == moduleId
        }
        if (selectedItem != null) {
            adapter.setSelected(selectedItem)
        }
    }

    override fun onSyncNotNeeded() {
        removeSyncItem()
    }

    /**
     * A finished sync shows a notice and hides the widget, while a sync that is not needed hides
     * it silently.
     */
    override fun onSyncFinished() {
        Notifier.notify(view, R.string.common_results_updated_text, Notifier.Length.LONG)
        removeSyncItem()
    }

    /**
     * A failed sync shows the widget so the user can retry from the sync image.
     */
    override fun onSyncFailed() {
        addSyncItem()
    }

    override fun onSyncError() {
        // An error only shows a notice and leaves the widget as it was.
        Notifier.notify(view, R.string.common_no_internet_error_text, Notifier.Length.LONG)
    }

    override fun onSyncClick() {
        fullSyncService.sync()
    }

    private fun addSyncItem() {
        syncItem += HasStatisticComponent
        applyComponentSync()
    }

    private fun removeSyncItem() {
        syncItem -= HasStatisticComponent
        applyComponentSync()
    }

    /**
     * Widget visibility follows the flag alone, so addSyncItem and removeSyncItem must go through
     * here to take effect.
     */
    private fun applyComponentSync() {
        if (syncItem.contains(HasStatisticComponent)) {
            syncWidget?.visible()
        } else {
            syncWidget?.gone()
        }
    }

    /**
     * Finds the row by parent id, fetches its new count on IO and adds a fresh IsNewCountComponent
     * to that row, then asks the adapter to rebind it on the main thread. Nothing happens if the
     * rows are not loaded yet.
     */
    private fun updateNewCount(moduleId: Int) {
        launch(coroutineContext) {
            val item = items.firstOrNull {
                it.data[ParentIdComponent::class.java]?.let { component -> component as? ParentIdComponent }?.id == moduleId
            }
            if (item != null) {
                withContext(Dispatchers.IO) {
                    item += IsNewCountComponent(menuItemProvider.getNewCount(moduleId))
                }
                adapter.notifyItemChanged(item)
            }
        }
    }

    /**
     * The checks are independent ifs, so an event matching several types triggers each handler.
     */
    override fun onEvent(event: AppEvent) {
        if (event is CoreEvents.IsNewChanged) {
            updateNewCount(event.moduleId)
        }
        if (event is CoreEvents.ProfileChanged) {
            onProfileChanged()
        }

        if (event is CoreEvents.UpdateDrawer) {
            onMenuUpdate()
        }
    }

    private fun onMenuUpdate() {
        // This rebinds the existing rows only and does not reload them from menuItemProvider.
        adapter.notifyDataSetChanged()
    }

    private fun onProfileChanged() {
        val user = userStorage.user

        val header = view.findViewById<FrameLayout>(R.id.header)

        // The avatar is updated only when the user has one, so a null avatar keeps the current
        // image.
        user.avatar?.apply {
            headItem += ImageComponent(Image(this))
        }

        headItem += TitleComponent("${user.lastName} ${user.firstName}")

        // As in headItem, rating and points are added only when the rating is positive.
        user.rating?.takeIf { it > 0 }?.let { rating ->
            headItem += RatingComponent(rating)
            user.points?.let { points ->
                headItem += PointsComponent(points)
            }
        }

        headerItemName?.let {
            headItem.data[TitleComponent::class.java]?.let { component -> component as? TitleComponent }.let { value ->
                it.text = value?.title
            }
        }
        headerImageView?.let { image ->
            headItem.data[ImageComponent::class.java]?.let { it as? ImageComponent }.let { value ->
                image.setImage(value?.image)
            }
        }
        val rating = headItem.data[RatingComponent::class.java]?.let {
            it as? RatingComponent
        }?.rating

        headerItemRating?.let {
            it.text = String.format(
                string(header.context, R.string.common_rating_place_text),
                rating
            )
        }

        headerItemRating?.visible()

        headerItemRatingContainer?.visible()

        if (rating == null) {
            headerItemRating?.gone()
        }

        headItem.data[PointsComponent::class.java]?.let { it as? PointsComponent }?.let { value ->
            val points = value.points
            headerItemPoints?.let {
                it.text = quantityString(
                    header.context,
                    R.plurals.common_point_number_text,
                    points,
                    points
                )
            }
            headerItemPoints?.visible()
        } ?: headerItemPoints?.gone()

        // Here the container follows only the rating view, unlike init, which also checks points.
        if (headerItemRating?.visibility == View.GONE) {
            headerItemRatingContainer?.gone()
        } else {
            headerItemRatingContainer?.visible()
        }
    }

    /**
     * Compares the index of the last row with a positive new count against the last visible
     * position. For example, new rows at 2 and 9 with row 6 last visible gives true. With no new
     * rows the index is -1, and -1 > -1 is false for an empty list.
     */
    private fun checkVisibleNewSections(): Boolean {
        val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: return false
        val lastNewItem = items.lastOrNull {
            val count = it.data[IsNewCountComponent::class.java]?.let { component -> component as? IsNewCountComponent }?.count
                ?: 0

            count > 0
        }
        val lastNewPosition = lastNewItem?.let {
            items.indexOf(it)
        } ?: -1
        return lastNewPosition > lastVisiblePosition
    }

    /**
     * Smooth-scrolls to the last row with a positive new count, the same row
     * checkVisibleNewSections tests. With no such row nothing happens.
     */
    private fun scrollToLastNewPosition() {
        val lastNew = items.lastOrNull {
            val count = it.data[IsNewCountComponent::class.java]?.let { component -> component as? IsNewCountComponent }?.count
                ?: 0
            count > 0
        }
        val index = lastNew?.let { items.indexOf(it) } ?: -1
        if (index != -1) {
            smoothScroller.targetPosition = index
            layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Only stores the id. The highlight is applied the next time the drawer starts dragging or
     * settling.
     */
    fun setSelectedModuleId(moduleId: Int) {
        selectedModuleId = moduleId
    }
}
