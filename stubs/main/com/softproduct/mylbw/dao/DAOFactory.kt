// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): its DAO factory and DAOs,
// which read the plain JSON form of the old database (see LegacyDatabase).
package com.softproduct.mylbw.dao

import com.softproduct.mylbw.db.LegacyData
import com.softproduct.mylbw.db.LegacyDatabase
import com.softproduct.mylbw.model.Annotation
import com.softproduct.mylbw.model.AnnotationContent
import com.softproduct.mylbw.model.AnnotationPlace
import com.softproduct.mylbw.model.AnnotationToGroup
import com.softproduct.mylbw.model.Category
import com.softproduct.mylbw.model.CategoryToDocument
import com.softproduct.mylbw.model.EmbeddedMedia
import com.softproduct.mylbw.model.EmbeddedMediaToVersion
import com.softproduct.mylbw.model.Group
import com.softproduct.mylbw.model.News
import com.softproduct.mylbw.model.Page
import com.softproduct.mylbw.model.PagePosition

/**
 * A DAO over one table of the old database; findAll reads the table's rows.
 */
open class ListDAO<T>(
    protected val database: () -> LegacyDatabase,
    private val table: (LegacyData) -> List<T>
) {
    fun findAll(): List<T> = table(database().read())
}

/**
 * The embedded media and the links of media to versions.
 */
class EmbeddedMediaDAO(database: () -> LegacyDatabase) :
    ListDAO<EmbeddedMedia>(database, LegacyData::embeddedMedia) {
    fun findMediaToVersions(): List<EmbeddedMediaToVersion> = database().read().mediaToVersions
}

/**
 * The categories and the links of categories to documents.
 */
class CategoryDAO(database: () -> LegacyDatabase) :
    ListDAO<Category>(database, LegacyData::categories) {
    fun findCategoryToDocuments(): List<CategoryToDocument> = database().read().categoryToDocuments
}

/**
 * The annotations, their links to groups and the uuid of the default group.
 */
class AnnotationDAO(database: () -> LegacyDatabase) :
    ListDAO<Annotation>(database, LegacyData::annotations) {
    fun findAnnotationToGroups(): List<AnnotationToGroup> = database().read().annotationToGroups

    val defaultGroupUuid: String?
        get() = database().read().defaultGroupUuid
}

/**
 * Gives the DAOs of the old database; database yields the database of the current base directory.
 */
class DAOFactory(database: () -> LegacyDatabase) {
    val pageDAO = ListDAO<Page>(database, LegacyData::pages)
    val pagePositionDAO = ListDAO<PagePosition>(database, LegacyData::pagePositions)
    val embeddedMediaDAO = EmbeddedMediaDAO(database)
    val categoryDAO = CategoryDAO(database)
    val newsDAO = ListDAO<News>(database, LegacyData::news)
    val annotationDAO = AnnotationDAO(database)
    val annotationPlaceDAO = ListDAO<AnnotationPlace>(database, LegacyData::annotationPlaces)
    val annotationContentDAO = ListDAO<AnnotationContent>(database, LegacyData::annotationContents)
    val groupDAO = ListDAO<Group>(database, LegacyData::groups)
}
