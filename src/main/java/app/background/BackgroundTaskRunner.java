/*
 * Runs one of five jobs, chosen by the integer task type, on the object passed in, so one Runnable
 * class can be posted to handlers for view, playback, callback and download work. The playback job
 * reads position and duration from the static player service, passes them to the controller's
 * fragment, and reposts itself every 250 ms while playback continues. The download jobs query the
 * DownloadManager held statically by the download service: one keeps the service running while any
 * download is unfinished, and the other polls a single download id every 100 ms until it succeeds
 * or fails. Each case casts the target to the type its job needs, so the task type and target must
 * match.
 */
package app.background;

import app.callback.DoneCallback;
import app.player.PlaybackController;

import android.app.DownloadManager;
import android.database.Cursor;
import android.view.View;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;

import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.service.ExoPlayerService;

/**
 * Runnable that performs one of several tasks on {@link #target},
 * selected by {@link #taskType}.
 */
public final class BackgroundTaskRunner implements Runnable {

  /**
   * Selects the branch in run; any value other than 7, 9, 17, 18 or 19 makes run do nothing.
   */
  public final int taskType;
  /**
   * The required runtime type depends on taskType (a View, PlaybackController, DoneCallback,
   * DownloadService or Long download id), and a mismatch throws ClassCastException in run.
   */
  public final Object target;

  public BackgroundTaskRunner(Object target, int taskType) {
    this.taskType = taskType;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.taskType) {
      // Color 0 is fully transparent, so the view's background is cleared.
      case 7:
        ((View) this.target).setBackgroundColor(0);
        return;
      case 9:
        // Progress is updated only while this controller flag is set; otherwise the task returns
        // without reposting, which ends the polling loop.
        boolean updating = PlaybackController.manualState;
        // Position stays 0 when the player is absent or not prepared, so the fragment shows the
        // start rather than an unreadable position.
        long currentPosition = 0L;
        if (updating) {
          Player playerImpl = ExoPlayerService.player;
          if (playerImpl != null) {
            boolean prepared = ExoPlayerService.prepared;
            if (prepared) {
              try {
                currentPosition = playerImpl.getCurrentPosition();
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
          }
          PlaybackController playbackController = (PlaybackController) this.target;
          playbackController.position = currentPosition;
          playbackController.lastUpdate = ExoPlayerService.getDuration();
          Player stateHolder = ExoPlayerService.player;
          if (stateHolder != null) {
            try {
              if (stateHolder.isPlaying() && ExoPlayerService.prepared) {
                ExoPlayerService.player.getBufferedPosition();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          PlaybackController playbackController2 = (PlaybackController) this.target;
          playbackController2.playerFragment.updateProgress(playbackController2.position , playbackController2.lastUpdate);
          // Reposting every 250 ms keeps the progress display moving; removing pending callbacks
          // once playback stops ends the loop until something posts this task again.
          if (ExoPlayerService.isPlaying()) {
            ((PlaybackController) this.target).mainHandler.postDelayed(this, 250L);
            return;
          } else {
            ((PlaybackController) this.target).mainHandler.removeCallbacks(this);
            return;
          }
        } else {
          return;
        }
      case 17:
        ((DoneCallback) this.target).onDone();
        return;
      case 18:
        // Collects ids of downloads whose status is neither 8 (successful) nor 16 (failed),
        // meaning pending, running or paused ones.
        ArrayList allIds = new ArrayList();
        DownloadManager.Query listQuery = new DownloadManager.Query();
        DownloadManager downloadManager = DownloadService.downloadManager;
        if (downloadManager != null) {
          Cursor query4 = null;
          try {
            try {
              query4 = downloadManager.query(listQuery);
              while (query4 != null) {
                if (query4.moveToNext()) {
                  int columnIndex1 = query4.getColumnIndex("_id");
                  int columnIndex3 = query4.getColumnIndex("status");
                  Long res1 = query4.getLong(columnIndex1);
                  int status = query4.getInt(columnIndex3);
                  if (status != 8 && status != 16) {
                    allIds.add(res1);
                  }
                } else {
                  break;
                }
              }
            } catch (Exception e6) {
              e6.printStackTrace();
              if (query4 != null && !query4.isClosed()) {
                query4.close();
              }
            }
          } finally {
            if (query4 != null && !query4.isClosed()) {
              query4.close();
            }
          }
        }
        DownloadService downloadService7 = (DownloadService) this.target;
        // If any download is unfinished, the service's pending task runs again in 5 seconds; with
        // none left, or with no download manager, the service stops itself.
        if (allIds.size() > 0) {
          DownloadService.taskHandler.postDelayed(downloadService7.pendingTask, 5000L);
          return;
        } else {
          downloadService7.stopSelf();
          return;
        }
      case 19:
        DownloadManager.Query query = new DownloadManager.Query();
        // The target must be a Long download id here, so the query returns at most that one row.
        query.setFilterById((Long)this.target);
        Cursor cursor = null;
        try {
          try {
            cursor = DownloadService.downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
              int statusColumnIndex = cursor.getColumnIndex("status");
              int status = cursor.getInt(statusColumnIndex);
              // Status 8 is DownloadManager's successful state: progress is reported as 100 and
              // the download is finished with success.
              if (status == 8) {
                DownloadService.notifyProgress((Long)this.target, 100L);
                DownloadService.finish((Long)this.target, true);
                if (!cursor.isClosed()) {
                  cursor.close();
                }
              } else if (status == 16) {
                // Status 16 is the failed state; the reason column's code is turned into an error
                // name for fail.
                int columnIndex2 = cursor.getColumnIndex("reason");
                int reason = cursor.getInt(columnIndex2);
                DownloadService.fail((Long)this.target, DownloadService.errorName(reason));
                if (!cursor.isClosed()) {
                  cursor.close();
                }
              } else {
                int columnIndex1 = cursor.getColumnIndex("total_size");
                int columnIndex3 = cursor.getColumnIndex("bytes_so_far");
                long total_size2 = cursor.getLong(columnIndex1);
                long bytes_so_far = cursor.getLong(columnIndex3);
                // Total size is -1 while still unknown, so progress is reported only once it is
                // known; for example, 2500 of 10000 bytes gives 250000 / 10000 = 25. Polling
                // continues every 100 ms either way.
                if (total_size2 != -1) {
                  DownloadService.notifyProgress((Long) this.target, (bytes_so_far * 100L) / total_size2);
                }
                DownloadService.handler.postDelayed(this, 100L);
                if (!cursor.isClosed()) {
                  cursor.close();
                }
              }
              return;
            }
            // Reached when no row matches the id, so polling stops without any progress, finish or
            // fail report.
            if (cursor != null && !cursor.isClosed()) {
              cursor.close();
              return;
            }
          } catch (Exception e7) {
            e7.printStackTrace();
          }
        } finally {
          if (cursor != null && !cursor.isClosed()) {
            cursor.close();
          }
        }
        return;
    }
  }
}
