package modules

import app.lookup.domain.AccountRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.TokenRepository
import app.usecase.SyncLibraryUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/**
 * The library sync, one instance for the app so that concurrent callers join the running sync.
 */
@Module
@InstallIn(SingletonComponent::class)
class SyncModule {

    @Provides
    @Singleton
    fun provideSyncLibraryUseCase(
        scope: CoroutineScope,
        documentsRepository: DocumentsRepository,
        installationRepository: InstallationRepository,
        tokenRepository: TokenRepository,
        accountRepository: AccountRepository,
    ): SyncLibraryUseCase = SyncLibraryUseCase(
        INCLUDE_DOCUMENTS, INCLUDE_ACTIVATION_CODES, scope, documentsRepository, installationRepository,
        tokenRepository, accountRepository,
    )

    private companion object {
        /** Whether a sync refreshes the installations before the documents. */
        const val INCLUDE_DOCUMENTS = true
        const val INCLUDE_ACTIVATION_CODES = true
    }
}
