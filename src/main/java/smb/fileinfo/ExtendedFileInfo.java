/*
 * Joins the MediaStats and FileInfo contracts into one type with no members of its own.
 */
package smb.fileinfo;

import media.stream.MediaStats;

public interface ExtendedFileInfo extends MediaStats, FileInfo {
}
