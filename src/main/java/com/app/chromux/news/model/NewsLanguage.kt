/*
 * The languages news feeds are written in. The constant name is what the news cache stores, so a
 * stored "ENGLISH" or "HINDI" maps back through valueOf.
 */
package com.app.chromux.news.model

enum class NewsLanguage {
    ENGLISH,
    HINDI
}
