package text

/** Text helpers for Java callers. */
object TextFunctions {
    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()
}
