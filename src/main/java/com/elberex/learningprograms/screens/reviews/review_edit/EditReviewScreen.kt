/*
 * Drives a screen where the user rates an item with stars, may add a comment, and sends the review
 * through EditReviewViewModel. onCreate wires every view only when the screen's arguments are
 * EditReviewArguments. The text watcher and the rating listener both feed onMarkOrCommentChanged,
 * which relabels the mark and enables or disables the send button. When an existing review is
 * being edited, the view model is asked for its data. The view model's dataFlow is collected in
 * the lifecycle scope to show errors, remember the loaded mark and navigate after a successful
 * send.
 */
package com.elberex.learningprograms.screens.reviews.review_edit

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexButtonView
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learning_programs.R
import kotlinx.coroutines.launch

class EditReviewScreen : ElberexScreen() {

    private val viewModel: EditReviewViewModel by viewModels()
    /**
     * Resolved at construction from the application assembly, so BaseApp must be set up before
     * this screen is created.
     */
    internal val analyticService =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        // attachToRoot is false, so the container only supplies layout params and the caller
        // attaches the returned view.
        return layoutInflater.inflate(R.layout.screen_edit_rating, container, false)
    }

    private val isTablet: Boolean by lazyInject(IsTablet::class.java)

    override fun onCreate() {
        super.onCreate()
        // These are the baselines for the button's enable check and keep these starting values
        // here. For an existing review, the button therefore turns on only when the rating differs
        // from 1 or the comment text is not empty.
        var markForView = 1f
        var commentForView = ""
        val etReview = root.findViewById<AppCompatEditText>(R.id.review_input)
        val ratingBar = root.findViewById<RatingBar>(R.id.rating_bar)
        val closeButton = root.findViewById<ImageView>(R.id.close_button)
        val markButton = root.findViewById<ElberexButtonView>(R.id.mark_button)
        val whoSeeText = root.findViewById<TextView>(R.id.who_see_text)
        val descriptionText = root.findViewById<TextView>(R.id.description_text)
        val whoSeeContainer = root.findViewById<ConstraintLayout>(R.id.who_see_container)

        val args = arguments
        // When arguments are missing or of another type, all wiring below is skipped and the views
        // stay as inflated.
        if (args is EditReviewArguments) {
            ratingBar.rating = args.rating
            // Hiding the comment field also hides its description and the hint about who sees it,
            // so only the stars remain.
            if (args.isFeedbackAvailable) {
                descriptionText.visible()
                etReview.visible()
                whoSeeContainer.visible()
            } else {
                descriptionText.gone()
                etReview.gone()
                whoSeeContainer.gone()
            }
            etReview.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Gives true when the review is new or the mark or comment differs from its
                    // baseline, and only with at least one star. For example, an existing review
                    // at rating 3 with empty text gives true, while rating 0 always gives false.
                    onMarkOrCommentChanged(
                        ratingBar.rating,
                        etReview.text.toString(),
                        (args.isNewReview || markForView != ratingBar.rating || commentForView != etReview.text.toString()) && ratingBar.rating >= 1f
                    )
                }

                override fun afterTextChanged(s: Editable?) = Unit

            })
            // Uses the same rule as the text watcher; a null bar counts as rating 0, which keeps
            // the button disabled.
            ratingBar.setOnRatingBarChangeListener { bar, rating, _ ->
                onMarkOrCommentChanged(
                    rating,
                    etReview.text.toString(),
                    (args.isNewReview || markForView != bar?.rating || commentForView != etReview.text.toString()) && (bar?.rating ?: 0f) >= 1f
                )
            }

            markButton.setOnClickListener {

                // A null Editable is treated as empty text, and an empty comment picks the
                // rating-only analytics event.
                if ((etReview.text ?: "").isEmpty()) {
                    analyticService.sendTrackRatingSendEvent()
                } else {
                    analyticService.sendTrackRatingSendCommentEvent()
                }

                // toInt truncates, so a rating of 4.5 is sent as 4.
                viewModel.sendReview(
                    args.entityId,
                    args.contentType,
                    ratingBar.rating.toInt(),
                    etReview.text.toString()
                )
            }
            // The hint depends on whether other users can see feedback.
            whoSeeText.text = if (args.isAnotherUserFeedbackAvailable){
                stringProvider.allUsersWillSeeText
            }else{
                stringProvider.onlyAdminWillSeeText
            }

            closeButton.setOnClickListener {
                root.hideKeyboard()
                navigate(Navigation.Back())
            }
            // On tablets a tap anywhere on the root also closes the screen; like the close icon,
            // it hides the keyboard first so the keyboard does not stay open after leaving.
            if (isTablet) {
                root.setOnClickListener {
                    root.hideKeyboard()
                    navigate(Navigation.Back())
                }
            }

            // A new review has nothing to load, so no Success arrives and prevValue stays 0.
            if (!args.isNewReview) {
                viewModel.getReviewData(
                    args.entityId,
                    args.contentType,
                    isAnotherUserFeedbackAvailable = args.isAnotherUserFeedbackAvailable
                )
            }
            // Holds the mark last loaded from the server and is compared with the current rating
            // on send. For a new review it stays 0, so any send with at least one star also fires
            // the edit event.
            var prevValue = 0
            getLifeCycleScope().launch {
                viewModel.dataFlow.collect {
                    when (it) {
                        is EditReviewViewModel.Result.Error -> {
                            // The lambda supplies the connect-to-internet text resource for the
                            // message built from the error.
                            showMessage(
                                CommonMessage.error(it.t) {
                                    Message.Resource(R.string.common_review_connect_to_internet_to_leave_review_text)
                                }
                            )
                        }
                        is EditReviewViewModel.Result.Loading -> {

                        }
                        is EditReviewViewModel.Result.SendSuccess -> {
                            showThankYouToast()
                            if (prevValue != ratingBar.rating.toInt()) {
                                analyticService.sendTrackRatingEditEvent()
                            }
                            // For example, with reviewCount 5 and others' feedback visible, the
                            // review list opens; with reviewCount 4, or with that feedback hidden,
                            // the screen just goes back.
                            if (args.reviewCount >= 5 && args.isAnotherUserFeedbackAvailable) {
                                navigate(
                                    LearningProgramsRouter.toReviewListScreen(
                                        args.entityId,
                                        args.moduleId,
                                        args.contentType,
                                        args.reviewCount,
                                        args.isFinishedEntity,
                                        args.isFeedbackAvailable,
                                        args.isFeedbackCommentAvailable,
                                        args.isAnotherUserFeedbackAvailable
                                    )
                                )
                            } else {
                                navigate(Navigation.Back())
                            }
                        }
                        is EditReviewViewModel.Result.Success -> {
                            prevValue = it.data.mark
                        }
                    }
                }
            }
        }
    }

    fun showThankYouToast() {
        showMessage(Message.Text(context.getString(R.string.common_review_thank_for_review_text)))
    }

    fun onMarkOrCommentChanged(mark: Float, comment: String, isEnableBtn: Boolean) {
        (arguments as? EditReviewArguments)?.let {
            val markText = root.findViewById<TextView>(R.id.mark_text)
            val markButton = root.findViewById<View>(R.id.mark_button)
            markText.text = getMarkLocalizeText(mark)
            markButton.isEnabled = isEnableBtn
        }
    }

    /**
     * Matches use exact float equality, so only whole ratings from 1 to 5 get a label; 0 or a
     * fractional value such as 3.5 yields an empty string.
     */
    private fun getMarkLocalizeText(mark: Float) = when {
        mark == 1f -> stringProvider.reviewTerribleText
        mark == 2f -> stringProvider.reviewBadText
        mark == 3f -> stringProvider.reviewOKText
        mark == 4f -> stringProvider.reviewGoodText
        mark == 5f -> stringProvider.reviewGreatText
        else -> ""
    }

}
