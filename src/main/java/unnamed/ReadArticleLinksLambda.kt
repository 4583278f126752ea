/*
 * Returns the read-article links from the repository's DAO.
 */
package unnamed

class ReadArticleLinksTask(private val repository: NewsCacheStore) {
    suspend operator fun invoke() = repository.dao.getReadArticleLinks()
}
