/*
 * Adapts a per-item key function into an index-based key lookup.
 */
package com.ixvario.app.pages.rutina_detalle.ui

private class RutinaClaveItem(
  private val key: (Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
