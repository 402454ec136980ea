package app.ui

/** The fragment transition animations of the gallery's screens. */
object AnimRes {
    const val enter = R.anim.fragment_enter
    const val exit = R.anim.fragment_exit
    const val popEnter = R.anim.fragment_pop_enter
    const val popExit = R.anim.fragment_pop_exit
}
