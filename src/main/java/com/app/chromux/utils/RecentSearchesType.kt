/*
 * Captures List<String> as a Gson TypeToken for generic deserialization.
 */
package com.app.chromux.utils

import com.google.gson.reflect.TypeToken

class RecentSearchesType : TypeToken<List<String>>()
