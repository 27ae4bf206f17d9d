/*
 * Collects one annotation's attachment lists from AttachmentsViewModel, each starting empty, and
 * lays out five sections in a single scrolling column under a top bar showing the annotation's
 * place text. Adding, editing and deleting go straight to the view model. Pictures and PDFs open
 * through navigation, using a file URI from DocumentStorage, and links open through openUri. The
 * notes and web-link sections share the revealed attachment held here.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import app.storage.DocumentStorage
import components.ScreenScaffold
import components.TopBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.openUri
import ui.AudioSection
import ui.ImagesSection
import ui.NotesSection
import ui.PdfSection
import ui.WeblinksSection

/**
 * The attachments of one annotation, under its text: its notes, pictures, sounds, web links and
 * PDF files, each added and deleted here (notes and links edited with a tap); a picture and a PDF
 * open in the media routes, a sound plays in its popup, a web link opens in the browser.
 */
@Composable
fun AttachmentsScreen(navController: NavController, viewModel: AttachmentsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // uiState may be null before it loads, and then the top bar's title is null too.
    val uiState by viewModel.uiState.collectAsState()
    // Each list flow is collected with an empty list as its start, so the sections render empty
    // before the first emission.
    val notes by viewModel.notes.collectAsState(emptyList())
    val weblinks by viewModel.weblinks.collectAsState(emptyList())
    val images by viewModel.images.collectAsState(emptyList())
    val audios by viewModel.audios.collectAsState(emptyList())
    val pdfs by viewModel.pdfs.collectAsState(emptyList())
    // The system content picker, filtered to images; a cancelled pick delivers null and adds
    // nothing.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::addImage)
    }
    // Maps an attachment to a file URI for its stored file; both pictures and PDFs open through
    // it.
    val fileUri = { attachment: Annotation2 -> Uri.fromFile(DocumentStorage.getAttachmentFile(context, attachment)) }
    // One row at a time is swiped open, across the sections.
    var revealed by remember { mutableStateOf<Annotation2?>(null) }

    ScreenScaffold(
        topBar = {
            TopBar(title = uiState?.placedAnnotation?.place?.text, onBackClick = { navController.popBackStack() })
        },
    ) {
        // A single vertical scroll holds all five sections, so they scroll as one.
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
            // A picture opens in the image route with its file URI as a string; the PDF section
            // below passes the name and the Uri itself to pdfRoute.
            ImagesSection(
                items = images,
                enabled = true,
                onAddClick = { pickImage.launch("image/*") },
                onItemClick = { navController.navigate(MainTab.imageRoute(fileUri(it).toString())) },
                onDeleteClick = viewModel::deleteAttachment,
            )
            // Sounds are added through viewModel.addAudio directly, with no launcher on this
            // screen.
            AudioSection(
                items = audios,
                expanded = true,
                onAddClick = viewModel::addAudio,
                onDeleteClick = viewModel::deleteAttachment,
            )
            // A link opens through context.openUri with its uri as a string; the section's
            // activity parameter receives the shared revealed row.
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
            PdfSection(
                items = pdfs,
                editable = true,
                onAddPdf = viewModel::addPDF,
                onItemClick = { navController.navigate(MainTab.pdfRoute(it.name, fileUri(it))) },
                onDeleteClick = viewModel::deleteAttachment,
            )
        }
    }
}
