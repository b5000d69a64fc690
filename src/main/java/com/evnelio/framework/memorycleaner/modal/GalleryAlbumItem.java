/*
 * Groups the scanned entry lists for each media kind, each typed by a class nested in one of the
 * media controllers. Only the audio, video and album lists have accessors, and these store and
 * return the caller's list reference as is rather than copying it.
 */
package com.evnelio.framework.memorycleaner.modal;

import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaAudioController;
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl;
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDownLoadController;
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl;
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaVideoController;

import java.util.ArrayList;

public class GalleryAlbumItem {

    /**
     * Null until a setter is called, since nothing here fills the lists.
     */
    private  ArrayList<PhoneMediaAudioController.AudioDetails> audiosDetails;
    private   ArrayList<PhoneMediaVideoController.VideoDetails> videosDetails;
    private  ArrayList<PhoneMediaGalleryControl.AlbumEntry> albumEntries;
    private ArrayList<PhoneMediaDownLoadController.DownloadFileEntry> downloadFileEntries;
    private  ArrayList<PhoneMediaDocumentsControl.DocumentEntry> documentFileEntries;

    public ArrayList<PhoneMediaAudioController.AudioDetails> getAudiosDetails() {
        return audiosDetails;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up through
     * getAudiosDetails; null is stored as given.
     */
    public void setAudiosDetails(ArrayList<PhoneMediaAudioController.AudioDetails> audiosDetails) {
        this.audiosDetails = audiosDetails;
    }

    public ArrayList<PhoneMediaVideoController.VideoDetails> getVideosDetails() {
        return videosDetails;
    }

    public void setVideosDetails(ArrayList<PhoneMediaVideoController.VideoDetails> videosDetails) {
        this.videosDetails = videosDetails;
    }

    public ArrayList<PhoneMediaGalleryControl.AlbumEntry> getAlbumEntries() {
        return albumEntries;
    }

    public void setAlbumEntries(ArrayList<PhoneMediaGalleryControl.AlbumEntry> albumEntries) {
        this.albumEntries = albumEntries;
    }
}
