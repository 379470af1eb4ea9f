/*
 * Content-type function that returns null for every item.
 */
package com.ixvario.app.pages.mapas.ui

internal val ListaGimnasiosCercanosContentTypeDefault: (Any?) -> Any? = { _ -> null }
