package com.ixvario.app.pages.rutina_detalle.ui

// Tipo de contenido por defecto de los elementos: ninguno.
private object RutinaSinTipoItem : (Any?) -> Nothing? {
  /**
   * Returns null for every item, so all items share one content type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
