package result

import app.api.PakChange
import app.dto.CategoryLibraryDTO
import app.dto.DocumentLibraryDTO
import kotlinx.serialization.Serializable

/**
 * What the activation codes give access to: the state of each code, the libraries with their
 * publications, and the categories. isFiltered tells whether the server filtered the libraries.
 */
@Serializable
data class LibraryStructure(
    val isFiltered: Boolean,
    val paks: List<PakChange>,
    val libraries: List<DocumentLibraryDTO>,
    val categories: List<CategoryLibraryDTO>,
)
