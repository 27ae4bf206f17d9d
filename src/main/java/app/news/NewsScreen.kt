/*
 * Shows the news feed from the view model's state and flows. Depending on that state it shows a
 * loading indicator, a notice that activation codes are needed, or a pull-to-refresh list.
 * NewsList turns each News into a NewsItem. The click callback goes back up to NewsScreen, which
 * checks the read gate and whether the news file exists, then either navigates to the details
 * route or raises one of two message dialog flags. A non-null uiState.error adds an ErrorDialog on
 * top of any of these states.
 */
package app.news

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.main.news.NewsViewModel
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.lookup.ui.util.collectAsStateOrEmpty
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.textSize
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.AppConfig
import app.annotations.DocumentAccess
import app.components.InfoText
import components.LoadingIndicator
import components.ScreenScaffold
import app.components.bottomShadow
import components.topShadow
import dialogs.ErrorDialog
import app.dialogs.rememberMessageDialog
import app.model.News
import de.peltetro.physician.R
import java.text.DateFormat

/**
 * An item in the list of news.
 * @param news the news item.
 */
@Composable
fun NewsItem(
    modifier: Modifier = Modifier, news: News, onClick: () -> Unit
) {
    // A new short-style formatter is made on every recomposition, so the date appears in the short
    // date style of the default locale.
    val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    Surface(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(dimensionResource(R.dimen.space_big)),
        color = MaterialTheme.colors.background
    ) {
        Column {
            // A null title becomes an empty line, so the date line keeps its position.
            Text(
                text = news.title ?: "",
                fontSize = textSize(R.dimen.text_news_title)
            )
            Text(
                text = dateFormat.format(news.date),
                fontSize = textSize(R.dimen.text_news_date)
            )
            // When content is null, the whole content line is skipped. Otherwise the content is
            // cut to the configured number of lines and ends with an ellipsis.
            news.content?.let {
                // Line height is 1.43 times the font size, so a 14sp content size gives about 20sp
                // lines.
                Text(
                    text = it,
                    modifier = Modifier.padding(
                        top = dimensionResource(R.dimen.space_small)
                    ),
                    fontSize = textSize(R.dimen.text_news_content),
                    lineHeight = textSize(R.dimen.text_news_content) * 1.43f,
                    maxLines = integerResource(R.integer.news_item_max_lines),
                    overflow = TextOverflow.Ellipsis,
                    // Content of news that are no longer unread is dimmed.
                    color = if (news.isUnread) {
                        MaterialTheme.colors.onBackground
                    } else {
                        // Read items use the same colour at half opacity, which keeps the hue and
                        // halves the contrast.
                        MaterialTheme.colors.onBackground.copy(alpha = 0.5f)
                    }
                )
            }
        }
    }
}

/**
 * The actual list of news items, a feed.
 */
@Composable
fun NewsList(
    modifier: Modifier = Modifier,
    newsList: List<News>,
    onClick: (News) -> Unit
) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small))
    ) {
        // Items are looked up by index, so the click callback receives the same News object that
        // the row displays.
        items(newsList.size) { index ->
            newsList.let {
                // The bottom shadow is 3 in dark theme and 4 otherwise, while the top shadow is
                // always 3.
                NewsItem(
                    modifier = Modifier
                        .topShadow(elevation = 3f)
                        .bottomShadow(elevation = if (isSystemInDarkTheme()) 3f else 4f)
                        .fillMaxWidth(),
                    news = it[index],
                    onClick = { onClick(it[index]) })
            }
        }
    }
}

/**
 * The screen of news.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NewsScreen(
    modifier: Modifier = Modifier,
    model: NewsViewModel = hiltViewModel(),
    navController: NavController
) {
    val uiState = model.uiState
    // The news list starts as an empty list, so the feed can render before the flow's first
    // emission.
    val newsState = model.news.collectAsStateOrEmpty(emptyList())
    val emptyState = model.isNewsEmpty.collectAsState()
    val pakState = model.hasActivationCodes.collectAsState()

    ScreenScaffold(modifier, ComposableSingletons.newsTitleComposable) {
        // The click handler below sets these flags to true when an item cannot be opened.
        val errorFlag = rememberMessageDialog(stringResource(R.string.news_open_error))
        val pakRequiredFlag = rememberMessageDialog(stringResource(R.string.news_details_pak_required))

        // Loading takes precedence, so neither the gate notice nor the list appears until loading
        // ends.
        if (uiState.isLoading) {
            LoadingIndicator(Modifier.fillMaxSize())
        } else {
            // Under PAK_REQUIRED_FOR_ACCESS, a user without activation codes never sees the list.
            // Under PAK_REQUIRED_FOR_READ, the list is shown but opening an item is blocked
            // further down.
            if (AppConfig.documentAccess == DocumentAccess.PAK_REQUIRED_FOR_ACCESS &&
                !pakState.value) {
                InfoText(stringResource(R.string.news_preview_pak_required))
            } else {
                // The isRefreshing flag drives the indicator, and a pull calls syncNews.
                val pullRefreshState = rememberPullRefreshState(
                    uiState.isRefreshing,
                    onRefresh = {
                        model.syncNews()
                    })
                // Box draws its children in order, so the empty notice and the refresh indicator
                // appear over the list, and pulling still works when the list is empty.
                Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
                    // The list representing all news.
                    NewsList(
                        modifier = Modifier.fillMaxSize(),
                        newsList = newsState.value,
                        onClick = { news ->
                            if (AppConfig.documentAccess == DocumentAccess.PAK_REQUIRED_FOR_READ &&
                                !pakState.value) {
                                pakRequiredFlag.value = true
                            } else {
                                // The app navigates only when the view model reports a file for
                                // this id. Otherwise the open-error dialog is raised.
                                if (model.hasNewsFile(news.id))
                                    navController.navigate(MainTab.newsDetailsRoute(news.id))
                                else
                                    errorFlag.value = true
                            }
                        }
                    )

                    // An empty news list is shown as a non-error.
                    if (emptyState.value) {
                        // The notice overlays the empty list instead of replacing it, so
                        // pull-to-refresh stays available.
                        InfoText(stringResource(R.string.news_empty))
                    }

                    // Show a pull-to-refresh indicator.
                    PullRefreshIndicator(
                        uiState.isRefreshing,
                        pullRefreshState,
                        Modifier.align(Alignment.TopCenter))
                }
            }
        }

        // The dialog sits outside the loading branch, so an error appears in any state. Dismissing
        // it calls clearUiMessage, after which the dialog disappears only if uiState.error becomes
        // null.
        uiState.error?.let { error ->
            ErrorDialog(
                text = errorMessage(error),
                onDismiss = { model.clearUiMessage() })
        }
    }
}
