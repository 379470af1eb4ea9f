/*
 * Captures Map<String, Any> as a runtime type for Gson deserialization.
 */
package com.ixvario.app.shared.api

import com.google.gson.reflect.TypeToken

private class IxvaRioRepositoryErrorMapType : TypeToken<Map<String, Any>>()
