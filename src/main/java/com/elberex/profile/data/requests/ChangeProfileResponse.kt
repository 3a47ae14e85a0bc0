/*
 * Shapes the server's reply to a profile change for parsing.
 */
package com.elberex.profile.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean

/** The server's answer to a profile change (password or avatar): the changed [Profile]. */
class ChangeProfileResponse : BaseElberexBean<ChangeProfileResponse.Profile, Any>() {
    /**
     * The data part, given as BaseElberexBean's first type argument; it only wraps a ProfileBean.
     */
    class Profile(val profile: ProfileBean)
}
