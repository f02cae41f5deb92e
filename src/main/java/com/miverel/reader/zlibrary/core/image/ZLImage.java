/*
 * Common base type for images; it declares no members.
 */
package com.miverel.reader.zlibrary.core.image;

public abstract class ZLImage {
}
