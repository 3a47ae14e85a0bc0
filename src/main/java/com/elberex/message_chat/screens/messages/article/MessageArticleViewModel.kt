package com.elberex.message_chat.screens.messages.article

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.BaseRouter
import com.elberex.message_chat.data.MessagesRepository
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.message_chat.deeplinks.MessagesUrlConverter
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.parser.createCompanyWebUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * A message's article: [articleFlow] is loading, then the message (again after each like), or the
 * error that kept it away. A like that fails leaves the message as it was and says why.
 */
internal class MessageArticleViewModel @Inject constructor(
    private val repository: MessagesRepository
) : ElberexViewModel() {

    sealed class Result {
        object Loading : Result()
        class Success(val message: MessageModel) : Result()
        class Error(val t: Throwable) : Result()
    }

    private val article = MutableStateFlow<Result>(Result.Loading)
    val articleFlow: StateFlow<Result> = article

    /** Loads the message [id]; the shown message stays while it loads again. */
    fun request(id: Int) {
        if (article.value !is Result.Success) article.value = Result.Loading
        viewModelScope.launch {
            article.value = try {
                Result.Success(withContext(Dispatchers.IO) { repository.getItem(id) })
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }

    fun requestLike(id: Int, isLike: Boolean) {
        viewModelScope.launch {
            try {
                article.value = Result.Success(withContext(Dispatchers.IO) { repository.setLike(id, isLike) })
            } catch (t: Throwable) {
                message(CommonMessage.error(t))
            }
        }
    }

    /** Shares the message's web link. */
    fun onShareClick(id: Int) {
        navigate(BaseRouter.toShareLink(createCompanyWebUrl(MessagesUrlConverter.TYPE, WebUrlConsts.Tab.MESSAGES.segment, id.toString())))
    }
}
