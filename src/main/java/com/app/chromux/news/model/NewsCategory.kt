/*
 * The news categories a feed, an item or a chip can belong to. ALL stands for every category at
 * once. The lower-cased constant name is the id the category chips use ("technology" for
 * TECHNOLOGY), and the upper-cased id finds the constant again through valueOf; the name is also
 * what the news cache stores and what the feed service sends.
 */
package com.app.chromux.news.model

enum class NewsCategory {
    ALL,
    INDIA,
    WORLD,
    BUSINESS,
    TECHNOLOGY,
    SPORTS,
    ENTERTAINMENT,
    SCIENCE,
    HEALTH,
    AUTO,
    GAMING,
    LIFESTYLE,
    POLITICS,
    TRAVEL
}
