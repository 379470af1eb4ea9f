package com.ixvario.app.pages.home.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Estado inicial de la sección guardada: nombre de la sección de inicio.
internal fun seccionGuardadaInicial(): MutableState<String> = mutableStateOf("INICIO")
