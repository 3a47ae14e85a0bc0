/*
 * On viewCreated it hides the fab, shows progress and asks the interactor for badges on the io
 * scheduler, handling the result on the main thread. The subscription is registered with
 * addDisposable. showRewards assembles one RewardsCategoryScreen per category with that category's
 * badges, gives them to the view as tabs and hides progress. A failure hides progress and shows a
 * connection error instead. The fab appears only after a successful load, and only when canAward
 * holds.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Loads the badges the arguments ask for and shows a tab per category. A manager looking at an
 * employee's badges gets the button that opens the badges to award.
 */
class RewardsInfinityPresenter @Inject constructor() :
    Presenter<BaseRouter, RewardsInfinityAndroidView, RewardsInfinityInteractor, RewardsArguments>() {

    /**
     * For example, userId 5, managerId 3, details 0 and isRating false give true. details 1
     * (already the award list) gives false, and so does a missing userId or managerId 0.
     */
    private val canAward: Boolean
        get() = arguments.userId != null && arguments.managerId > 0 && !arguments.isRating &&
            arguments.details != 1 && arguments.details != 2

    override fun viewCreated() {
        super.viewCreated()
        view.hideFab()
        view.fadeInProgress()
        addDisposable(
            interactor.getRewards(arguments.details, arguments.userId, arguments.isRating, arguments.managerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::showRewards) {
                    view.fadeOutProgress()
                    view.showConnectionError()
                }
        )
    }

    private fun showRewards(rewards: RewardsWithCategoryResponse) {
        val module = screen.module
        val badges = rewards.success.badges
        // With categoryId null, every category passes, because listOf(null, it.id) contains null.
        // With categoryId 4, only the category whose id is 4 becomes a tab.
        view.setScreens(rewards.success.categories.filter { arguments.categoryId in listOf(null, it.id) }.map { category ->
            module.assembleScreenUnsafe(
                RewardsCategoryScreen::class.java,
                RewardsCategoryScreen.Arguments(category.name.orEmpty(), badges.filter { it.categoryId == category.id })
            )
        })
        view.fadeOutProgress()
        if (canAward) view.showFab()
    }

    /** Opens the badges that may be given to the employee. */
    fun onFabClick() {
        // Opens this same screen with details 1 and isRating false. canAward is false there, so
        // that screen keeps its fab hidden.
        router.forward(
            RewardsInfinityScreen::class.java,
            RewardsArguments(1, arguments.userId, false, arguments.managerId)
        )
    }
}
