/*
 * Asks for a name inside an AlertDialog, keeping the typed text in local state. Guardar passes the
 * text exactly as it stands to onConfirmar, with no blank check here; Cancel and a dismiss request
 * both call onDismiss. errorServidor comes from the caller and is never cleared by the dialog, so
 * it stays visible until the caller passes null.
 */
package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.navyElevated
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/** Pide el nombre del entrenamiento nuevo; el error del guardado se muestra bajo el campo. */
@Composable
internal fun DialogoNombreEntrenamiento(
    cantidadEjercicios: Int,
    errorServidor: String?,
    onDismiss: () -> Unit,
    onConfirmar: (String) -> Unit,
) {
    // Plain remember: the text survives recompositions while the dialog stays shown and starts
    // empty each time it is shown again.
    var nombre by remember { mutableStateOf("") }
    // onDismissRequest fires on back or a tap outside the dialog, the same callback as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nombre del entrenamiento", color = textoClaro) },
        text = {
            Column {
                // The exercise count is only displayed; it does not gate saving.
                Text("$cantidadEjercicios ejercicio(s)", color = textoSuave)
                Spacer(Modifier.height(8.dp))
                // Each edit passes through ValidacionEntrada.filtrarNombreRutina before reaching
                // the field.
                IxvaRioCampo(
                    value = nombre,
                    onValueChange = { nombre = it },
                    etiqueta = "Nombre",
                    filtrarEntradaSegura = ValidacionEntrada::filtrarNombreRutina,
                )
                // The error line only takes space when errorServidor is non-null.
                errorServidor?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirmar(nombre) }) { Text("Guardar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar", color = textoSuave) } },
        containerColor = navyElevated,
    )
}
