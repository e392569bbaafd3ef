package com.drateto.securities.widget;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the web page's photo (DratetoWebBridge: <package>.fileProvider), declared apart from the one of
 * <package>.fileprovider: androidx core 1.3.2's FileProvider serves one authority a declaration.
 */
public class WebBridgeFileProvider extends FileProvider {
}
