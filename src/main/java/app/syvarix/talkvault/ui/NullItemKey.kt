/*
 * A key function that returns null for whatever item it gets.
 */
package app.syvarix.talkvault.ui

/** Default item key: no explicit key for any item. */
object NullItemKey : (Any?) -> Nothing? {

  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
