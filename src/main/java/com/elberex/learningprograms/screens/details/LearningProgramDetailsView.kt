/*
 * Shows the learning-program details screen and sends user actions to
 * LearningProgramDetailsPresenter, which drives the screen back through the many show and hide
 * methods. bindView wires the materials list, the download container, the rating bar, two bottom
 * sheets and the toolbar menu. prepareHeader links the app bar's scroll offset to the toolbar's
 * fade, the sliding of its buttons and whether the menu items are enabled. Download state goes to
 * DownloadProgressView, and most dialogs and toasts are handed to providers taken from the
 * application assembly. bindView must run before the lazy menu items are read, because they cache
 * whatever the toolbar menu holds at first access.
 */
package com.elberex.learningprograms.screens.details

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.bind
import com.elberex.core.gone
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.toHtml
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.dialogs.ConnectionStabilityWarningDialog
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.dialogs.TestDialogBuilder
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.FileOpenProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.utils.LearningProgramsDownloadStringProvider
import com.elberex.core.utils.MenuUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.downloadable.Downloadable
import com.elberex.learning_programs.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

/**
 * View class for LearningProgramDetails
 */
class LearningProgramDetailsView : BaseDetailsView<LearningProgramDetailsPresenter>() {

    /**
     * Holds the dialog last shown by showDialog, so the next showDialog or hideNodeCompletedDialog
     * can cancel it; it stays null until the first call.
     */
    private var dialog: Dialog? = null

    /**
     * Captured at the end of bindView; the header offset listener uses safe calls, so until then
     * it leaves the alpha and enabled state of these items alone.
     */
    private var favoriteItem: MenuItem? = null
    private var shareItem: MenuItem? = null

    private val recyclerView by bind<RecyclerView>(R.id.list)

    private val programProgressBar by bind<ProgressBar>(R.id.progress_program_learning)

    private val pointsLabel by bind<TextView>(R.id.points)

    private val percentLabel by bind<TextView>(R.id.percent)

    private val descriptionPercentLabel by bind<TextView>(R.id.description_percent)

    private val successBadge by bind<SuccessIndicatorComponentView>(R.id.success_indicator)

    private val downloadContainer by bind<View>(R.id.download_container)

    private val downloadProgressView by bind<DownloadProgressView>(R.id.download_progress)

    private val ratingBar by bind<RatingBar>(R.id.rating_bar)
    /**
     * Looked up lazily from root instead of bound, then cast to CardView in bindView to get its
     * BottomSheetBehavior; the cast throws if the layout uses another view type here.
     */
    private val ratingBarContainer by lazy { root.findViewById<View>(R.id.rating_bar_container) }
    /**
     * Set in bindView and null before it, which is why the show and hide helpers reach it through
     * safe calls.
     */
    private var ratingSheetBehavior: BottomSheetBehavior<CardView>? = null

    private val likeUsContainer by lazy { root.findViewById<View>(R.id.like_us_container) }
    private var likeUsSheetBehavior: BottomSheetBehavior<CardView>? = null
    private val likeUsTitle by lazy { root.findViewById<TextView>(R.id.rateAppTitle) }
    private val likeUsPositiveBtn by lazy { root.findViewById<ElberexButtonView>(R.id.btn_position) }
    private val likeUsNegativeBtn by lazy { root.findViewById<ElberexButtonView>(R.id.btn_negative) }

    /**
     * Built on first use with the presenter as its listener, so the presenter must already exist
     * when bindView attaches the adapter to the list.
     */
    private val adapter by lazy { LearningProgramMaterialsAdapter(presenter) }

    /**
     * Each lazy value caches the result of findItem at first access, so these must not be read
     * before bindView inflates R.menu.menu_share_favorite into the toolbar.
     */
    private val menuFavoriteItem by lazy { root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(R.id.favorite) }
    private val menuShareLinkItem by lazy { root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(R.id.share) }

