/*
 * Supplies the status labels a StatusTextView shows. Each getter returns the feminine wording when
 * isFemale is true and the masculine wording otherwise, so the same status reads correctly for
 * either user.
 */
package com.elberex.commonresources.views

/** The labels a [StatusTextView] shows for its status, in the user's grammatical gender. */
interface CommonStringProvider {
    fun getSuccess(isFemale: Boolean): String
    fun getFailed(isFemale: Boolean): String
    fun getChecked(isFemale: Boolean): String
    fun getNew(isFemale: Boolean): String
    fun getInProgress(isFemale: Boolean): String
    fun getOnChecking(isFemale: Boolean): String
    fun getAssigned(isFemale: Boolean): String
}
