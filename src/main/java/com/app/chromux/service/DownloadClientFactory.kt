package com.app.chromux.service

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Builds the HTTP client used for downloads.
 */
internal val DownloadClientFactory: () -> OkHttpClient = {
    OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()
}
