/*
 * Declares an empty helper class with no fields or methods.
 */
package com.vallavex.big_finish.utils;

public class DownloadRequestHelper {
}
