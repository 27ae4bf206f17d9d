/*
 * Room database declaring the listed entity tables, using Converters for column types that need
 * conversion. Room generates the abstract DAO accessors. Every other property and function here
 * just calls one of those accessors under another name, so one DAO can be reached by several
 * names.
 */
package de.peltetro.lookup.data.source.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import annotation.dao.AnnotationsDao
import annotation.dao.CategoriesDao
import annotation.dao.DocumentsDao
import annotation.dao.FolderDao
import annotation.dao.InstallationsDao
import annotation.dao.ItemsDao
import annotation.dao.MediaDao
import annotation.dao.PagesDao
import annotation.dao.RelationsDao
import annotation.dao.SocialNetworksDao
import annotation.dao.VersionsDao
import annotation.dao.VersionsLoadingDao
import app.storage.Converters
import entity.Annotation2
import entity.AnnotationAttachment
import entity.AnnotationEntityRecord
import entity.AnnotationFolderRelation
import entity.Category
import entity.Document
import entity.DocumentCategory
import entity.Folder
import entity.FolderEntity
import entity.InstallationEntity
import entity.Item
import entity.Media
import entity.MediaRelation
import entity.PageEntity
import entity.SearchHistoryEntity
import entity.SocialNetworkEntity
import entity.Version
import entity.VersionLoading
import entity.VersionPage

/**
 * The schema is declared as version 1 and isn't exported. Changing any listed entity means raising
 * this version and giving Room a way to migrate, or Room will refuse to open a database built from
 * the old schema.
 */
@Database(
    entities = [
        Annotation2::class,
        AnnotationAttachment::class,
        AnnotationEntityRecord::class,
        AnnotationFolderRelation::class,
        FolderEntity::class,
        Category::class,
        DocumentCategory::class,
        Document::class,
        Folder::class,
        InstallationEntity::class,
        Item::class,
        Media::class,
        MediaRelation::class,
        PageEntity::class,
        VersionPage::class,
        SearchHistoryEntity::class,
        SocialNetworkEntity::class,
        Version::class,
        VersionLoading::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Converters turns field types that SQLite can't store directly into column values and back.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun annotationsDao(): AnnotationsDao
    abstract fun categoriesDao(): CategoriesDao
    abstract fun documentsDao(): DocumentsDao
    abstract fun mediaDao(): MediaDao
    abstract fun itemsDao(): ItemsDao
    abstract fun pagesDao(): PagesDao
    abstract fun installationsDao(): InstallationsDao
    abstract fun relationsDao(): RelationsDao
    abstract fun socialNetworksDao(): SocialNetworksDao
    abstract fun folderDao(): FolderDao
    abstract fun versionsDao(): VersionsDao
    abstract fun versionsLoadingDao(): VersionsLoadingDao

    // The other names the repositories call the same DAOs by; Room only implements the abstract
    // accessors above.
    val categoriesDao: CategoriesDao get() = categoriesDao()
    val documentsDao: DocumentsDao get() = documentsDao()
    val versionsDao: VersionsDao get() = versionsDao()
    /**
     * documentDao and documentsDao return the same DAO. Kotlin allows a property and a function to
     * share the name documentDao, and both forms call documentsDao().
     */
    val documentDao: DocumentsDao get() = documentsDao()
    val versionDao: VersionsDao get() = versionsDao()
    val pageDao: PagesDao get() = pagesDao()
    val mediaDao: MediaDao get() = mediaDao()
    val versionLoadingDao: VersionsLoadingDao get() = versionsLoadingDao()
    fun documentDao(): DocumentsDao = documentsDao()
    fun versionDao(): VersionsDao = versionsDao()
    fun pageDao(): PagesDao = pagesDao()
    fun categoryDao(): CategoriesDao = categoriesDao()
    fun annotationDao(): AnnotationsDao = annotationsDao()
    /**
     * pakDao hands out the installations DAO.
     */
    fun pakDao(): InstallationsDao = installationsDao()
    /**
     * newsDao hands out the items DAO.
     */
    fun newsDao(): ItemsDao = itemsDao()
    fun documentFilesDao(): VersionsLoadingDao = versionsLoadingDao()

    companion object
}
