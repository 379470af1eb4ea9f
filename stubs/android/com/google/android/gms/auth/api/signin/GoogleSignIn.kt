// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which no registry here
// serves; GoogleSignInAccount, GoogleSignInOptions and ApiException come from the served
// play-services-base/basement. The sign-in Intent is Android's own account chooser for Google
// accounts; its result names the chosen account, for which an ID token (an unsigned JWT that the
// Firebase Auth stand-in reads) is issued. A result without an account is SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            ?: return Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        val id = email.hashCode().toUInt().toString()
        val claims = JSONObject().put("iss", "accounts.google.com").put("sub", id).put("email", email)
        val idToken = FirebaseAuth.crearTokenSinFirma(claims)
        val nombre = email.substringBefore('@')
        return Tasks.forResult(
            GoogleSignInAccount.zaa(id, idToken, email, nombre, nombre, null, null, System.currentTimeMillis() / 1000 + 3600, id, emptySet<Scope>())
        )
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null)
}

object GoogleSignInStatusCodes {
    const val DEVELOPER_ERROR = 10
    const val SIGN_IN_FAILED = 12500
    const val SIGN_IN_CANCELLED = 12501
}
