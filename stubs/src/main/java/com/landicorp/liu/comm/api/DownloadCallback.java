/*
 * Stand-in for the Landi transport library's firmware-download callback. The reader code only
 * passes it through, so it has no members.
 */
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
}
