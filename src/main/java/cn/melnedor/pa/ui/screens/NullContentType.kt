package cn.melnedor.pa.ui.screens

/**
 * Returns null for any item, so no item gets a distinct content type.
 */
object NullContentType : Function1<Any?, Any?> {
  override operator fun invoke(p1: Any?): Nothing? = null
}
