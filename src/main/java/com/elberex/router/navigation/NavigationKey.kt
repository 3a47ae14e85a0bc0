/*
 * Names each kind of command; the key goes with every navigation to operators and controllers.
 */
package com.elberex.router.navigation

/**
 * What a navigation command does.
 */
enum class NavigationKey {
    Forward,
    Back,
    BackToMark,
    Replace,
    ReplaceOnContainer,
    NewRoot
}
