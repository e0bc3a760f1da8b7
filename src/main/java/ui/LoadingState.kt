package ui

import android.view.View

/** The album's loading indicator, hidden once its pages are listed. */
class LoadingState(@JvmField var progressView: View?)
