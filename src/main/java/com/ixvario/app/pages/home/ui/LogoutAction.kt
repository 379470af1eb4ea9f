/*
 * Callback object that calls logout on the given AuthViewModel when invoked.
 */
package com.ixvario.app.pages.home.ui

import com.ixvario.app.features.auth.model.AuthViewModel

internal class LogoutAction(private val authVm: AuthViewModel) : () -> Unit {
    override fun invoke() {
            authVm.logout()
        }
}
