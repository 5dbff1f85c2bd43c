// Stand-in for .NET MAUI's Java peer MauiWebViewClient (host framework, not rebuilt here).
package crc6452ffdc5b34af3a0f;

public class MauiWebViewClient extends android.webkit.WebViewClient {
}
