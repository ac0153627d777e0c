/*
 * Extends BasicFileInfo with one long getDuration accessor.
 */
package media.stream;

import smb.fileinfo.BasicFileInfo;

public interface DurationSource extends BasicFileInfo {
    long getDuration();
}
