package de.peltetro.lookup.data.source.local

import androidx.room.RoomDatabase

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

/**
 * Room supplies the implementation of these abstract DAO accessors.
 */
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
    
    /**
     * This companion is empty, so other files can add members through extensions on
     * AppDatabase.Companion.
     */
    companion object
}
