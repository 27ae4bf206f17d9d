/*
 * Opens a publication's details from the library and follows their buttons. The second test sets
 * up app state directly through repositories from AppGraph instead of the UI: it frees a place for
 * LIMIT-1 on the server, activates the code, syncs, and then opens a journal version's card.
 * Tapping Download is checked through the DownloadService start that Robolectric records; the
 * service itself is not run.
 */
package de.peltetro.lookup.ui.main.library.details

import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import de.peltetro.lookup.AppGraph
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.service.DownloadService
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.LookUpServer
import de.peltetro.lookup.back
import de.peltetro.lookup.tap
import de.peltetro.lookup.waitForText

/**
 * The details of a publication, opened from the library, show it with its buttons, and the
 * buttons open the versions list and the categories; a journal's card of one version opens the
 * details of that version, whose Download fetches it.
 */
@RunWith(AndroidJUnit4::class)
class PublicationDetailsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDetailsShowAPublicationAndItsButtonsAct() {
        compose.waitForText("Arbeitsschutz kompakt")
        compose.onNodeWithText("Arbeitsschutz kompakt").tap()

        compose.waitForText("Versions")
        // Content and Versions are both buttons on the details. Versions opens the list, which
        // contains the 2023 version.
        compose.onNodeWithText("Content").assertExists()
        compose.onNodeWithText("Versions").tap()
        compose.waitForText("Arbeitsschutz kompakt 2023")

        // back() returns to the details, whose Categories button opens the personal categories,
        // still empty at this point.
        compose.back()
        compose.waitForText("Categories")
        compose.onNodeWithText("Categories").tap()
        compose.waitForText("You have no categories yet.")
    }

    @Test
    fun aJournalCardOpensTheDetailsOfItsOwnVersion() {
        // Journal 3, shown as one card per version, comes with LIMIT-1, which another device holds until now.
        server.state.installations.first { it.id == 1L }.paks.clear()
        // With the paks of server installation 1 cleared, checkInstallation can activate LIMIT-1
        // with its password, and syncAll brings the journal's versions into the app without going
        // through the UI.
        runBlocking {
            AppGraph.get<InstallationRepository>().checkInstallation("LIMIT-1", "secret2")
            AppGraph.get<DocumentsRepository>().syncAll()
        }
        compose.waitForText("Gefahrstoffe Handbuch 2024")
        compose.onNodeWithText("Gefahrstoffe Handbuch 2024").tap()

        compose.waitForText("Download")
        // The card leads to the details of one version only, so the 2022 title is absent.
        compose.onNodeWithText("Gefahrstoffe Handbuch 2022").assertDoesNotExist()
        compose.onNodeWithText("Download").tap()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // nextStartedService hands out the recorded intents one by one and gives null once the
        // queue is empty. generateSequence stops at null, so first throws if no DownloadService
        // start was recorded.
        val download = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        // The intent has to carry versionId 32, the version behind the tapped card.
        assertEquals(32L, download.getLongExtra("versionId", 0))
    }

    companion object {
        private lateinit var server: LookUpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