    private val appBar by bind<AppBarLayout>(R.id.appBar)

    private val toolbar by bind<ElberexToolbar>(R.id.toolbar)
    private val toolbarNavigationContainer by bind<View>(R.id.ic_back_container)
    private val toolbarFavoriteContainer by bind<View>(R.id.ic_favorite_container)
    private val toolbarShareContainer by bind<View>(R.id.share_container)
    private val separatorCollapsed by bind<View>(R.id.separator_collapsed)
    /**
     * Toolbar height read when prepareHeader runs; it is subtracted from the app bar's scroll
     * range, so the collapse fraction reaches 1 before the bar is fully scrolled away.
     */
    private var collapsedHeight: Int = 0

    private val titleView by bind<TextView>(R.id.title)
    private val takeToDate by bind<StatusTextView>(R.id.take_to_date)
    private val moreAbout by bind<TextView>(R.id.more_about)
    private val flags by bind<LinearLayout>(R.id.flags)
    private val imageView by bind<ElberexImageComponentView>(R.id.image)
    private val isOffline by bind<AppCompatImageView>(R.id.is_offline)
    private val isNecessarity by bind<AppCompatImageView>(R.id.is_necessarity)
    private val favoriteLp by bind<ImageView>(R.id.favorite_lp)

    private val commentsView by bind<View>(R.id.comment_container)
    private val commentsBadge by bind<StatusTextView>(R.id.comment_badge)

    /**
     * These services are resolved from the application assembly when the view object is built, not
     * when bindView runs.
     */
    private val hapticsService = BaseApp.application.assembly.getInstance<HapticsService>()
    private val materialDownloadDialogProvider =
        BaseApp.application.assembly.getInstance<MaterialDownloadDialogProvider>()
    private val materialDownloadToastProvider =
        BaseApp.application.assembly.getInstance<MaterialDownloadToastProvider>()
    private val networkDialogWrapper = BaseApp.application.assembly.getInstance<NetworkDialogWrapper>()
    private val fileOpenProvider = BaseApp.application.assembly.getInstance<FileOpenProvider>()

    private var isTextFit = false

    override fun getLayoutId(): Int = R.layout.screen_detalization

    override fun getPlaceHolderLayoutId(): Int = R.layout.skeleton_program_details

    /**
     * Each lambda only expands its sheet; the delayed posts in showRatingBar, showLikeUsDialog and
     * showLikeUsNegativeDialog invoke them.
     */
    private val showRatingBarRunnable: () -> Unit = { ratingSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED }
    private val showLikeUsRunnable: () -> Unit = { likeUsSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED }

    /**
     * Order matters here: the header listener comes first, then the list and the sheets, then the
     * menu is inflated before the lazy menu items are forced and before favoriteItem and shareItem
     * are captured.
     */
    override fun bindView(view: View) {
        prepareHeader(view)
        with(recyclerView) {
            adapter = this@LearningProgramDetailsView.adapter
            layoutManager = LinearLayoutManager(this@LearningProgramDetailsView.context)
            // With no item animator, the rows updated by setItems and by the notifyDataSetChanged
            // in onConfigurationChanged change without animation.
            itemAnimator = null
        }

        downloadContainer.setOnClickListener { presenter.onDownloadClick() }

        // Only positive ratings reach the presenter, so the reset to 0 in showRatingBar does not
        // report a rating.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating > 0) presenter.onRatingChanged(rating)
        }
        // Both sheets are hideable, skip the collapsed state and start hidden, so they only move
        // between hidden and expanded.
        ratingSheetBehavior = BottomSheetBehavior.from(ratingBarContainer as CardView).apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        likeUsSheetBehavior = BottomSheetBehavior.from(likeUsContainer as CardView).apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        downloadProgressView.setStringProvider(LearningProgramsDownloadStringProvider(context))

