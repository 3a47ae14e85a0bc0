/*
 * Turns rating-service responses into UI models: rating lists, ranked users, rewards, conditions
 * text and a single user's rating profile. The profile path maps tasks, task answers, events and
 * materials into RatingMaterialModel items, sorts them into status groups with item counts and
 * point totals, and pairs these groups with a HeaderBean. Reward lists become ComponentData rows
 * plus per-category point rows, and a sort flag limits them to awarded rewards. Private helpers
 * map status and type strings or codes, with defaults for unknown values. Apart from the injected
 * providers, no state is kept between calls.
 */
package com.elberex.rating.services

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.toBoolean
import com.elberex.core.data.Category
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.RatingsDto
import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.Reward
import com.elberex.core.data.RewardsResponse
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.services.dto.RewardDto
import com.elberex.core.utils.StringUtils
import com.elberex.core.view.adapters.header_expandable.Category as HeaderCategory
import com.elberex.core.view.adapters.header_expandable.Status
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.dataset.Pair
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.beans.Rating
import com.elberex.rating.data.beans.Ratings
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.services.dtos.ConditionsResponse
import com.elberex.rating.services.dtos.MaterialsDto
import com.elberex.rating.services.dtos.RatingDto
import com.elberex.rating.services.dtos.RatingEventDto
import com.elberex.rating.services.dtos.RatingResponse
import com.elberex.rating.services.dtos.RatingTaskAnswerDto
import com.elberex.rating.services.dtos.RatingUserResponse

import javax.inject.Inject

/**
 * The injected user storage decides whose profile is shown, and the two providers supply the
 * placeholder image and text colours for reward rows.
 */
