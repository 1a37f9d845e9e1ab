package app.tasks

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.velmeza.pager.HymnPagerAdapter
import app.velmeza.pager.ImageLoaderHolder
import app.velmeza.pager.ItemUiTask
import app.playlist2.Song

/**
 * Runs one of the handlers picked by kind (2, 3 or 4). owner, arg and extra are cast for that
 * kind only when run() executes, so a mismatched combination fails here with ClassCastException
 * rather than at construction. Any other kind does nothing.
 */
class TaskRunnable(@JvmField val owner: Any?, @JvmField val arg: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : java.lang.Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val owner = owner as HymnPagerAdapter
                val arg = arg as ProgressBar
                val extra = extra as Array<String>?
                run2(owner, arg, extra)
            }
            3 -> {
                val owner = owner as ItemUiTask
                val arg = arg as View?
                val extra = extra as Song?
                run3(owner, arg, extra)
            }
            4 -> {
                val owner = owner as ImageLoaderHolder
                val arg = arg as View?
                val extra = extra as Int?
                run4(owner, arg, extra)
            }
        }
    }

    companion object {
        private fun run2(owner: HymnPagerAdapter, arg: ProgressBar, extra: Array<String>?) {
            (arg.parent as ViewGroup).visibility = View.GONE
            owner.showDownloadError(extra)
        }

        private fun run3(owner: ItemUiTask, arg: View?, extra: Song?) {
            owner.holder.showPhoto(arg, extra, false, null)
        }

        private fun run4(owner: ImageLoaderHolder, arg: View?, extra: Int?) {
            owner.handleClick(arg, extra, false, null)
        }
    }
}
