package de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.model.Annotation2
import components.ScreenScaffold
import components.TopBar
import de.peltetro.lookup.ui.util.openUri
import ui.NotesSection
import ui.WeblinksSection

/**
 * The attachments of one annotation, under its text: its notes and web links, each added, edited
 * (a tap) and deleted (swiped open) here; a web link opens in the browser.
 */
@Composable
fun AttachmentsScreen(navController: NavController, viewModel: AttachmentsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    val notes by viewModel.notes.collectAsState(emptyList())
    val weblinks by viewModel.weblinks.collectAsState(emptyList())
    // One row at a time is swiped open, across the sections.
    var revealed by remember { mutableStateOf<Annotation2?>(null) }

    ScreenScaffold(
        topBar = {
            TopBar(title = uiState?.placedAnnotation?.place?.text, onBackClick = { navController.popBackStack() })
        },
    ) {
        Column(modifier = Modifier.padding(this).verticalScroll(rememberScrollState())) {
            NotesSection(
                items = notes,
                enabled = true,
                onAddNote = viewModel::addNote,
                onEditNote = viewModel::editNote,
                onDeleteClick = viewModel::deleteAttachment,
                selected = revealed,
                onRevealed = { revealed = it },
            )
            WeblinksSection(
                items = weblinks,
                canRemove = true,
                onAddLink = viewModel::addWeblink,
                onWeblinkClick = { context.openUri(it.uri.toString()) },
                onEditLink = viewModel::editWeblink,
                onDeleteClick = viewModel::deleteAttachment,
                activity = revealed,
                onRevealed = { revealed = it },
            )
        }
    }
}
