/*
 * Runs playlist work on an IntentService worker thread: loading a stored playlist, expanding the
 * current one from four resource string arrays, and saving it. The current playlist is kept in a
 * static field that static helpers and AudioService share, and each outcome is reported through
 * process-local broadcasts. Status is held in a volatile field and also written to a private
 * SharedPreferences file, so static checks can read it from any component. CANCEL is acted on in
 * onStartCommand on the calling thread. It marks the live loader and expander, and onHandleIntent
 * checks those marks after loading or building and turns them into CANCELLED statuses.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592188372_76332ac86e_PlaylistManager extends IntentService {
   /**
    * Volatile because onStartCommand and onDestroy read or change shared state on the main thread
    * while onHandleIntent runs on the worker thread; sent as the STATUS extra in error and
    * not-loaded broadcasts.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private LocalBroadcastManager broadcaster;
   /**
    * Static, so the playlist outlives this service instance and is visible to getCurrentPlaylist
    * and setCurrentPlaylist callers for as long as the process lives.
    */
   private static Playlist loadedPlaylist;
   /**
    * Replaced by each load and each save; kept in a field so CANCEL and onDestroy can mark it
    * cancelled from another thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by a CANCEL intent; checked after a load and before an expansion starts.
    */
   private volatile boolean cancelled;

   public Audioplayer_1592188372_76332ac86e_PlaylistManager() {
      // The name passed to IntentService names its worker thread.
      super("Audioplayer_1592188372_76332ac86e_PlaylistManager");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
            // Defaults to one day when the extra is absent; createLoadIntent passes 0, which turns
            // the age check off.
            long maxAge = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if(filename == null || "".equals(filename)) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filename, null);
               return;
            }

            Playlist playlist = this.loadPlaylist(filename, maxAge);
            // Cancellation is only noticed once loading returns. An expander left cancelled by an
            // earlier EXPAND in this instance also makes the load report CANCELLED_LOADING.
            if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
               this.setStatus(PlaylistStatus.CANCELLED_LOADING);
               this.broadcastError(filename, null);
               return;
            }

            // A null playlist without cancellation carries whatever status loadPlaylist left:
            // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported failure
            // without throwing.
            if(playlist == null) {
               Intent notLoadedIntent = new Intent();
               notLoadedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
               notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
               notLoadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", this.status.name());
               notLoadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
               this.broadcaster.sendBroadcast(notLoadedIntent);
               return;
            }

            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Published before the broadcast so receivers calling getCurrentPlaylist see the new
            // playlist.
            loadedPlaylist = playlist;
            loadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
            loadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcaster.sendBroadcast(loadedIntent);
         } else if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Local copy, so a concurrent setCurrentPlaylist cannot swap the playlist during
            // expansion.
            Playlist current = loadedPlaylist;
            // EXPAND needs a playlist already installed by a LOAD or by setCurrentPlaylist;
            // otherwise the error broadcast has neither filename nor id.
            if(current == null) {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
               return;
            }

            String playlistId = current.id;
            // All four ids must be supplied; the default 0 is not a valid resource id.
            int filesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
            boolean saveAfterExpanding;
            // A null filename passes this test when the flag is set. savePlaylist then rejects it
            // with ERROR_SAVING after the expansion has already been broadcast.
            if(!"".equals(filename) && intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
               saveAfterExpanding = true;
            } else {
               saveAfterExpanding = false;
            }

            Playlist expanded = null;
            if(this.cancelled) {
               this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               this.broadcastError(null, current.id);
               return;
            } else {
               Resources resources = this.getResources();
               if(resources != null) {
                  // The expander is stored in the field before building so CANCEL or onDestroy can
                  // stop it mid-build; the new playlist keeps the current id and title.
                  this.expander = new Playlist.PlaylistExpander(current.id, current.title);
                  if(this.expander != null) {
                     String[] files = resources.getStringArray(filesResId);
                     String[] titles = resources.getStringArray(titlesResId);
                     String[] descriptions = resources.getStringArray(descriptionsResId);
                     String[] trackTypes = resources.getStringArray(trackTypesResId);
                     Playlist.PlaylistExpander playlistExpander = this.expander;
                     playlistExpander.author = current.author;
                     playlistExpander.description = current.description;
                     playlistExpander.link = current.link;
                     playlistExpander.image = current.image;
                     // A null result from build falls through to ERROR_EXPANDING below.
                     expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                  }
               }
            }

            // Cancellation during the build wins even when a playlist was produced, so neither
            // AudioService nor loadedPlaylist sees it.
            if(this.expander != null && this.expander.isCancelled()) {
               this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               this.broadcastError(null, playlistId);
               return;
            }

            if(expanded != null) {
               this.setStatus(PlaylistStatus.EXPANDED);
               // AudioService receives the expanded playlist; loadedPlaylist is replaced afterwards.
               AudioService.onPlaylistExpanded(expanded);
               Intent expandedIntent = new Intent();
               expandedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
               expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
               loadedPlaylist = expanded;
               expandedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
               this.broadcaster.sendBroadcast(expandedIntent);
               // Saving runs after the EXPANDED broadcast, so receivers see EXPANDED before the
               // status moves to SAVING and then SAVED or ERROR_SAVING.
               if(saveAfterExpanding) {
                  this.savePlaylist(expanded, filename);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, playlistId);
            }
         } else if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // With no current playlist or an empty filename this ends in ERROR_SAVING and an error
            // broadcast.
            this.savePlaylist(loadedPlaylist, intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME"));
         } else if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand.
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.CANCEL".equals(action)) {
            this.cancelled = true;
            if(this.loader != null) {
               this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if(this.expander != null) {
               this.expander.cancel();
            }

            this.stopSelf();
         }
      }

      // The superclass queues the intent for onHandleIntent and returns its own restart mode.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onDestroy() {
      // A loader is left alone while status is SAVING, so stopping the service does not mark a
      // save in progress as cancelled.
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   private void setStatus(PlaylistStatus newStatus) {
      // The field and the preferences file are updated together; commit writes synchronously, so
      // readStatus in this process sees the new value as soon as this returns.
      this.status = newStatus;
      this.writeStatus("STATUS", newStatus);
   }

   /**
    * Static checks read the persisted status rather than a service instance, so any component can
    * call them while the service runs or after it stops. This one is true for LOADING or
    * EXPANDING.
    */
   static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      boolean result;
      if(current != PlaylistStatus.LOADING) {
         if(current != PlaylistStatus.EXPANDING) {
            result = false;
         } else {
            result = true;
         }
      } else {
         result = true;
      }

      return result;
   }

   /**
    * True for SAVING or EXPANDING, the states in which the current playlist is being replaced or
    * written.
    */
   static boolean isSavingOrExpanding(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      boolean result;
      if(current != PlaylistStatus.SAVING) {
         if(current != PlaylistStatus.EXPANDING) {
            result = false;
         } else {
            result = true;
         }
      } else {
         result = true;
      }

      return result;
   }

   /**
    * True only for EXPANDING.
    */
   static boolean isExpanding(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      boolean result;
      if(current == PlaylistStatus.EXPANDING) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private void writeStatus(String key, PlaylistStatus value) {
      // The file name must match the one in readStatus.
      SharedPreferences preferences = this.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            // Stored by enum name; readStatus parses it with valueOf, which throws on a name that
            // no longer exists in PlaylistStatus.
            editor.putString(key, value.name());
            editor.commit();
         }
      }
   }

   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences preferences = wrapper.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null) {
         // An absent key, as before any status was ever written, yields UNKNOWN.
         if(preferences.contains("STATUS")) {
            String stored = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(stored);
         }
      }

      return result;
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent savedIntent = new Intent();
      savedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.broadcast.PLAYLIST_SAVED");
      savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      savedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
      this.broadcaster.sendBroadcast(savedIntent);
   }

   /**
    * Shared prefix of the action and broadcast names, so an intent filter can be built from it;
    * extra keys use a different prefix that this does not cover.
    */
   public static String getActionPrefix() {
      return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.";
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Created before any intent is handled, so every broadcast method can use it; broadcasts
      // stay inside this process.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }

   static Intent createLoadIntent(Context context, String filename) {
      // Explicit intent for this service; a maximum age of 0 accepts a stored playlist of any age.
      Intent intent = new Intent("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.action.LOAD", null, context, Audioplayer_1592188372_76332ac86e_PlaylistManager.class);
      intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * The age is measured from a time taken before reading. Example: maxAge 86,400,000 ms and a
    * stored timestamp two days old give an age of 172,800,000, which is more than maxAge, so the
    * result is STALE and null. A timestamp in the future gives a negative age and is also STALE.
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if(this.loader != null) {
         try {
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            // A cancelled or failed loader returns null and leaves the status unchanged.
            if(!this.loader.isCancelled() && !this.loader.isFailed()) {
               long age = now - this.loader.timestamp;
               // A non-positive maximum age accepts a stored playlist of any age.
               if(maxAge > 0L && (age < 0L || age > maxAge)) {
                  this.setStatus(PlaylistStatus.STALE);
                  return playlist;
               }

               playlist = this.loader.readPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
               // AudioService is told before onHandleIntent checks for cancellation, so it can
               // receive a playlist that is then reported as CANCELLED_LOADING.
               AudioService.onPlaylistLoaded(playlist);
            }
         } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   private void broadcastError(String filename, String playlistId) {
      // The STATUS extra is always set; the filename and playlist id are added only when known.
      Intent errorIntent = new Intent();
      errorIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188372_76332ac86e.PlaylistManager.broadcast.ERROR");
      errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
      errorIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", this.status.name());
      if(filename != null) {
         errorIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
      }

      if(playlistId != null) {
         errorIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcaster.sendBroadcast(errorIntent);
   }

   static void setCurrentPlaylist(Playlist playlist) {
      // Installs a playlist without a LOAD; a later EXPAND or SAVE works on it.
      loadedPlaylist = playlist;
   }

   static Playlist getCurrentPlaylist() {
      return loadedPlaylist;
   }

   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         // A loader wrapping the playlist replaces the field, and the SAVING status set just
         // before keeps onDestroy from marking it cancelled.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         } else {
            try {
               this.loader.save(this, filename);
               this.setStatus(PlaylistStatus.SAVED);
               this.broadcastPlaylistSaved(filename);
            } catch (IOException e) {
               e.printStackTrace();
               this.setStatus(PlaylistStatus.ERROR_SAVING);
               this.broadcastError(filename, null);
            }
         }
      } else {
         // A null playlist, null filename or empty filename all end here with ERROR_SAVING and no
         // file written.
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, null);
      }
   }
}
