package webview

/**
 * Loading state of a web view: not started yet, loading with a progress from 0 to 1, or finished.
 */
public sealed class LoadingState {
    public object Initialized : LoadingState()

    public data class Loading(val progress: Float) : LoadingState()

    public object Finished : LoadingState()
}
