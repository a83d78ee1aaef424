// Stand-in for the maker's share/sign-in library (com.calvonex.zwf.sharelogin.content): what is shared.
package com.calvonex.zwf.sharelogin.content;

/**
 * This stub's share never sends imageUrl or thumbBytes.
 */
public class ShareContent {
    public final String title;
    public final String summary;
    public final String url;
    public final String imageUrl;
    public final byte[] thumbBytes;

    public ShareContent(String title, String summary, String url, String imageUrl, byte[] thumbBytes) {
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.imageUrl = imageUrl;
        this.thumbBytes = thumbBytes;
    }
}
