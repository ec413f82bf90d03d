/*
 * Plays one AudioQueue processing item at a time, and keeps a looping background track running
 * alongside it while the engine plays. The engine holds one current item and a playback state,
 * which can be STOPPED, PLAYING or PAUSED. start, pause, resume and stop move the state, and
 * playItem only accepts an item while the state is not STOPPED. When an item's player finishes or
 * fails, onCompletion or onError clears the current item and then calls the item's runCompletion.
 * publicInterfaceLock guards the current item and lock wraps state changes; pause, start and stop
 * take publicInterfaceLock first and lock second.
 */
package com.lannorix.jillianmichaels.engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue.ProcessingItem;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays the media of AudioQueue processing items one at a time and reports completion through a delegate.
 *
 * A looping background track is kept running while the engine is playing.
 */
class MediaPlaybackEngine
        implements MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener
{
    /**
     * Static
     */
    private static final String TAG = MediaPlaybackEngine.class.getSimpleName();


    /**
     * Interfaces
     */
    /**
     * Provide for callbacks when playback completes or the state changes.
     */
    interface PlaybackEngineCallbacks
    {
        /**
         * Media has been completed
         * @param item
         */
        void playbackComplete(AudioQueue.ProcessingItem item);

        void playbackError(Throwable error, AudioQueue.ProcessingItem item);

        void interruptedItem(AudioQueue.ProcessingItem item);


        /**
         * Called from setState on every state assignment, while lock is held, so an implementation
         * runs inside the engine's locking.
         */
        void stateChanged(AudioQueue.MediaPlaybackState state);
    }

    
    /**
     * Private data
     */
    private AudioQueue.ProcessingItem _currentItem = null;
    
    /**
     * setState skips the state callback while this is null; the constructor's stop() runs before
     * any delegate can be set.
     */
    private MediaPlaybackEngine.PlaybackEngineCallbacks delegate = null;

    private AudioQueue.MediaPlaybackState _state = AudioQueue.MediaPlaybackState.STOPPED;

    /**
     * Both locks are reentrant, because methods that already hold them call getCurrentItem,
     * setCurrentItem and setState, which lock again.
     */
    private final ReentrantLock publicInterfaceLock = new ReentrantLock();
    private final ReentrantLock lock = new ReentrantLock();


    MediaPlaybackEngine()
    {
        // Puts the engine in STOPPED with no current item. The background player is still null at
        // this point, so stopBG does nothing.
        stop();
    }


    /**
     * Intercept method to ensure proper state.
     */
    private void setState(AudioQueue.MediaPlaybackState state)
    {
        // The delegate is notified while lock is held. The warning below fires in stop() whenever
        // an item is still current, because stop sets the state before it clears the item.
        lock.lock();
        _state = state;

        if(delegate != null){
            delegate.stateChanged(state);
        }

        if((_state == AudioQueue.MediaPlaybackState.STOPPED) && (_currentItem != null)){
            Log.w(TAG, "WUT?");
        }
        lock.unlock();
    }


    /**
     * Public Methods (lock before accessing shared state)
     */
    /**
     * MediaPlayer Interaction Methods
     */
    AudioQueue.ProcessingItem getCurrentItem() {
        ProcessingItem currentItem;
        // A caller that already holds publicInterfaceLock (onCompletion, onError, pause, resume)
        // simply re-enters it here.
        publicInterfaceLock.lock();
        currentItem = _currentItem;
        publicInterfaceLock.unlock();

        return currentItem;
    }

    boolean isCurrentMediaPlaying(){
        AudioQueue.ProcessingItem item = getCurrentItem();
        // True only when all three hold: an item is current, the engine state is PLAYING, and that
        // item's own MediaPlayer reports that it is playing. _state is read without taking a lock.
        boolean result = (
               (item != null)
               && (_state == AudioQueue.MediaPlaybackState.PLAYING)
               && item.player != null
               && item.player.isPlaying());
        return result;
    }

    boolean isEnginePlaying(){
        // isEnginePlaying, isPaused and isStopped all read _state without locking, so the answer
        // can be stale by the time a caller acts on it.
        boolean result = (_state == AudioQueue.MediaPlaybackState.PLAYING);
        return result;
    }

    boolean isPaused(){
        boolean result = (_state == AudioQueue.MediaPlaybackState.PAUSED);
        return result;
    }
    boolean isStopped(){
        boolean result =(_state == AudioQueue.MediaPlaybackState.STOPPED);
        return result;
    }

    /**
     * Callback for when an item finishes playing correctly on the stream.  Fired when the last buffer
     * completes.
     *
     * @param mp
     */
    public void onCompletion(MediaPlayer mp) {
        // The item is cleared under the lock and runCompletion runs after the lock is released, so
        // the engine already has no current item when the item's completion code runs. mp is
        // ignored, which lets playItem call this with null to complete the item it has just set.
        publicInterfaceLock.lock();
        ProcessingItem current = getCurrentItem();
        setCurrentItem(null);
        AudioQueue.MediaPlaybackState state = _state;
        publicInterfaceLock.unlock();

        if(current != null){
            current.runCompletion();
        }
        else{
            // A completion that arrives with no item while STOPPED is expected (for example after
            // stop() cleared the item), so only the other states log it.
            if(state != AudioQueue.MediaPlaybackState.STOPPED){
                Log.e(TAG, "Got completion w/ nonexistent current media item.");
            }
        }
    }


    /**
     * Treats any error as the end of the current item by running its completion. It returns true,
     * which tells MediaPlayer the error was handled, so MediaPlayer does not also call
     * onCompletion. playItem and start call this with a null player; resume passes the current
     * item's player.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Media player error!!!");
        ProcessingItem currentItem;
        publicInterfaceLock.lock();
        currentItem = getCurrentItem();
        setCurrentItem(null);
        publicInterfaceLock.unlock();

        // Only a player that differs from the current item's player is stopped and released here.
        if(mp != null && currentItem != null && (mp != currentItem.player)){
            Log.e(TAG, "Playback error, mismatched MediaItem players???");
            mp.stop();
            mp.release();
        }

        // call the completion upon error
        if(currentItem != null){
            currentItem.runCompletion();
        }
        return true;
    }

    boolean pause() {
        // The state becomes PAUSED even when no item is current. The background track is stopped
        // after both locks are released, and the method always returns true.
        publicInterfaceLock.lock();
        lock.lock();
        ProcessingItem current = getCurrentItem();

        // Only pause if there's an active item
        if(current != null){
            current.pause();
        }

        setState(AudioQueue.MediaPlaybackState.PAUSED);
        lock.unlock();
        publicInterfaceLock.unlock();
        stopBG();
        return true;
    }

    /**
     * Builds and starts the background player only when none exists, so a second call while it
     * runs does nothing. Failures in setDataSource or prepare are only logged, and start is still
     * called afterwards.
     */
    void playBG() {
    //TODO:  use background player for now
        if(bgPlayer == null) {
            bgPlayer = new MediaPlayer();
            AssetFileDescriptor afd = null;
            try {
                afd = UltraliteFootApplication.getAppContext().getAssets().openFd("20hz.mp3");
                bgPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            catch (Exception e) {
                // TODO: handle exception
                Log.i(TAG, "Exception set data source: " + e);
            }
            finally {
                // The asset descriptor is closed in finally, whether or not setDataSource
                // succeeded.
                if(afd != null) {
                    try {
                        afd.close();
                    }
                    catch (IOException e) {
                        Log.i(TAG, "Failed to close asset: " + e);
                    }
                }
            }
            try {
                bgPlayer.prepare();
            }
            catch (Exception e) {
                // TODO: handle exception
                Log.i(TAG, "Failed to prepare: " + e);
            }
            bgPlayer.setLooping(true);
            bgPlayer.setVolume(100.0f, 100.0f);
            bgPlayer.start();
        }
    }
    /**
     * Non-null only between playBG and stopBG. This field is not guarded by either lock.
     */
    private MediaPlayer bgPlayer;



    /**
     * Returns true when the item started playing or was completed straight away; returns false
     * when the engine is STOPPED, audio focus is refused, or the player could not be set up. An
     * item that is still current is completed through onError before the new item is taken.
     */
    boolean playItem(ProcessingItem item) {
        Log.i(TAG, "play item:" + item.summary());
        boolean success = false;

        publicInterfaceLock.lock();
        AudioQueue.ProcessingItem currentItem = _currentItem;
        publicInterfaceLock.unlock();

        // The only problem you can have is overlapping items here
        if(currentItem != null){
            Log.e(TAG, "ERROR: double playback on media queue, killing old item.");
            onError(null, -1010, 0);
        }

        if(item.player != null)
        {
            Log.w(TAG, "queueing an item with a setup player???");
        }

        // While STOPPED the item is never made current and nothing is played. _state is read here
        // without a lock.
        if(_state != AudioQueue.MediaPlaybackState.STOPPED){
            setCurrentItem(item);
            success = true;
        }
        else{
            success = false;
        }

        if(success){
            Meme meme = item.meme;

            // An item with neither a meme nor media completes at once. This works because it was
            // made current just above, so onCompletion(null) finds it and runs its completion.
            if((item.meme == null) && (item.playingMedia == null)){
                onCompletion(null); // trigger a quick completion for empty memes.

                success = true;

            }
            else{

                if((item.playingMedia == null) && (item.meme != null)){
                    // The chosen media is stored on the item, so a later playItem of the same item
                    // reuses it instead of picking again.
                    item.playingMedia = item.meme.getRandomAudioMedia();
                }

                // Double check the media to ensure that its present locally
                if((item.playingMedia != null) && (item.playingMedia.isResident())){
                    try {
                        item.player = new MediaPlayer();

                        // Bundled assets take precedence over downloaded files
                        AssetFileDescriptor afd = item.playingMedia.getAssetFD();

                        if(afd != null){
                            item.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        }
                        else {
                            String localPath = item.playingMedia.getLocallyStoredMediaPath();

                            if((localPath == null) ||
                                    (new File(localPath).exists() == false)){
                                throw new IOException("No workable path/ no asset found");
                            }

                            item.player.setDataSource(localPath);
                        }


                        // The listeners are attached before prepare, so errors raised during
                        // prepare also reach onError.
                        item.player.setOnCompletionListener(this);
                        item.player.setOnErrorListener(this);

                        item.player.prepare(); // blocks until prepared

                        // A non-zero suspendMillis resumes from the saved position. For example,
                        // 45000 seeks 45 seconds into the media.
                        if(item.suspendMillis != 0){
                            item.player.seekTo(item.suspendMillis);
                        }

                        success = false;
                        // When focus is refused, success stays false while the item remains
                        // current with its prepared player.
                        if(item.requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                            item.player.start();

                            success= item.player.isPlaying(); // verifies correct start
                        }

                    } catch (IOException e) {
                        Log.e(TAG, "media player failed");

                        // Only mark the media as not resident when its file is really missing
                        if((item.playingMedia != null) && (item.playingMedia.isResident() == true)){
                            String localPath = item.playingMedia.getLocallyStoredMediaPath();
                            if((localPath != null) && (!new File(localPath).exists())){
                                Log.e(TAG, "Bogus download for file.  Correcting" + localPath);
                                item.playingMedia.setResident(false);
                            }
                        }

                        e.printStackTrace();

                        item.shutDownPlayer();
                        Log.w("SUB", "play item exception set current item null");
                        setCurrentItem(null);

                        success = false;
                    }

                }
                else{
                   // Media that is missing or not resident is treated as played: the item's
                   // completion runs right away and the call reports success.
                   Log.w(TAG, "No media for meme: " + (meme != null ? meme.id : null) + "-- continuing");
                    onCompletion(null); // Assume success
                    success = true;
                }
            }
        }

        if(success == false)
        {
            Log.e(TAG, "play item FAILED");
        }

        return success;
    }

    boolean resume() {

        publicInterfaceLock.lock();

        boolean success = false;
        // PLAYING is set before the current item is checked. With no item, the delegate's
        // playbackComplete(null) is the signal to move on, and that case counts as success.
        setState(AudioQueue.MediaPlaybackState.PLAYING);

        ProcessingItem current = getCurrentItem();

        publicInterfaceLock.unlock();

        if(current == null){
            delegate.playbackComplete(null);
            success = true;
        }
        else {
            success = current.resume();
        }

        if(success == false)
        {
            Log.e(TAG, "Resume FAILED");
            // This passes the item's own player, so onError does not release it again; it clears
            // the item and runs the item's completion.
            onError(current.player, 0, 0);
        }
        // Runs even when the resume failed. When start() calls this method, start's own later
        // playBG finds the player already built and does nothing.
        playBG();
        return success;
    }

    /**
     * Replacing one item with another stops the old item first. Setting null only drops the
     * reference and leaves the previous item's player untouched.
     */
    void setCurrentItem(ProcessingItem item){
        publicInterfaceLock.lock();

        if(item != null){
            Log.i(TAG, "Set current item: " + item.summary());
        }
        else{
            Log.i(TAG, "Set current item: " + "NULL");
        }

        Log.i(TAG, "Set current item (previous item): " + (_currentItem != null ? _currentItem.summary() : "NULL"));

        if((_state == AudioQueue.MediaPlaybackState.STOPPED) && (item != null)){
            Log.w(TAG, "Uhhhhh, what up fam?");
        }

        // Stop a previous item that is still set before replacing it
        if((_currentItem != null) && (item != null)){

            Log.w(TAG, "What happened with current item?");
            _currentItem.stop();
            _currentItem = null;
        }

        _currentItem = item;

        publicInterfaceLock.unlock();
    }

    /**
     * Sets the receiver of playback completion and state change callbacks.
     */
    void setDelegate(PlaybackEngineCallbacks delegate){
        // Not locked, so the delegate should be set before playback begins.
        this.delegate = delegate;
    }

    boolean start() {
        publicInterfaceLock.lock();
        lock.lock();

        // STOPPED goes to PLAYING. PAUSED resumes the current item. Calling this while already
        // PLAYING completes the current item through onError, and the state stays PLAYING. The
        // method always returns true.
        if(_state == AudioQueue.MediaPlaybackState.STOPPED){
            setState(AudioQueue.MediaPlaybackState.PLAYING);
        }
        else if(_state == AudioQueue.MediaPlaybackState.PAUSED){
            resume();
        }
        else{
            Log.e(TAG, "Starting an already running player-- stopping player");

            onError(null, 0, 0);
        }

        lock.unlock();
        publicInterfaceLock.unlock();
        playBG();
        return true;
    }

    void stop() {
        publicInterfaceLock.lock();
        lock.lock();

        // The state is set before the item is cleared, so stateChanged(STOPPED) is delivered while
        // the old item is still current.
        setState(AudioQueue.MediaPlaybackState.STOPPED);
        Log.w("SUB", "stop set current item null");
        setCurrentItem(null);

        lock.unlock();
        publicInterfaceLock.unlock();
        stopBG();
    }

    void stopBG() {
        if(null != bgPlayer) {
            // The player is released and nulled so that the next playBG builds a fresh one.
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    /**
     * Only the current item is told to suspend. The item stays current, the engine state does not
     * change, and the method always returns true.
     */
    boolean suspend() {
        publicInterfaceLock.lock();

        if(_currentItem != null){
            _currentItem.suspend();
        }

        publicInterfaceLock.unlock();
        return true;
    }
}
