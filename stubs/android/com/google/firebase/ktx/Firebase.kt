// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx), which no
// registry here serves: only the `Firebase` receiver that `Firebase.auth` hangs on.
package com.google.firebase.ktx

object Firebase
