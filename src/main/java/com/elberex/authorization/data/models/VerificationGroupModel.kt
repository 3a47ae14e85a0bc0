/*
 * Holds one verification entry: id, name, optional path, selectability and kind.
 */
package com.elberex.authorization.data.models

class VerificationGroupModel(val id: Int, val name: String, val path: String?, val canSelect: Boolean, val type: Type){

    enum class Type{
        Parent, Group, Item
    }
}
