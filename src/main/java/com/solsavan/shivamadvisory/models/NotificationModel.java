/*
 * Plain data holder for one notification: a numeric id, date, image, title, message and background
 * value, plus favourite, type, file name, downloaded flag and extra notes, each read and written
 * through a matching getter and setter. The fields have no access modifier, so classes in this
 * package can also reach them directly.
 */
package com.solsavan.shivamadvisory.models;

public class NotificationModel {
    int Id;
    String NoteDate;
    String NoteImage;
    String NoteTitle;
    String NoteMessage;
    String NoteIsBackground;

    /**
     * isFavorite and isDownloaded are ints rather than booleans, and stay 0 until set.
     */
    int isFavorite;
    int Type;
    String NoteFileName;
    int isDownloaded;
    String ExtraNotes;

    public NotificationModel() {
    }

    /**
     * Fills only the first six fields; isFavorite, Type and isDownloaded stay 0 and NoteFileName
     * and ExtraNotes stay null until their setters are called.
     */
    public NotificationModel(int id, String noteDate, String noteImage, String noteTitle, String noteMessage, String noteIsBackground) {
        Id = id;
        NoteDate = noteDate;
        NoteImage = noteImage;
        NoteTitle = noteTitle;
        NoteMessage = noteMessage;
        NoteIsBackground = noteIsBackground;
    }

    public String getExtraNotes() {
        return ExtraNotes;
    }

    public void setExtraNotes(String extraNotes) {
        ExtraNotes = extraNotes;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getNoteFileName() {
        return NoteFileName;
    }

    public void setNoteFileName(String noteFileName) {
        NoteFileName = noteFileName;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNoteDate() {
        return NoteDate;
    }

    public void setNoteDate(String noteDate) {
        NoteDate = noteDate;
    }

    public String getNoteImage() {
        return NoteImage;
    }

    public void setNoteImage(String noteImage) {
        NoteImage = noteImage;
    }

    public String getNoteTitle() {
        return NoteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        NoteTitle = noteTitle;
    }

    public String getNoteMessage() {
        return NoteMessage;
    }

    public void setNoteMessage(String noteMessage) {
        NoteMessage = noteMessage;
    }

    public String getNoteIsBackground() {
        return NoteIsBackground;
    }

    public void setNoteIsBackground(String noteIsBackground) {
        NoteIsBackground = noteIsBackground;
    }
}
