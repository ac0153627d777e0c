/*
 * Groups SMB file information types that are decodable but add no members.
 */
package smb.fileinfo;

import jcifs.Decodable;

public interface BasicFileInfo extends Decodable {
}
