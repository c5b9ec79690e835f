/*
 * FileProvider subclass that adds no behaviour, serving content URIs exactly as FileProvider does.
 */
package com.dorrotra.colombo.cartellaclinica;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