        // The menu must be inflated before the next lines force menuFavoriteItem and
        // menuShareLinkItem, or those lazy values would cache a missing item.
        root.findViewById<ElberexToolbar>(R.id.toolbar).inflateMenu(R.menu.menu_share_favorite)
        menuFavoriteItem.setOnMenuItemClickListener {
            // Haptic feedback fires only for this menu item; the header favorite container set up
            // in prepareHeader calls the presenter without it.
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
            true
        }
        menuShareLinkItem.setOnMenuItemClickListener {
            presenter.onShareClick()
            true
        }
        commentsView.setOnClickListener { presenter.onCommentsClick() }

        val toolbar = view.findViewById<ElberexToolbar>(R.id.toolbar)
        favoriteItem = toolbar.menu.findItem(R.id.favorite)
        shareItem = toolbar.menu.findItem(R.id.share)
    }

    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        val toolbarMenu = root.findViewById<ElberexToolbar>(R.id.toolbar).menu
        // Runs after the base preparation so the color and the navigation icon tint are applied on
        // top of whatever super.prepareMenu set.
        MenuUtils.customizeMenuItemsColor(toolbarMenu, context)
        root.findViewById<ElberexToolbar>(R.id.toolbar).navigationIcon?.tint(context, R.color.navBarElement)
    }

    /**
     * Like the other material dialog helpers below, it hands root, the material title and the
     * presenter to the shared MaterialDownloadDialogProvider, which builds the dialog.
     */
    fun showOnDownloadingClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(root, materialTitle, presenter)
    }

    fun showOnPauseClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(root, materialTitle, presenter)
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(root, presenter)
    }

    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(root, title, downloadable, presenter)
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(root, materialTitle, presenter)
    }

    fun showCellularDownloadingDialog(downloadable: Downloadable) {
        materialDownloadDialogProvider.showCellularDownloadingDialog(root, downloadable, presenter)
    }

    /**
     * Builds the hint for the test dialog from the full alert string. Its first part1-length
     * characters are colored with R.color.wrong, and the last occurrence of part2 is colored too.
     * For example, with part1 of length 12 and part2 of length 8 found at index 40, characters 0
     * to 11 and 40 to 47 become colored.
     */
    private fun showHintNotHide(): SpannableString {
        val alertText = context.resources.getString(R.string.learn_fin_test_no_interr_alert_text)
        val selectionPart2 = context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part2)
        val testInfo = SpannableString(context.resources.getString(R.string.learn_fin_test_no_interr_alert_text))
        testInfo.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.wrong)),
            0,
            context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part1).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // lastIndexOf returns -1 when part2 is absent, and the > 0 check skips that case; it also
        // skips a match at index 0, where the part1 span already starts.
        val part2Position = alertText.lastIndexOf(selectionPart2)
        if (part2Position > 0) {
            testInfo.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.wrong)),
                part2Position,
                part2Position + selectionPart2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return testInfo
    }

    /**
     * Each nullable argument configures its section only when it is non-null, and proof info needs
     * both userId and date. The start button calls onMaterialTestStartClick with id and
     * materialName; the details button calls onMaterialTestDetailsClick with id and true.
     */
    fun showTestDialog(
        id: Int,
        title: String?,
        description: String?,
        threshold: String?,
        startText: String?,
        detailsText: String?,
        userId: String?,
        date: String?,
        showHint: Boolean,
        showSync: Boolean,
        materialName: String?,
        attempts: Int?,
        isContainsUpload: Boolean = false
    ) {
        val builder = TestDialogBuilder(context)

        if (userId != null && date != null) {
            builder.showProofInfo()
            builder.setUserID(userId)
            builder.setDateEndTest(date)
        }
        if (title != null) builder.setTitle(title)
        if (description != null) builder.setDescription(description)
        if (threshold != null) builder.setThresholdPassage(threshold)
        if (isContainsUpload) builder.setFilesWarning()
        if (startText != null) builder.setButtonStart(startText) { presenter.onMaterialTestStartClick(id, materialName) }
        if (detailsText != null) builder.setButtonDetails(detailsText) { presenter.onMaterialTestDetailsClick(id, true) }
        if (showHint) builder.setHint(showHintNotHide())
        if (showSync) builder.showNecessaritySyncStatistic()
        if (attempts != null) builder.showAttempts(attempts)

        // create() may return null here, and then no dialog is shown.
        builder.create()?.show()
    }

    fun showNoInternetMaterialsNotDownloadDialog() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_no_internet_error_title_text)
            .setMessage(R.string.common_no_internet_connect_to_download_error_hint_text).setPositiveButton(
                string(context, R.string.common_tip_its_clear_button)
            ) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    fun showMaterialUnavailableDialog() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.lj_this_material_is_not_available_yet_alert_title_text)
            .setMessage(R.string.lj_this_material_is_not_available_yet_alert_hint_text)
            .setNegativeButton(string(context, R.string.common_close_button)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    fun showTestOnChecking() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_test_results_under_check_text)
            .setMessage(R.string.common_test_results_under_check_hint_text)
            .setNegativeButton(string(context, R.string.common_close_button)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    /**
     * The positive label is the download text, then ", ", then the size formatted by
     * FileSizeUtils. Pressing it dismisses the dialog and starts the same presenter flow as the
     * header download container.
     */
    fun showNeedDownloadMaterialsDialog(size: Long) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.lj_download_journey_to_access_scorm_alert_text)
            .setPositiveButton(
                string(
                    context,
                    R.string.common_download_button_text
                ) + ", " + FileSizeUtils.readableFileSize(size)
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                presenter.onDownloadClick()
            }
            .setNegativeButton(string(context, R.string.common_close_button)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    /**
     * Makes the same provider call as showOnDownloadingClickDialog.
     */
    fun showWaitDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(root, materialTitle, presenter)
    }

    /**
     * function, reservedSize and isContainsUploading go to the provider unchanged; this view never
     * calls function itself.
     */
    fun showQualityDialog(downloadable: QualityDownloadable, reservedSize: Long, isContainsUploading: Boolean, function: (quality: Int, size: String) -> Unit) {
        materialDownloadDialogProvider.showQualityDialog(
            root, downloadable, presenter, function, reservedSize, isContainsUploading
        )
    }

    fun showDownloadDialog(downloadable: QualityDownloadable, reservedSize: Long, isContainsUploading: Boolean) {
        materialDownloadDialogProvider.showDownloadDialog(
            root, downloadable, presenter, reservedSize, isContainsUploading
        )
    }

    fun showDeleteDownloadToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    fun showNeedUpdateDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(root, presenter)
    }

    fun showAddedToDownloadsToast() {
        materialDownloadToastProvider.showAddedToDownloadsToast(root)
    }

    fun showAddedInDownloadQueueToast() {
        materialDownloadToastProvider.showAddedToDownloadsQueueToast(root)
    }

    fun showHasContentDialog() {
        // The message is parsed from HTML with toHtml, while the title is set as plain text.
        val dialogView = View.inflate(context, R.layout.dialog_has_content, null)
        dialogView.findViewById<TextView>(R.id.message).text =
            context.getString(R.string.common_test_images_alert_text).toHtml()
        dialogView.findViewById<TextView>(R.id.title).text =
            context.getString(R.string.tests_test_imgs_in_test_alert_text)

        MaterialAlertDialogBuilder(context).run {
            setView(dialogView)
            setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
            // Because the dialog is not cancelable, back presses and taps outside do not close it;
            // only the OK button does.
            setCancelable(false)
            show()
        }
    }

    fun setData(list: List<ComponentData>) {
        adapter.setItems(list)
    }

    /**
     * Collapses the app bar and smooth-scrolls past the target by half the visible span. For
     * example, with first fully visible at 2 and last fully visible at 7, last becomes 6; for
     * position 10 the list scrolls toward 10 + (6 - 2) / 2 = 12, using integer division.
     */
    fun scrollToMaterial(position: Int, toLastVisible: Boolean) {
        val currentPosition = recyclerView.layoutManager as LinearLayoutManager
        val first = currentPosition.findFirstCompletelyVisibleItemPosition()
        val last = currentPosition.findLastCompletelyVisibleItemPosition() - 1

        // When toLastVisible is true, it scrolls only if the adjusted last index lies between 1
        // and position - 1, so a target already on screen stays put. When it is false, it always
        // scrolls.
        if (toLastVisible && last in 1 until position) {
            root.findViewById<AppBarLayout>(R.id.appBar)?.setExpanded(false, true)
            recyclerView.smoothScrollToPosition(position + (last - first) / 2)
        } else if (!toLastVisible) {
            root.findViewById<AppBarLayout>(R.id.appBar)?.setExpanded(false, true)
            recyclerView.smoothScrollToPosition(position + (last - first) / 2)
        }
    }

    fun showProgress(currentPercent: Int) {
        programProgressBar.visibility = View.VISIBLE
        programProgressBar.progress = currentPercent
    }

    fun hideProgress() {
        programProgressBar.visibility = View.GONE
    }

    fun showPointsText(text: String) {
        pointsLabel.visibility = View.VISIBLE
        pointsLabel.text = text
    }

    fun hidePointsText() {
        pointsLabel.visibility = View.GONE
    }

    fun showPercent(text: String) {
        percentLabel.visibility = View.VISIBLE
        percentLabel.text = text
    }

    fun hidePercent() {
        percentLabel.visibility = View.GONE
    }

    fun showNeedDownload(size: Long) {
        downloadProgressView.setState(DownloadProgressView.State.NEED_DOWNLOAD, size = size)
    }

    fun showInQueue() {
        downloadProgressView.setState(DownloadProgressView.State.IN_QUEUE)
    }

    fun showErrorNoSpace() {
        downloadProgressView.setState(DownloadProgressView.State.ERROR_NO_SPACE)
    }

    /**
     * A missing connection and a generic download failure both show State.ERROR on the progress
     * view.
     */
    fun showErrorNoInternet() {
        downloadProgressView.setState(DownloadProgressView.State.ERROR)
    }

    fun showNeedUpdate() {
        downloadProgressView.setState(DownloadProgressView.State.UPDATE)
    }

    /**
     * size and progress go straight to the progress view; showDownloaded below fixes progress at
     * 100.
     */
    fun showDownloading(size: Long, progress: Int) {
        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADING, progress, size)
    }

    fun showPausedDownloading(size: Long, progress: Int) {
        downloadProgressView.setState(DownloadProgressView.State.PAUSED, progress, size)
    }

    fun showDownloaded(size: Long) {
        downloadProgressView.setState(DownloadProgressView.State.DOWNLOADED, 100, size)
    }

    fun showDownloadError() {
        downloadProgressView.setState(DownloadProgressView.State.ERROR)
    }

    fun showSuccessIndicator() {
        successBadge.visibility = View.VISIBLE
        successBadge.setSuccess()
    }

    fun showFailureIndicator() {
        successBadge.visibility = View.VISIBLE
        successBadge.setFailure()
    }

    fun hideIndicator() {
        successBadge.visibility = View.GONE
    }

    fun showDescriptionPercent(description: String) {
        descriptionPercentLabel.visibility = View.VISIBLE
        descriptionPercentLabel.text = description
    }

    fun hideDescriptionPercent() {
        descriptionPercentLabel.visibility = View.GONE
    }

    fun showDownloadButton() {
        downloadContainer.visibility = View.VISIBLE
    }

    fun hideDownloadButton() {
        downloadContainer.visibility = View.GONE
    }

    /**
     * Attaches one offset listener to the app bar and sets the header click handlers. The listener
     * turns the scroll offset into a collapse fraction a, fades and shifts the toolbar buttons by
     * it, and enables the menu items only once a reaches 1.
     */
    fun prepareHeader(view: View) {
        this.collapsedHeight = toolbar.height

        val smallMagrin = dpToPx(8.toFloat())
        // Last fraction handled, captured by the listener so repeated callbacks with the same
        // offset return early.
        var prevA = -1f

        // Fades the toolbar in and slides its buttons as the header collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.totalScrollRange
            // For example, with a scroll range of 400 and collapsedHeight of 100, an offset of
            // -150 gives a = 150 / 300 = 0.5. At that point the toolbar is fully opaque, the back
            // container has moved left by half the margin, and share has moved right by one full
            // margin.
            val a = (Math.abs(verticalOffset)).toFloat() / (appBarLayout.totalScrollRange - collapsedHeight)
            if (prevA == a) return@OnOffsetChangedListener

            prevA = a

            // With a scroll range of 0 the header cannot collapse, so the toolbar's alpha and
            // translations are left as they are.
            if (totalScrollRange > 0) {
                // The alpha is doubled and capped at 1, so the toolbar is fully shown halfway
                // through the collapse.
                toolbar.alpha = Math.min(1f, a * 2)
                toolbarNavigationContainer.translationX = -smallMagrin * a
                toolbarFavoriteContainer.translationX = smallMagrin.toFloat() * a
                toolbarShareContainer.translationX = smallMagrin.toFloat() * 2f * a
            }

            // Only a fully collapsed header, with a of 1 or more, shows the separator and makes
            // the favorite and share menu items visible and clickable; any smaller fraction hides
            // them and disables clicks.
            if (a >= 1) {
                separatorCollapsed.visibility = View.VISIBLE
                favoriteItem?.icon?.alpha = 255
                favoriteItem?.isEnabled = true
                shareItem?.icon?.alpha = 255
                shareItem?.isEnabled = true
            } else {
                separatorCollapsed.visibility = View.GONE
                favoriteItem?.icon?.alpha = 0
                favoriteItem?.isEnabled = false
                shareItem?.icon?.alpha = 0
                shareItem?.isEnabled = false
            }
        })
        toolbar.setNavigationOnClickListener { presenter.back() }

        // The header containers call the same presenter methods as the toolbar menu items, so
        // favorite and share work whether the header is expanded or collapsed.
        toolbarFavoriteContainer.setOnClickListener { presenter.onFavoriteClick() }

        toolbarShareContainer.setOnClickListener { presenter.onShareClick() }
    }

    /**
     * Writes the title into both the header text and the toolbar, through the setTitle override
     * below.
     */
    fun setTitleHeader(title: String) {
        titleView.text = title
        setTitle(title)
    }

    override fun setTitle(title: String) {
        toolbar.title = title
    }

    /**
     * The text is set before the status and before the view is made visible, so the badge appears
     * already styled.
     */
    fun showTakeTo(textToDate: CharSequence, status: StatusMaterial) {
        this.takeToDate.text = textToDate
        this.takeToDate.setStatus(status)
        visible(takeToDate)
    }

    fun hideTakeTo() {
        gone(takeToDate)
    }

    /**
     * The click listener exists only while the link is visible; hideMoreAbout clears it again.
     */
    fun showMoreAbout() {
        moreAbout.visibility = View.VISIBLE
        moreAbout.setOnClickListener { presenter.showAllDescription() }
    }

    fun hideMoreAbout() {
        moreAbout.visibility = View.GONE
        moreAbout.setOnClickListener(null)
    }

    fun showNecessarity() {
        isNecessarity.visibility = View.VISIBLE
    }

    fun hideNecessarity() {
        isNecessarity.visibility = View.GONE
    }

    fun showOffline() {
        isOffline.visibility = View.VISIBLE
    }

    fun hideOffline() {
        isOffline.visibility = View.GONE
    }

    fun showFlags() {
        flags.visibility = View.VISIBLE
    }

    fun hideFlags() {
        flags.visibility = View.GONE
    }

    fun setImage(image: Image, error: Int) {
        imageView.setImage(image)
    }

    override fun hidePlaceHolder() {
    }

    fun hideContent() {
        // Hides the whole app bar, which holds the header, the progress and the download controls.
        appBar.visibility = View.GONE
    }

    fun showContent() {
        appBar.visibility = View.VISIBLE
    }

    fun showNetworkDialog(function: () -> Unit) {
        // The callback ignores its two arguments, so function runs every time the wrapper invokes
        // it.
        networkDialogWrapper.showNetworkDialog(context, R.string.common_3g_video_charge_limit_alert_text) { _, _ ->
            function()
        }
    }

    fun showRatingBar() {
        // Resetting to 0 clears the previous choice without notifying the presenter, because the
        // change listener ignores ratings of 0 or less.
        ratingBar.rating = 0f
        ratingBarContainer.removeCallbacks { showRatingBarRunnable.invoke() }
        // The sheet is expanded 300 ms later, through showRatingBarRunnable, and not straight
        // away.
        ratingBarContainer.postDelayed({ showRatingBarRunnable.invoke() }, 300)
    }

    fun hideRatingBar() {
        // Returns early when the sheet is already hidden, so repeated calls do nothing.
        if (ratingSheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN) {
            ratingBarContainer.removeCallbacks { showRatingBarRunnable.invoke() }
            ratingSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Both like-us variants share one sheet and one pair of buttons, so the texts and click
     * handlers set last are the ones shown when the delayed expand runs.
     */
    fun showLikeUsDialog() {
        setDataForLikeUsDialog()
        likeUsContainer.removeCallbacks { showLikeUsRunnable.invoke() }
        likeUsContainer.postDelayed({ showLikeUsRunnable.invoke() }, 300)
    }

    fun showLikeUsNegativeDialog() {
        setDataForLikeUsNegativeDialog()
        likeUsContainer.removeCallbacks { showLikeUsRunnable.invoke() }
        likeUsContainer.postDelayed({ showLikeUsRunnable.invoke() }, 300)
    }

    fun hideLikeUsDialog() {
        likeUsContainer.removeCallbacks { showRatingBarRunnable.invoke() }
        likeUsSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun showNoInternetWarning() {
        Notifier.notify(root, R.string.common_review_connect_to_internet_see_reviews_error, Notifier.Length.LONG)
    }

    fun showNetworkError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showVideoConferenceRunningWarning() {
        Notifier.notify(root, R.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG)
    }

    fun showNetworkStabilityWarning(function: () -> Unit) {
        // A positive answer runs function and a negative one starts the presenter's download flow;
        // any other button value is ignored.
        ConnectionStabilityWarningDialog.invoke(context) { which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> function.invoke()
                DialogInterface.BUTTON_NEGATIVE -> presenter.onDownloadClick()
            }
        }
    }

    fun showNetworkStabilityWarning(size: Long, function: () -> Unit) {
        // Same routing as the overload above, with size also passed to the warning dialog.
        ConnectionStabilityWarningDialog.invoke(context, size) { which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> function.invoke()
                DialogInterface.BUTTON_NEGATIVE -> presenter.onDownloadClick()
            }
        }
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun showErrorProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(root, presenter)
    }

    fun showErrorNoSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(root, presenter)
    }

    /**
     * The active state tints both the header icon and the menu icon with R.color.favoriteActive.
     * The inactive state below tints only the header icon, gives the menu the untinted drawable
     * and then invalidates the options menu.
     */
    fun setIsFavoriteActive() {
        favoriteLp.setImageDrawable(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
        menuFavoriteItem.setIcon(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        favoriteLp.setImageDrawable(tint(R.drawable.ic_bookmark, R.color.navBarElement))
        menuFavoriteItem.setIcon(R.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Posting delays notifyDataSetChanged until the current message finishes, then rebinds
        // every row for the new configuration.
        root.post {
            adapter.notifyDataSetChanged()
        }
    }

    private fun setDataForLikeUsDialog() {
        // The rate-app prompt is filled in with the app name through String.format.
        likeUsTitle.text = String.format(
            string(context, R.string.common_rate_app_dialogue_text),
            string(context, R.string.app_name)
        )
        likeUsNegativeBtn.text = string(context, R.string.common_no_button)
        likeUsNegativeBtn.setOnClickListener { presenter.onNegativeRateAppClick() }
        likeUsPositiveBtn.text = string(context, R.string.common_yes_button)
        likeUsPositiveBtn.setOnClickListener { presenter.onPositiveRateAppClick() }
    }

    private fun setDataForLikeUsNegativeDialog() {
        likeUsTitle.text = string(context, R.string.common_rate_app_dislike_dialogue_text)
        likeUsNegativeBtn.text = string(context, R.string.common_later_btn_text)
        likeUsNegativeBtn.setOnClickListener { presenter.onNegativeNotLikeAppClick() }
        likeUsPositiveBtn.text = string(context, R.string.common_tell_us_btn_text)
        likeUsPositiveBtn.setOnClickListener { presenter.onPositiveNotLikeAppClick() }
    }

    fun showToastThxForReview(isShowWithRateApp: Boolean) {
        // The snack bar action reopens the like-us prompt only when isShowWithRateApp is true;
        // otherwise the action does nothing.
        root.snackBar(
            context.getString(R.string.common_review_thank_for_review_text), duration = -1, actionFunc = {
                if (isShowWithRateApp) showLikeUsDialog()
            }
        )
    }

    fun showToastChangeAssessments(isShowWithRateApp: Boolean) {
        root.snackBar(
            context.getString(R.string.common_review_review_changed_toast), duration = -1, actionFunc = {
                if (isShowWithRateApp) showLikeUsDialog()
            }
        )
    }

    fun openFile(file: File) {
        fileOpenProvider.openFile(context, file)
    }

    /**
     * Counts up to 99 show with a plus sign, so 5 becomes "+5", while 100 or more shows the
     * common_is_new_99 string; the badge gets the NEW status.
     */
    fun setCommentsNewCount(count: Int) {
        commentsBadge.text =
            if (count > 99) string(context, R.string.common_is_new_99) else "+${count}"
        commentsBadge.setStatus(StatusMaterial.NEW)
        commentsBadge.visibility = View.VISIBLE
    }

    /**
     * Uses the same 99 cutoff without the plus sign and applies the ASSIGNED status, so the badge
     * styling shows whether the count is new.
     */
    fun setCommentsCount(count: Int) {
        commentsBadge.text =
            if (count > 99) string(context, R.string.common_is_new_99) else count.toString()
        commentsBadge.setStatus(StatusMaterial.ASSIGNED)
        commentsBadge.visibility = View.VISIBLE
    }

    fun hideCommentsCount() {
        commentsBadge.visibility = View.GONE
    }

    fun showCommentsButton() {
        commentsView.visibility = View.VISIBLE
    }

    fun hideCommentsButton() {
        commentsView.visibility = View.GONE
    }

    fun showTestOnlineRequired() {
        Notifier.notify(root, R.string.tests_online_only_error_text, Notifier.Length.LONG)
    }

    /**
     * Cancels any dialog this method showed earlier before showing the new one, so at most one
     * such dialog stays open, and keeps the new one for later cancellation.
     */
    fun showDialog(dialog: com.elberex.common_utils.notification.Dialog) {
        this.dialog?.cancel()
        val newDialog = dialog.create(context)
        newDialog.show()
        this.dialog = newDialog
    }

    fun showOnTestWithFilesDialog() {
    }

    /**
     * Cancels whatever dialog showDialog last stored; the reference is kept afterwards.
     */
    fun hideNodeCompletedDialog() {
        dialog?.cancel()
    }
}