class RatingConverter @Inject constructor(
    private val userStorage: UserStorage,
    private val errorDescProvider: ErrorDescProvider,
    private val colorProvider: ColorProvider
) {
    
    fun convert(response: RatingsResponse): List<Ratings> =
        convertRatings(response.success.ratings)
    
    /**
     * The same rating id goes into every Rating, and only the entry whose dto id equals
     * currentUserId is flagged as the current user.
     */
    fun convert(id: Int, response: RatingResponse, currentUserId: Int): List<Rating> =
        convertRating(id, response.users, currentUserId)
    
    /**
     * No categories are passed here, so every Reward gets a null category name from the empty
     * lookup map.
     */
    fun convert(response: RewardsResponse): List<Reward> =
        convertRewards(response.badges, emptyList())
    
    fun convert(response: ConditionsResponse): String =
        response.success.conditions
    
    private fun convertRatings(dtos: List<RatingsDto>): List<Ratings> =
        dtos.map { dto ->
            Ratings(dto)
        }.toList()
    
    private fun convertRating(id: Int, dtos: List<RatingDto>, currentUserId: Int): List<Rating> =
        dtos.map { dto -> Rating(id, dto, dto.id == currentUserId) }.toList()
    
    /**
     * Returns an empty list for null input. Otherwise it builds a category-id-to-name map and
     * wraps each dto with its category name, looked up by id.
     */
    private fun convertRewards(dtos: List<RewardDto>?,
                               categories: List<Category>): List<Reward> {
        dtos ?: return emptyList()
        val result = mutableListOf<Reward>()
        // If two categories share an id, the one later in the list wins.
        val categoriesMap = HashMap<Int, String?>()
        categories.forEach { category ->
            categoriesMap[category.id] = category.name
        }
        dtos.mapTo(result) { dto ->
            Reward(dto, categoriesMap[dto.categoryId])
        }
        // Both sorts are stable, so the second (award date, newest first, null as 0) decides the
        // order, and the awarded-first order survives only among equal dates. For example,
        // A(awarded, 5), B(not awarded, null) and C(awarded, null) end as A, C, B.
        result.sortWith { lhs, rhs -> rhs.isAwarded.compareTo(lhs.isAwarded) }
        result.sortWith { lhs, rhs -> (rhs.awardDate
            ?: 0L).compareTo(lhs.awardDate ?: 0L) }
        return result
    }
    
    /**
     * Builds a user's rating profile. userId is compared with the stored user to decide what the
     * viewer may see.
     */
    fun convert(
        userId: Int,
        response: RatingUserResponse
    ): Pair<HeaderBean, Map<HeaderCategory, List<RatingMaterialModel>>> {
        val ratingsMap: MutableMap<HeaderCategory, List<RatingMaterialModel>> = mutableMapOf()
        val assigned = mutableListOf<RatingMaterialModel>()
        val failure = mutableListOf<RatingMaterialModel>()
        val success = mutableListOf<RatingMaterialModel>()
        // Assigned tasks are always ASSIGNED with no completion date, and they are active only
        // when their status is "active".
        val assignedTask = response.success.tasks.map { task ->
            RatingMaterialModel(
                id = task.id,
                title = task.name ?: "",
                type = RatingMaterialModel.Type.Content("task"),
                imageModel = null,
                completeDate = 0,
                status = StatusMaterial.ASSIGNED,
                points = task.points,
                maxPoints = task.maxPoints,
                isActive = task.status == "active",
                deeplink = ""
            )
        }.toMutableList()
        
        // Answers take their status from getTaskAnswersStatus. An answer with an unknown status
        // becomes NONE and later falls into no group.
        val tasks = response.success.answers.map { answer ->
            RatingMaterialModel(
                id = answer.id,
                title = answer.task.name ?: "",
                type = RatingMaterialModel.Type.Content("task"),
                imageModel = null,
                completeDate = 0,
                status = getTaskAnswersStatus(answer),
                points = answer.points,
                maxPoints = answer.task.maxPoints,
                isActive = true,
                deeplink = ""
            )
        }
        // Answers are appended after the assigned tasks, so each group keeps the order tasks,
        // answers, events, materials.
        assignedTask.addAll(tasks)
        
        val events = response.success.events.map { event ->
            RatingMaterialModel(
                id = event.id,
                title = event.name ?: "",
                type = RatingMaterialModel.Type.Content("events"),
                imageModel = null,
                completeDate = 0,
                points = event.points,
                maxPoints = event.maxPoints,
                status = getEventStatus(event),
                isActive = true,
                deeplink = event.deeplink ?: ""
            )
        }
        
        val materials = response.success.materials.map { mtrl ->
            // Falls back to the wide image when the regular one has no sizes
            val img =
                mtrl.image?.takeIf { it.hasAnySize() } ?: mtrl.imageWide?.takeIf { it.hasAnySize() }
            // imageModel stays null when neither image has sizes or the chosen image has no
            // origin.
            RatingMaterialModel(
                id = mtrl.id,
                title = mtrl.name ?: "",
                type = getMaterialType(mtrl),
                imageModel = img?.origin?.let { ImageModel(FileModel(it.url ?: "", it.size)) },
                completeDate = mtrl.completeDate ?: 0,
                status = getMaterialStatus(mtrl),
                points = mtrl.currentScores ?: 0,
                maxPoints = mtrl.maxScores ?: 0,
                isActive = mtrl.isAvailable.toBoolean(),
                deeplink = mtrl.deeplink ?: ""
            )
        }
        // Assigned items add their maxPoints (points still available), while failed and successful
        // items add the points earned. For example, two assigned items with maxPoints 10 and 20
        // give 30.
        var assignedPoints = 0
        var failurePoints = 0
        var successPoints = 0
        
        (assignedTask + events + materials).forEach { model ->
            when (model.status) {
                StatusMaterial.ASSIGNED -> {
                    assigned.add(model)
                    assignedPoints += model.maxPoints
                }
                
                StatusMaterial.FAILURE -> {
                    failure.add(model)
                    failurePoints += model.points
                }
                
                StatusMaterial.SUCCESS -> {
                    success.add(model)
                    successPoints += model.points
                }
                
                else -> {}
            }
        }
        // The profile counts as the viewer's own only when the stored user's id equals the
        // requested userId.
        val isCurrentUser = userStorage.user.id == userId
        
        // The not-started and failed groups are built only for the viewer's own profile; other
        // users see only the success group. The map keeps insertion order, so the groups come out
        // as not started, failed, success.
        if (isCurrentUser) {
            ratingsMap[HeaderCategory(
                Status.NOT_STARTED,
                assigned.size,
                assignedPoints
            )] = assigned
            ratingsMap[HeaderCategory(
                Status.FAIL,
                failure.size,
                failurePoints
            )] = failure
        }
        ratingsMap[HeaderCategory(
            Status.SUCCESS,
            success.size,
            successPoints
        )] = success
        
        
        // Badges are converted with sort set for other users, so those users see only awarded
        // badges. The KPI mapping also receives isCurrentUser.
        val header = HeaderBean(
            userId = response.success.user.id,
            number = response.success.user.place,
            keyPoints = response.success.user.points,
            name = response.success.user.name,
            image = Image(response.success.user.avatar),
            rewardDataComponent =
            convert(
                response.success.badges,
                response.success.categories,
                !isCurrentUser
            ),
            mappedKPI = RatingKpiConverter().mapKpi(isCurrentUser, response.success.kpi),
            isCurrentUser = isCurrentUser
        )
        return Pair(
            header,
            ratingsMap
        )
    }
    
    /**
     * Maps answer statuses: "completed" to SUCCESS, "failed" to FAILURE, and anything else to
     * NONE.
     */
    private fun getTaskAnswersStatus(dto: RatingTaskAnswerDto): StatusMaterial {
        return when (dto.status) {
            "completed" -> StatusMaterial.SUCCESS
            "failed" -> StatusMaterial.FAILURE
            else -> StatusMaterial.NONE
        }
    }
    
    /**
     * "not_started" and any unrecognised status both map to ASSIGNED, so materials never end up
     * NONE.
     */
    private fun getMaterialStatus(dto: MaterialsDto): StatusMaterial {
        return when (dto.status) {
            "success" -> StatusMaterial.SUCCESS
            "fail" -> StatusMaterial.FAILURE
            "not_started" -> StatusMaterial.ASSIGNED
            else -> StatusMaterial.ASSIGNED
        }
    }
    
    /**
     * Material subtypes in the known list keep their name, and any other subtype becomes
     * "unsupported". The types "tests" and "interviews" become Content, and other types become
     * Content("unsupported").
     */
    private fun getMaterialType(dto: MaterialsDto): RatingMaterialModel.Type {
        return when (dto.type) {
            "material" -> when (dto.subtype) {
                "longread", "pdf", "test", "scorm", "video", "document" -> {
                    RatingMaterialModel.Type.Material(dto.subtype ?: "")
                }
                
                else -> {
                    RatingMaterialModel.Type.Material("unsupported")
                }
            }
            
            "tests" -> RatingMaterialModel.Type.Content("tests")
            "interviews" -> RatingMaterialModel.Type.Content("interviews")
            else -> RatingMaterialModel.Type.Content("unsupported")
        }
    }
    
    /**
     * Event codes 4 and 6 map to SUCCESS and FAILURE; 0 and every other code map to ASSIGNED.
     */
    private fun getEventStatus(dto: RatingEventDto): StatusMaterial {
        return when (dto.userStatus) {
            0 -> StatusMaterial.ASSIGNED
            4 -> StatusMaterial.SUCCESS
            6 -> StatusMaterial.FAILURE
            else -> StatusMaterial.ASSIGNED
        }
    }
    
    /**
     * Runs two passes over the rewards. The first collects the category ids of the rewards that
     * will be shown (all of them without sort, only awarded ones with sort). The second builds a
     * row for each shown reward, and a final loop builds one row per collected category.
     */
    fun convert(rewards: List<RewardDto>,
                categories: List<Category>,
                sort: Boolean): RewardDataComponent {
        val adapterItems = ArrayList<ComponentData>()
        val categoryItems = ArrayList<ComponentData>()
        val categoryItemsIds = HashMap<Int, Int>()
        val categoryIds = HashSet<Int>()
        rewards.forEach {
            val categoryName = findCategoryName(categories, it.categoryId)
            val itemModel = Reward(it, categoryName)
            if (!sort || itemModel.isAwarded) {
                categoryIds.add(itemModel.categoryId)
            }
        }
        
        rewards.forEach {
            val categoryName = findCategoryName(categories, it.categoryId)
            val itemModel = Reward(it, categoryName)
            // Category labels are hidden when the shown rewards span at most one category.
            itemModel.hideCategory = categoryIds.size <= 1
            // With sort, unawarded rewards get no row.
            if (sort && !itemModel.isAwarded) return@forEach
            
            val componentData = ComponentData()
            componentData += IdComponent(itemModel.id)
            // With sort, the model's isNew flag is cleared and no new marker is added. Without
            // sort, the marker follows the reward.
            if (sort) {
                itemModel.isNew = false
            } else if (itemModel.isNew) {
                componentData += IsNewComponent
            }
            if (!StringUtils.isEmpty(itemModel.comment)) {
                componentData += HasCommentComponent
            }
            if (!itemModel.isAwarded) {
                componentData += IsLockComponent
            }
            
            componentData += ImageComponent(Image(itemModel.icon).apply {
                medium = itemModel.icon
            })
            
            componentData += ImageErrorDescComponent(errorDescProvider.getMaterialStub())
            
            // Positive scores get a plus sign, so 5 shows as "+5", while 0 and -3 show as "0" and
            // "-3".
            componentData += TitleDescriptionComponent(
                titleText = if (itemModel.scores > 0) "+${itemModel.scores}" else "${itemModel.scores}",
                descriptionText = itemModel.name,
                textColor = if (itemModel.isAwarded) colorProvider.getHeadlineTextColor() else colorProvider.getDescriptionTextColor()
            )
            componentData += ItemComponent(itemModel)
            
            // The size check alone decides this, because more than one id implies the set is not
            // empty.
            if (categoryIds.isNotEmpty() && categoryIds.size > 1) {
                componentData += CategoryComponent(categoryName)
            }
            // Only awarded rewards add to their category's total. For example, awarded rewards
            // worth 10 and 5 in category 2 give 15.
            if (itemModel.isAwarded) {
                val sum = categoryItemsIds[itemModel.categoryId]?.plus(itemModel.scores)
                        ?: itemModel.scores
                categoryItemsIds[itemModel.categoryId] = sum
            }
            adapterItems.add(componentData)
        }
        
        // Category rows follow the order of the categories list and include only categories among
        // the shown rewards. Their points are 0 when none of their rewards was awarded, which can
        // happen without sort.
        categories.forEach {
            if (!categoryIds.contains(it.id)) return@forEach
            
            val componentData = ComponentData()
            componentData += IdComponent(it.id)
            if (categoryIds.isNotEmpty() && categoryIds.size > 1) {
                componentData += CategoryComponent(it.name)
            }
            componentData += ItemComponent(it)
            componentData += PointsComponent(categoryItemsIds[it.id] ?: 0)
            
            categoryItems.add(componentData)
        }
        return RewardDataComponent(categoryItems, adapterItems)
    }
    
    /**
     * Returns the first matching category's name, or an empty string when no category matches or
     * the name is null.
     */
    private fun findCategoryName(categories: List<Category>, id: Int): String =
        categories.firstOrNull { it.id == id }?.name ?: ""
}
