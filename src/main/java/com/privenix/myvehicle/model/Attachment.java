/*
 * Plain data holder for one attachment: row id, name, Uri, bytes and extension.
 */
package com.privenix.myvehicle.model;

import android.net.Uri;

public class Attachment {
    public long rowId = -1;
    public String fileName;
    public Uri uri;
    public byte[] data;

    public String fileExtension;
}
