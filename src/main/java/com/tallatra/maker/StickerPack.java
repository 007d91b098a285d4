/*
 * Holds one pack's fields as read from contents.json, plus its computed total size, and moves the
 * pack between activities as a Parcelable. Sticker file names and emoji strings sit in parallel
 * lists. file() resolves any of the pack's file names to its path inside the pack's identifier
 * folder.
 */
package com.tallatra.maker;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * One pack of contents.json, carried between screens in intents.
 */
public class StickerPack implements Parcelable {
    String identifier;
    String name;
    String publisher;
    String trayImageFile;
    String publisherEmail;
    String publisherWebsite;
    String privacyPolicyWebsite;
    ArrayList<String> stickerFiles = new ArrayList<>();
    /**
     * The emojis of the sticker at the same index in stickerFiles, comma-separated.
     */
    ArrayList<String> stickerEmojis = new ArrayList<>();
    /**
     * Bytes of the tray image and all stickers, set by StickerPackInstaller.
     */
    long totalSize;
    /**
     * Set by the list screen after the pack arrives; not carried in intents.
     */
    Bitmap icon;

    /**
     * Used by ContentsReader, which fills the fields directly.
     */
    StickerPack() {
    }

    void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * One of the pack's files in its folder under ".data".
     */
    File file(String fileName) {
        // For example, identifier "2" and "4.webp" give .data/2/4.webp.
        return StickerPackLoader.dataFile(identifier + "/" + fileName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value. The lists are filled in place because their initializers
     * have already created them.
     */
    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        in.readStringList(stickerFiles);
        in.readStringList(stickerEmojis);
        totalSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeStringList(stickerFiles);
        dest.writeStringList(stickerEmojis);
        // The icon is not written, so a pack that arrives through an intent has a null icon until
        // setIcon is called.
        dest.writeLong(totalSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
