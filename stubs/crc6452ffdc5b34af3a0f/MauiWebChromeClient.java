// Stand-in for .NET MAUI's Java peer MauiWebChromeClient (host framework, not rebuilt here).
package crc6452ffdc5b34af3a0f;

public class MauiWebChromeClient extends android.webkit.WebChromeClient {
}
