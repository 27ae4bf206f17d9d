/*
 * Combines a version's document, its purchasable items, a loading flag and the last error into one
 * PurchaseState flow, and starts purchases through the billing manager. On creation it runs a
 * repository call for the version, showing loading while it runs and recording any failure.
 * initiateBillingFlow may also set the error, and clearError resets it.
 */
package de.peltetro.lookup.ui.main.purchase

import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.BillingManager
import api.ApiError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.PurchasableItem
import purchase.PurchaseState
import app.lookup.domain.AccountRepository
import app.lookup.domain.AnnotationRepository
import app.lookup.domain.DocumentsRepository
import result.Result
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * A view-model for handling the purchase state of one version.
 */
@HiltViewModel
class PurchaseViewModel @Inject constructor(
    documentsRepository: DocumentsRepository,
    private val purchasesRepository: AnnotationRepository,
    private val billingClientManager: BillingManager,
    private val accountRepository: AccountRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Throws IllegalStateException if "version_id" is missing from the saved arguments.
     */
    private val versionId: Long = checkNotNull(savedStateHandle.get<Number>("version_id")).toLong()

    private val documentFlow = documentsRepository.observeDocument(versionId)

    /**
     * Starts collecting only when the first subscriber appears, because it is shared Lazily, and
     * then stays active for the view-model's lifetime; it emits an empty list until the repository
     * emits.
     */
    private val purchasableItems = purchasesRepository
        .observeNotes(versionId)
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            emptyList()
        )

    private val loading = MutableStateFlow(false)
    private val purchaseError = MutableStateFlow<ApiError?>(null)

    /**
     * Emits a new PurchaseState whenever any of the four sources changes. combine waits until
     * every source has emitted once, so collectors see the default PurchaseState() until then.
     */
    val state: StateFlow<PurchaseState> =
        combine(
            documentFlow,
            purchasableItems,
            loading,
            purchaseError
        ) { document, purchasableItems, isLoading, error ->
            PurchaseState(document, isLoading, purchasableItems, error)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = PurchaseState()
        )

    init {
        // Shows the loading state while the repository call runs; a failure is exposed as error.
        viewModelScope.launch {
            loading.value = true
            val result = purchasesRepository.deleteNote(versionId)
            if (result is Result.Failure) {
                purchaseError.value = result.error
            }
            loading.value = false
        }
    }

    fun clearError() {
        purchaseError.value = null
    }

    /**
     * Initiates the purchase flow for the given item.
     */
    fun initiateBillingFlow(activity: Activity, purchasableItem: PurchasableItem) {
        viewModelScope.launch {
            // Items that need no verification go straight to the billing flow without consulting
            // the account.
            if (!purchasableItem.requiresVerification) {
                billingClientManager.launchPurchaseFlow(activity, purchasableItem)
            } else {

                // Reads only the current verification value and then stops collecting. Unverified
                // users get ApiError.NotVerified in the state instead of a purchase flow.
                val userVerified = accountRepository.observeIsVerified().first()
                if (!userVerified) {
                    purchaseError.value = ApiError.NotVerified
                } else {
                    // Launch the purchase flow
                    billingClientManager.launchPurchaseFlow(activity, purchasableItem)
                }
            }
        }
    }
}
