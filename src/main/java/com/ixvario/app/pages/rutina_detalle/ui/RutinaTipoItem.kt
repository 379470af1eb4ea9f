/*
 * Adapts a per-item content-type function into an index-based lookup for lists.
 */
package com.ixvario.app.pages.rutina_detalle.ui

private class RutinaTipoItem(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
