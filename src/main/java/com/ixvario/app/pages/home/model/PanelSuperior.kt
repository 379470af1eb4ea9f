package com.ixvario.app.pages.home.model

/** Panel que se despliega desde la barra superior. */
enum class PanelSuperior { PERFIL, BUSCAR, CHAT }
