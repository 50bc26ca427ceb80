/*
 * Empty FileProvider subclass; all behaviour comes from the support library's FileProvider.
 */
package me.seven.support_imagepicker;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
